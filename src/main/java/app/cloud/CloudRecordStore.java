/*
 * Reads and writes the player's cloud data in the Firebase Realtime Database and Firestore, and
 * keeps a small file cache of the player record. Each request method starts an asynchronous call,
 * then blocks the calling thread in a 200 ms sleep loop until a callback sets a flag or result or
 * about 10 seconds pass, and returns what the callback left in shared fields. The instance fields
 * done, success, loading, friend and quizStats carry results from callbacks to the waiting method.
 * Static fields such as activeRound, remoteCounter and accessLevel carry values loaded by one call
 * into later ones: loadRanking sets activeRound, which parseRecord and loadRecord use to pick a
 * per-round child, and loadWinCount fills remoteCounter, which applyPoints uses to cap weekly
 * points. Player records are written to a private file on most record saves, and loadCloudRecord
 * reads that file back when the cloud read yields no record.
 */
package app.cloud;

import app.util.AppUtils;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.StartActivity;

import app.cellar.data.Certificate;
import app.cellar.data.Question;
import app.cellar.data.QuestionLine;
import app.cellar.data.Report;
import app.chooser.PathKeys;
import app.notifications.NotificationItem;
import app.notifications.NotificationStore;
import app.statistics.SimpleDate;
import app.statistics.TimeStamp;
import app.storage.records.ResultStore;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The firebase callbacks used here run on the main thread, so these blocking methods must be
 * called from a worker thread; on the main thread the callbacks could not run during the sleep
 * loop and every wait would run to its limit. Each method resets and then polls the same done,
 * success and loading fields, so one instance carries one request at a time, and overlapping calls
 * would read each other's flags.
 */
public class CloudRecordStore {
    /**
     * Used to open the private cache files, load string resources and reach the default shared
     * preferences; uploadItem and sendItemUpdate take their own context parameter, which hides
     * this field inside them.
     */
    public Context context;
    /**
     * Set true before each user read and false only when the read returns an empty node, so it
     * stays true after a cancelled or timed-out read; applyPoints relies on this to tell "no user
     * node" from "read failed".
     */
    public boolean userExists;
    /**
     * Filled by loadCloudRecord and loadQuizStats from the user node; applyPoints reassigns it
     * from its own read before computing new totals.
     */
    public PostRecord quizStats = null;
    /**
     * Player record built by the last loadCloudRecord, loadRecord or loadUserRecord; the wait
     * loops of loadCloudRecord and loadUserRecord stop as soon as it becomes non-null.
     */
    public Friend friend = null;
    /**
     * Set true by whichever callback finishes, on success, failure or cancel; the sleep loops poll
     * it.
     */
    public boolean done;
    /**
     * True only when loadCloudRecord fell back to the file cache and that cached record matched
     * the requested user id.
     */
    public boolean fromCache;
    /**
     * Outcome of the last write; it stays false when the wait runs out, because it is reset before
     * each request.
     */
    public boolean success;
    public SimpleDate dateInfo;
    public TimeStamp deviceInfo;
    public ArrayList<Friend> records;
    /**
     * Built fresh by a successful grantBonus and handed to the shared notification store.
     */
    public ArrayList<NotificationItem> bonusItems;
    /**
     * True only while a read callback is running; the read loops keep waiting past 50 rounds while
     * it is set, so a callback that has started is allowed to finish.
     */
    public boolean loading;
    /**
     * Polled by pushRecords; its wait ends early once this becomes true.
     */
    public boolean finished;
    /**
     * Stays Unknown until loadFlags receives data, then becomes No, NotClick or All for the rest
     * of the process; a cancelled read leaves the previous value.
     */
    public static AccessLevel accessLevel = AccessLevel.Unknown;
    /**
     * Set by loadFlags from the "l" child, always with a scheme prefix when present; it becomes
     * the empty string when the child or the whole node is missing.
     */
    public static String imageUrl;
    /**
     * Set by loadFlags from the "q" child of node "d", or 0 when absent.
     */
    public static int questionCount;
    public static ArrayList<Certificate> sharedItems;
    public static ArrayList<Report> reports;
    /**
     * Replaced by a new list on each loadRanking call and filled from the Firestore rank document.
     */
    public ArrayList<PostEntry> ranking;
    /**
     * Rebuilt by loadRanking only when the rank document holds a "p" map; otherwise the previous
     * list is kept.
     */
    public static ArrayList<ScoreEntry> pointHistory;
    /**
     * -1 means not loaded yet, or the last read was cancelled, timed out or had no "w" child; -2
     * means node "b" was empty; values of 0 and above are the weekly limit that applyPoints
     * enforces.
     */
    public static int remoteCounter = -1;
    /**
     * Set by the loadRanking callback once it has finished, whether or not the read succeeded.
     */
    public boolean rankLoaded;
    /**
     * Round number from the "m" field of the rank document; -1 until loadRanking has read it.
     * Record parsing looks up the child whose key is this number written as text.
     */
    public static int activeRound = -1;

    /**
     * Only the context is set; every other value comes from the request methods.
     */
    public CloudRecordStore(Context context) {
        this.context = context;
    }

    /**
     * Writes a new report under "r" with a generated key. On success it credits 2 points to the
     * user held in quiz.userId. It returns false if the write failed or did not answer within
     * 10 seconds.
     */
    public boolean uploadQuiz(QuestionLine quiz) {
        // Both flags are cleared first so the wait loop below cannot stop on the result of an
        // earlier request on this instance.
        done = false;
        success = false;

        Map<String, Object> quizInfo = new HashMap<>();
        // Question id and language are always written; the user id and a non-empty comment are
        // added only when present, so the stored report has no "u" or "c" key otherwise.
        quizInfo.put("i", quiz.questionId);
        quizInfo.put("l", quiz.getLanguage());
        if (quiz.userId != null) {
            quizInfo.put("u", quiz.userId);
        }
        if (quiz.comment != null && !quiz.comment.isEmpty()) {
            quizInfo.put("c", quiz.comment);
        }
        // Flags are joined with ";" in the fixed order 0, 1, 2. For example, wrongQuestion plus
        // wrongImage gives "0;2", all three give "0;1;2", and wrongAnswer alone gives "1". No "k" key is
        // written when no flag is set.
        if (quiz.wrongQuestion || quiz.wrongAnswer || quiz.wrongImage) {
            String settings = "";
            if (quiz.wrongQuestion) {
                settings += "0" + ((quiz.wrongAnswer || quiz.wrongImage) ? ";" : "");
            }
            if (quiz.wrongAnswer) {
                settings += "1" + (quiz.wrongImage ? ";" : "");
            }
            if (quiz.wrongImage) {
                settings += "2";
            }
            quizInfo.put("k", settings);
        }
        Map<String, Object> reportInfo = new HashMap<>();
        // The report map is nested under one freshly generated key, so updateChildren on "r" adds
        // a new child and leaves existing reports untouched.
        reportInfo.put(PathKeys.newKey(), quizInfo);

        FirebaseDatabase.getInstance().getReference().child("r")
                .updateChildren(reportInfo)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        success = true;
                        done = true;
                        AppUtils.saveFailedQuestion(context, null);
                        Log.d("DB", "DocumentSnapshot successfully updated!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        success = false;
                        done = true;
                        Log.w("DB", "Error updating document", e);
                    }
                });

        // give the request maximum 10 seconds
        int counter = 0;
        try {
            // The do-while always sleeps at least once, so even a request that finishes at once
            // costs 200 ms; 50 rounds of 200 ms give the 10 second limit.
            do {
                Thread.sleep(200);
                counter ++;
            } while (!done && counter < 50);

            // Points are credited only after the report write was confirmed and a user id was
            // given. applyPoints reuses the shared success field, so when it reaches its own
            // write, the value returned below is the outcome of that points write rather than of
            // the report write.
            if (success && quiz.userId != null) {
                this.applyPoints(quiz.userId, 2, RequestKind.Report, true);
            }
            return success;
        } catch (Exception exc) {
            // An interrupted sleep ends the wait early and returns whatever success holds at that
            // moment, which is false while the request is still pending.
            return success;
        }
    }

    /**
     * With isNew false only the state is written, through sendItemUpdate; otherwise the question
     * text, answers and state are written under "q" at item.key, merged into any fields already
     * stored there.
     */
    public boolean uploadItem(Context context, Certificate item, Question.QuestionState state, boolean isNew) {
        if (!isNew) {
            return sendItemUpdate(context, item, state);
        }
        done = false;
        success = false;

        Map<String, Object> questionInfo = new HashMap<>();
        questionInfo.put("i", item.questionText);
        questionInfo.put("1", item.answer1);
        questionInfo.put("2", item.answer2);
        // Answers 3 and 4 are optional; when null, their keys are left out of the update, so any
        // answer already stored under that key is kept rather than removed.
        if (item.answer3 != null) {
            questionInfo.put("3", item.answer3);
        }
        if (item.answer4 != null) {
            questionInfo.put("4", item.answer4);
        }
        // The state is stored by its ordinal, so reordering the QuestionState constants would
        // change the meaning of values already stored.
        questionInfo.put("s", state.ordinal());

        FirebaseDatabase.getInstance().getReference().child("q")
                .child(item.key)
                .updateChildren(questionInfo)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        success = true;
                        done = true;
                        // This context is the method parameter, which hides the field of the same
                        // name.
                        AppUtils.saveFailedQuestion(context, null);
                        Log.d("DB", "DocumentSnapshot successfully updated!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        success = false;
                        done = true;
                        Log.w("DB", "Error updating document", e);
                    }
                });

        // give the request maximum 10 seconds
        int counter = 0;
        try {
            do {
                Thread.sleep(200);
                counter ++;
            } while (!done && counter < 50);
        } catch (Exception exc) {
        }

        return success;
    }

    /**
     * Writes only the "s" state child; a Report goes under "r" and any other Question under "q",
     * keyed by getKey().
     */
    public boolean sendItemUpdate(Context context, Question quiz, Question.QuestionState state) {
        done = false;
        success = false;

        Map<String, Object> quizInfo = new HashMap<>();
        quizInfo.put("s", state.ordinal());
        // A report item is updated in place in the same collection that uploadQuiz writes to.
        String collection = (quiz instanceof Report) ? "r" : "q";

        FirebaseDatabase.getInstance().getReference().child(collection)
                .child(quiz.getKey())
                .updateChildren(quizInfo)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        success = true;
                        done = true;
                        AppUtils.saveFailedQuestion(context, null);
                        Log.d("DB", "DocumentSnapshot successfully updated!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        success = false;
                        done = true;
                        Log.w("DB", "Error updating document", e);
                    }
                });

        // give the request maximum 10 seconds
        int counter = 0;
        try {
            do {
                Thread.sleep(200);
                counter ++;
            } while (!done && counter < 50);
        } catch (Exception exc) {
        }

        return success;
    }

    /**
     * The record is cached to file before the upload starts, so the local copy is updated even
     * when the cloud write fails or times out.
     */
    public boolean uploadRecord(Friend record) {
        this.saveRecordOffline(record);

        done = false;
        success = false;

        Map<String, Object> playerInfo = new HashMap<>();
        playerInfo.put("n", record.name);
        playerInfo.put("p", record.score);
        // The scheme prefix is stripped before storing and parseRecord adds it back. Null values
        // in updateChildren delete that child, so a null image, country or share removes the
        // stored one.
        playerInfo.put("i", record.imageUrl == null ? null : record.imageUrl.replace("https://", ""));
        playerInfo.put("c", record.country);
        playerInfo.put("j", record.joined);
        playerInfo.put("s", record.share);
        // Only a blocked player gets "b": a false flag writes nothing, so an existing "b" stays as
        // it is.
        if (record.blocked) {
            playerInfo.put("b", true);
        }
        // Level is cast to int and written only when positive, so a zero level leaves any stored
        // "e" in place.
        if (record.level > 0) {
            playerInfo.put("e", (int)record.level);
        }

        FirebaseDatabase.getInstance().getReference().child("/users")
                .child(record.id)
                .updateChildren(playerInfo)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        success = true;
                        done = true;
                        Log.d("DB", "DocumentSnapshot successfully updated!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        success = false;
                        done = true;
                        Log.w("DB", "Error updating document", e);
                    }
                });

        // give the request maximum 10 seconds
        int counter = 0;
        try {
            do {
                Thread.sleep(200);
                counter ++;
            } while (!done && counter < 50);
        } catch (Exception exc) {}

        return success;
    }

    /**
     * Writes only the level under "e"; null returns false without any write or cache update.
     */
    public boolean updateExtra(Friend record) {
        if (record == null) {
            return false;
        }
        this.saveRecordOffline(record);

        done = false;
        success = false;

        Map<String, Object> playerInfo = new HashMap<>();
        playerInfo.put("e", (int)record.level);

        FirebaseDatabase.getInstance().getReference().child("/users")
                .child(record.id)
                .updateChildren(playerInfo)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The local result store is updated only after the cloud write succeeds.
                        new ResultStore(context).recordCorrect(record);
                        success = true;
                        done = true;
                        Log.d("DB", "Share ID successfully updated!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        success = false;
                        done = true;
                        Log.w("DB", "Error updating document", e);
                    }
                });

        // give the request maximum 10 seconds
        int counter = 0;
        try {
            do {
                Thread.sleep(200);
                counter ++;
            } while (!done && counter < 50);
        } catch (Exception exc) {}

        return success;
    }

    /**
     * Writes only the share value "s" of the player; null returns false at once.
     */
    public boolean updateShareId(Friend record) {
        if (record == null) {
            return false;
        }
        this.saveRecordOffline(record);

        done = false;
        success = false;

        Map<String, Object> playerInfo = new HashMap<>();
        playerInfo.put("s", record.share);

        FirebaseDatabase.getInstance().getReference().child("/users")
                .child(record.id)
                .updateChildren(playerInfo)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        success = true;
                        done = true;
                        Log.d("DB", "Share ID successfully updated!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        success = false;
                        done = true;
                        Log.w("DB", "Error updating document", e);
                    }
                });

        // give the request maximum 10 seconds
        int counter = 0;
        try {
            do {
                Thread.sleep(200);
                counter ++;
            } while (!done && counter < 50);
        } catch (Exception exc) {}

        return success;
    }

    /**
     * Writes only the score; null returns false without touching the cache.
     */
    public boolean uploadScore(Friend record) {
        if (record == null) {
            return false;
        }
        this.saveRecordOffline(record);

        done = false;
        success = false;

        Map<String, Object> playerInfo = new HashMap<>();
        // Keys of updateChildren are paths, so "/p" resolves to the same "p" child that
        // uploadRecord writes.
        playerInfo.put("/p", record.score);

        FirebaseDatabase.getInstance().getReference().child("/users")
                .child(record.id)
                .updateChildren(playerInfo)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        success = true;
                        done = true;
                        Log.d("DB", "DocumentSnapshot successfully updated!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        success = false;
                        done = true;
                        Log.w("DB", "Error updating document", e);
                    }
                });

        // give the request maximum 10 seconds
        int counter = 0;
        try {
            do {
                Thread.sleep(200);
                counter ++;
            } while (!done && counter < 50);
        } catch (Exception exc) {}

        return success;
    }

    /**
     * Overwrites the single cached player record in private storage with record.toRecord();
     * loadCloudRecord reads it back with Friend.parse. Any exception, including a null record,
     * makes it return false.
     */
    public final boolean saveRecordOffline(Friend record) {
        try {
            // Android private file names are plain names, so the backslash is part of the file
            // name here and not a directory separator.
            FileOutputStream stream = context.openFileOutput("offline\\cloudUserRecord.ser", Context.MODE_PRIVATE);
            stream.write(record.toRecord().getBytes());
            stream.close();
            return true;
        } catch (Exception exc) {
            return false;
        }
    }

    /**
     * Writes "date" and "count" under /users/<title>, the same two children that loadQuizStats
     * reads back as its points date and level.
     */
    public boolean uploadStats(PostRecord record) {
        done = false;
        success = false;

        Map<String, Object> playerInfo = new HashMap<>();
        playerInfo.put("date", record.lowerBound.toString());
        playerInfo.put("count", record.weight);

        Map<String, Object> postInfo = new HashMap<>();
        // record.title is used as the user key; it is not checked for null here.
        postInfo.put(record.title, playerInfo);

        FirebaseDatabase.getInstance().getReference().child("/users")
                .updateChildren(postInfo)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        success = true;
                        done = true;
                        Log.d("DB", "DocumentSnapshot successfully updated!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        success = false;
                        done = true;
                        Log.w("DB", "Error updating document", e);
                    }
                });

        // give the request maximum 10 seconds
        int counter = 0;
        try {
            do {
                Thread.sleep(200);
                counter ++;
            } while (!done && counter < 50);
        } catch (Exception exc) {}

        return success;
    }

    /**
     * Writes every player's score under its own id and the current month in one multi-path update,
     * then waits up to 10 seconds for store.finished. With an empty list the update map is empty.
     */
    public static void pushRecords(CloudRecordStore store, ArrayList<Friend> items, boolean isDone) {
        store.finished = false;
        // The child key is the current month number, so each month's score goes to its own child
        // of the player node.
        int round = SimpleDate.today().month;
        Map<String, Object> postInfo = new HashMap<>();
        for (Friend item : items) {
            // Two items with the same id map to the same path, so only the score of the later item
            // is sent.
            postInfo.put(item.id + "/" + round, item.score);
        }
        FirebaseDatabase.getInstance().getReference().child("/users")
                .updateChildren(postInfo)
                .addOnSuccessListener(new LoadSuccessFlag(store))
                .addOnFailureListener(new LoadErrorFlag(store));

        // give the request maximum 10 seconds
        int counter = 0;
        // Unlike the other waits, this loop checks its flag before the first sleep, and an
        // interrupted sleep does not end it.
        while (!store.finished && counter < 50) {
            try {
                Thread.sleep(200);
            } catch (Exception exc) {}
            counter ++;
        }
    }

    /**
     * Writes the "u" flag to node "l" and waits up to 10 seconds; the outcome is left in success
     * since nothing is returned.
     */
    public void uploadSettings(boolean updateReset, TimeStamp instructionInfo) {
        done = false;
        success = false;

        Map<String, Object> settings = new HashMap<>();
        settings.put("u", updateReset);
        // "d" gets the current time only when instructionInfo is given and updateReset is false.
        if (instructionInfo != null && !updateReset) {
            settings.put("d", TimeStamp.now().toString());
        }

        FirebaseDatabase.getInstance().getReference().child("l")
                .updateChildren(settings)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        success = true;
                        done = true;
                        Log.d("DB", "DocumentSnapshot successfully updated!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        success = false;
                        done = true;
                        Log.w("DB", "Error updating document", e);
                    }
                });

        // give the request maximum 10 seconds
        int counter = 0;
        try {
            do {
                Thread.sleep(200);
                counter ++;
            } while (!done && counter < 50);
        } catch (Exception exc) {}
    }

    /**
     * Adds 25 to the bonus and level fields of record, marks it active and writes them as "add",
     * "tb" and "g" under /users/<title>. Example: bonus 10 and level 40 are written as add 35 and
     * tb 65. Null record or title returns false.
     */
    public boolean grantBonus(final PostRecord record) {
        if (record == null || record.title == null) {
            return false;
        }
        done = false;
        success = false;

        Map<String, Object> bonusInfo = new HashMap<>();
        bonusInfo.put("g", true);
        // The record is changed before the write, so on failure or timeout it keeps the raised
        // values while the cloud does not.
        record.active = true;
        record.bonus += 25;
        record.level += 25;
        bonusInfo.put("add", record.bonus);
        bonusInfo.put("tb", record.level);
        String title = record.title;

        FirebaseDatabase.getInstance().getReference().child("/users")
                .child(title)
                .updateChildren(bonusInfo)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        success = true;
                        done = true;
                        // The notification store is created on demand before the bonus
                        // notification is merged into it.
                        bonusItems = new ArrayList<>();
                        bonusItems.add(new NotificationItem(context.getString(R.string.bonus),
                                context.getString(R.string.share_certificate_bonus_quiz_it, String.valueOf(250)),
                                context.getString(R.string.share_certificate_bonus_quiz_en, String.valueOf(250)),
                                4));
                        if (StartActivity.storage == null) {
                            StartActivity.storage = new NotificationStore(context);
                        }
                        StartActivity.storage.merge(bonusItems);
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = preferences.edit();
                        // Removing this preference key happens only after a successful write; on
                        // failure it stays set.
                        editor.remove("ShrCertificate");
                        editor.apply();
                        Log.d("DB", "DocumentSnapshot successfully updated!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        success = false;
                        done = true;
                        Log.w("DB", "Error updating document", e);
                    }
                });

        // give the request maximum 10 seconds
        int counter = 0;
        try {
            do {
                Thread.sleep(200);
                counter ++;
            } while (!done && counter < 50);
        } catch (Exception exc) {}

        return success;
    }

    /**
     * Builds a Friend from a user snapshot; a null snapshot or one without "n" gives null.
     * Optional children fall back to defaults: no picture, country or share, score and level 0,
     * joined true, not blocked, winFlag -1. Numbers arrive from the Realtime Database as Long,
     * hence the casts.
     */
    public static Friend parseRecord(CloudRecordStore store, DataSnapshot user) {
        Friend result = null;
        if (user != null && user.hasChild("n")) {
            String userName = (String)user.child("n").getValue();
            // activeRound is -1 until loadRanking has run, so the lookup below then searches for a
            // child named "-1".
            String roundKey = String.valueOf(activeRound);
            String userPic, userCountry, userShare;
            int score = 0, level = 0;
            boolean joined = true, blocked = false;
            int winFlag = -1;
            userPic = null;
            userCountry = null;
            userShare = null;
            if (user.hasChild("i")) {
                // The stored picture has no scheme, so the prefix removed by uploadRecord is added
                // back here.
                userPic = "https://" + (String)user.child("i").getValue();
            }
            if (user.hasChild("c")) {
                userCountry = (String)user.child("c").getValue();
            }
            if (user.hasChild("s")) {
                userShare = (String)user.child("s").getValue();
            }
            if (user.hasChild("p")) {
                score = ((Long)user.child("p").getValue()).intValue();
            }
            if (user.hasChild("e")) {
                level = ((Long)user.child("e").getValue()).intValue();
            }
            if (user.hasChild("j")) {
                joined = (Boolean) user.child("j").getValue();
            }
            if (user.hasChild("b")) {
                blocked = (Boolean) user.child("b").getValue();
            }
            if (user.hasChild(roundKey)) {
                winFlag = ((Long)user.child(roundKey).getValue()).intValue();
            }

            // add offline score
            int offlinePlays = 0, offlineScore = 0;
            try {
                FileInputStream stream = store.context.openFileInput("statistics\\points.ser");
                ObjectInputStream objectStream = new ObjectInputStream(stream);
                offlinePlays = (Integer) objectStream.readObject();
                objectStream.close();
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            try {
                FileInputStream stream = store.context.openFileInput("statistics\\pointsOffLine.ser");
                ObjectInputStream objectStream = new ObjectInputStream(stream);
                offlineScore = (Integer) objectStream.readObject();
                objectStream.close();
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            int totalScore = offlinePlays+offlineScore;
            // The larger of the cloud score and the local total wins. Example: cloud "p" 40, the
            // first file 10 and the second file 35 give a local total of 45, so score becomes 45;
            // with cloud 50 it stays 50.
            score = Math.max(score, totalScore);

            result = new Friend(user.getKey(), userName, userPic, userCountry, userShare, score, level, joined, blocked, winFlag);
        }
        return result;
    }

    /**
     * Reads the user node once and builds both the stats and the player record from it; a null
     * user falls back to the signed-in user, and with none it returns null. When no record
     * arrives, the cached file is used if it belongs to the same user id.
     */
    public PostHolder loadCloudRecord(FirebaseUser user) {
        if (user == null) {
            user = FirebaseAuth.getInstance().getCurrentUser();
        }
        if (user == null) {
            return null;
        }
        quizStats = null;
        friend = null;
        done = false;
        loading = false;
        // Assumed true until the callback sees an empty node, so a cancel or timeout leaves it
        // true.
        userExists = true;
        final String userId = user.getUid();

        FirebaseDatabase.getInstance().getReference().child("/users")
                .child(userId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        loading = true;
                        if (dataSnapshot.getValue() != null) {
                            // Both fixed default dates are used unless the node has "date" or
                            // "ed"; lastWin falls back to today here, while loadQuizStats leaves
                            // it null.
                            SimpleDate eraStart = new SimpleDate(1, 1, 2020);
                            SimpleDate eraEnd = new SimpleDate(1, 1, 2020);
                            SimpleDate today = SimpleDate.today();
                            SimpleDate pointsDate = eraStart;
                            SimpleDate dateToChange = eraEnd;
                            SimpleDate lastWin = today;
                            int pointsCache = 0, level = 0, winCount = 0, winEvery = 0, scoreCorrect = 0, scoreLevel = 0, winUntil = 0;
                            String title = null;
                            boolean active = false;
                            if (dataSnapshot.hasChild("add")) {
                                pointsCache = ((Long)dataSnapshot.child("add").getValue()).intValue();
                            }
                            if (dataSnapshot.hasChild("count")) {
                                level = ((Long)dataSnapshot.child("count").getValue()).intValue();
                            }
                            if (dataSnapshot.hasChild("date")) {
                                pointsDate = SimpleDate.parse((String)dataSnapshot.child("date").getValue());
                            }
                            if (dataSnapshot.hasChild("tb")) {
                                scoreCorrect = ((Long)dataSnapshot.child("tb").getValue()).intValue();
                            }
                            if (dataSnapshot.hasChild("ed")) {
                                dateToChange = SimpleDate.parse((String)dataSnapshot.child("ed").getValue());
                            }
                            if (dataSnapshot.hasChild("f")) {
                                scoreLevel = ((Long)dataSnapshot.child("f").getValue()).intValue();
                            }
                            if (dataSnapshot.hasChild("q")) {
                                winCount = ((Long)dataSnapshot.child("q").getValue()).intValue();
                            }
                            if (dataSnapshot.hasChild("r")) {
                                winEvery = ((Long)dataSnapshot.child("r").getValue()).intValue();
                            }
                            if (dataSnapshot.hasChild("w")) {
                                winUntil = ((Long)dataSnapshot.child("w").getValue()).intValue();
                            }
                            if (dataSnapshot.hasChild("z")) {
                                lastWin = SimpleDate.parse((String)dataSnapshot.child("z").getValue());
                            }
                            if (dataSnapshot.hasChild("m")) {
                                title = (String)dataSnapshot.child("m").getValue();
                            }
                            if (dataSnapshot.hasChild("g")) {
                                active = (Boolean) dataSnapshot.child("g").getValue();
                            }
                            quizStats = new PostRecord(userId, level, 5, pointsCache, scoreCorrect, scoreLevel, winCount, winEvery, winUntil, lastWin, pointsDate, dateToChange, title, active);

                            // parseRecord also needs "n"; a node without it gives stats but a null
                            // friend, which sends the method to the cache below.
                            friend = CloudRecordStore.parseRecord(CloudRecordStore.this, dataSnapshot);

                        } else {
                            userExists = false;
                        }

                        done = true;
                        loading = false;
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        done = true;
                        loading = false;
                        Log.w("DB", "loadPost:onCancelled", databaseError.toException());
                    }
                });

        // wait up to 10 seconds, longer while a result is being read
        int counter = 0;
        // The loop also stops as soon as friend is set, and it keeps waiting past 50 rounds while
        // the callback is running.
        while (!done && friend == null && (counter < 50 || loading)) {
            try {
                Thread.sleep(200);
            } catch (Exception exc) {
            }
            counter++;
        }

        // Reached after an empty node, a node without "n", a cancel or a timeout.
        if (friend == null) {
            fromCache = false;
            // get record from offline storage
            Friend result = null;
            try {
                FileInputStream stream = context.openFileInput("offline\\cloudUserRecord.ser");
                Friend cached = Friend.parse(AppUtils.readStream(stream));
                stream.close();
                // A cached record of another user is ignored, so after a switch of account no
                // stale record is returned.
                if (cached != null && cached.id.equals(userId)) {
                    fromCache = true;
                    result = cached;
                }
            } catch (Exception exc) {
            }
            friend = result;
        } else {
            // A record read from the cloud refreshes the cache, so the next offline fallback has
            // it.
            this.saveRecordOffline(friend);
        }

        return new PostHolder(friend, quizStats);
    }

    /**
     * Reads the Firestore document rank/rank and returns the ranking list, also filling
     * pointHistory and activeRound. On failure, a missing document or a timeout the list is
     * returned empty or partly filled.
     */
    public ArrayList<PostEntry> loadRanking() {
        loading = false;
        rankLoaded = false;
        ranking = new ArrayList<>();
        Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().collection("rank").document("rank").get();
        // The listener runs on the main thread, so this method must not be called from there.
        task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    // Set only for a successful read, and cleared only after the "u" map is
                    // processed, so the wait is extended while entries are being built.
                    loading = true;
                    DocumentSnapshot document = task.getResult();
                    if (document != null && document.exists()) {
                        Map<String, Object> data = document.getData();
                        if (data != null) {
                            if (data.containsKey("u")) {
                                Map<String, Object> users = (Map) data.get("u");
                                Log.d("DB", "DocumentSnapshot data: " + users);
                                for (String id : users.keySet()) {
                                    Map<String, Object> user = (Map) users.get(id);
                                    // Picture gets the scheme prefix back; missing "e" and "m"
                                    // default to the strings "0" and "-1".
                                    PostEntry entry = new PostEntry(id, (String) user.get("n"), "https://" + user.get("i"), (String) user.get("c"), user.get("p"), user.containsKey("e") ? user.get("e") : "0", user.containsKey("m") ? user.get("m") : "-1");
                                    ranking.add(entry);
                                }
                                loading = false;
                            }
                            if (data.containsKey("p")) {
                                Map<String, Object> historyMap = (Map) data.get("p");
                                Log.d("DB", "DocumentSnapshot data: " + historyMap);
                                Set<String> keys = historyMap.keySet();
                                pointHistory = new ArrayList<>();
                                for (String key : keys) {
                                    // Keys of the "p" map are parsed as integers; order follows
                                    // the map's key set, so callers that need an order must sort
                                    // it.
                                    pointHistory.add(new ScoreEntry(Integer.parseInt(key), ((Long) historyMap.get(key)).intValue()));
                                }
                            }
                            if (data.containsKey("m")) {
                                // This value becomes the round key used by parseRecord and
                                // loadRecord.
                                activeRound = ((Long) data.get("m")).intValue();
                            }
                        }
                    } else {
                        Log.d("DB", "No such document");
                    }
                } else {
                    Log.d("DB", "get failed with ", task.getException());
                }
                // Set on every outcome, so the wait below ends as soon as the callback has run.
                rankLoaded = true;
            }
        });

        // wait up to 10 seconds, longer while a result is being read
        int counter = 0;
        // If the wait runs out first, the returned list can still be filled later by the callback,
        // since it is the same list object.
        while (!rankLoaded && (counter < 50 || loading)) {
            try {
                Thread.sleep(200);
            } catch (Exception exc) { }
            counter++;
        }

        return ranking;
    }

    /**
     * Reads the user node of the given user and builds a Friend from it like parseRecord, but
     * without merging the local point files. Null user returns null; there is no fallback to the
     * signed-in user.
     */
    public Friend loadRecord(final FirebaseUser user) {
        if (user == null) {
            return null;
        }
        quizStats = null;
        friend = null;
        done = false;
        loading = false;
        final String userId = user.getUid();
        userExists = true;

        FirebaseDatabase.getInstance().getReference().child("/users")
                .child(userId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        loading = true;
                        // A non-empty node without "n" leaves friend null while userExists stays
                        // true.
                        if (dataSnapshot.getValue() != null) {
                            friend = null;
                            String userName, roundKey = String.valueOf(activeRound);
                            String userPic, userCountry, userShare;
                            int score = 0, level = 0;
                            boolean joined = true, blocked = false;
                            int winFlag = -1;
                            userPic = null;
                            userCountry = null;
                            userShare = null;
                            if (dataSnapshot.hasChild("n")) {
                                userName = (String) dataSnapshot.child("n").getValue();
                                if (dataSnapshot.hasChild("i")) {
                                    userPic = "https://" + dataSnapshot.child("i").getValue();
                                }
                                if (dataSnapshot.hasChild("c")) {
                                    userCountry = (String) dataSnapshot.child("c").getValue();
                                }
                                if (dataSnapshot.hasChild("s")) {
                                    userShare = (String) dataSnapshot.child("s").getValue();
                                }
                                if (dataSnapshot.hasChild("p")) {
                                    score = ((Long) dataSnapshot.child("p").getValue()).intValue();
                                }
                                if (dataSnapshot.hasChild("e")) {
                                    level = ((Long) dataSnapshot.child("e").getValue()).intValue();
                                }
                                if (dataSnapshot.hasChild("j")) {
                                    joined = (Boolean) dataSnapshot.child("j").getValue();
                                }
                                if (dataSnapshot.hasChild("b")) {
                                    blocked = (Boolean) dataSnapshot.child("b").getValue();
                                }
                                // The per-round child is looked up with the activeRound key read
                                // when the callback runs.
                                if (dataSnapshot.hasChild(roundKey)) {
                                    winFlag = ((Long) dataSnapshot.child(roundKey).getValue()).intValue();
                                }
                                friend = new Friend(userId, userName, userPic, userCountry, userShare, score, level, joined, blocked, winFlag);
                            }

                        } else {
                            userExists = false;
                        }

                        done = true;
                        loading = false;
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        done = true;
                        loading = false;
                        Log.w("DB", "loadPost:onCancelled", databaseError.toException());
                    }
                });

        // wait up to 10 seconds, longer while a result is being read
        int counter = 0;
        while (!done && (counter < 50 || loading)) {
            try {
                Thread.sleep(200);
            } catch (Exception exc) {}
            counter ++;
        }

        return friend;
    }

    /**
     * Falls back to the signed-in user when none is given, and returns null when nobody is signed
     * in.
     */
    public PostRecord loadStats(final FirebaseUser user) {
        FirebaseUser profile = user;
        if (profile == null) {
            profile = FirebaseAuth.getInstance().getCurrentUser();
        }
        if (profile == null) {
            return null;
        }
        return loadQuizStats(profile.getUid());
    }

    /**
     * Reads the user node and builds a PostRecord from it. An empty node gives null with
     * userExists false; a cancel or timeout gives null with userExists true, which is how
     * applyPoints tells them apart.
     */
    public PostRecord loadQuizStats(final String user) {
        quizStats = null;
        done = false;
        loading = false;
        userExists = true;
        FirebaseDatabase.getInstance().getReference().child("/users")
                .child(user)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        loading = true;
                        if (dataSnapshot.getValue() != null) {
                            SimpleDate eraStart = new SimpleDate(1, 1, 2020);
                            SimpleDate eraEnd = new SimpleDate(1, 1, 2020);
                            SimpleDate pointsDate = eraStart;
                            SimpleDate dateToChange = eraEnd;
                            // Without "z" the last-win date stays null here, unlike
                            // loadCloudRecord, which uses today.
                            SimpleDate lastWin = null;
                            int pointsCache = 0, level = 0, winCount = 0, winEvery = 0, scoreCorrect = 0, scoreLevel = 0, winUntil = 0;
                            String title = null;
                            boolean active = false;
                            if (dataSnapshot.hasChild("add")) {
                                pointsCache = ((Long)dataSnapshot.child("add").getValue()).intValue();
                            }
                            // "count" and "date" are the values that uploadStats writes; "q", "r"
                            // and "f" are the category totals that applyPoints writes for
                            // Question, Report and Friend.
                            if (dataSnapshot.hasChild("count")) {
                                level = ((Long)dataSnapshot.child("count").getValue()).intValue();
                            }
                            if (dataSnapshot.hasChild("date")) {
                                pointsDate = SimpleDate.parse((String)dataSnapshot.child("date").getValue());
                            }
                            if (dataSnapshot.hasChild("tb")) {
                                scoreCorrect = ((Long)dataSnapshot.child("tb").getValue()).intValue();
                            }
                            if (dataSnapshot.hasChild("ed")) {
                                dateToChange = SimpleDate.parse((String)dataSnapshot.child("ed").getValue());
                            }
                            if (dataSnapshot.hasChild("f")) {
                                scoreLevel = ((Long)dataSnapshot.child("f").getValue()).intValue();
                            }
                            if (dataSnapshot.hasChild("q")) {
                                winCount = ((Long)dataSnapshot.child("q").getValue()).intValue();
                            }
                            if (dataSnapshot.hasChild("r")) {
                                winEvery = ((Long)dataSnapshot.child("r").getValue()).intValue();
                            }
                            if (dataSnapshot.hasChild("w")) {
                                winUntil = ((Long)dataSnapshot.child("w").getValue()).intValue();
                            }
                            if (dataSnapshot.hasChild("z")) {
                                lastWin = SimpleDate.parse((String)dataSnapshot.child("z").getValue());
                            }
                            if (dataSnapshot.hasChild("m")) {
                                title = (String)dataSnapshot.child("m").getValue();
                            }
                            if (dataSnapshot.hasChild("g")) {
                                active = (Boolean) dataSnapshot.child("g").getValue();
                            }
                            quizStats = new PostRecord(user, level, 5, pointsCache, scoreCorrect, scoreLevel, winCount, winEvery, winUntil, lastWin, pointsDate, dateToChange, title, active);

                        } else {
                            userExists = false;
                        }

                        done = true;
                        loading = false;
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        done = true;
                        loading = false;
                        Log.w("DB", "loadPost:onCancelled", databaseError.toException());
                    }
                });

        // wait up to 10 seconds, longer while a result is being read
        int counter = 0;
        // Also stops once quizStats is set, and keeps waiting past 50 rounds while the callback
        // runs.
        while (!done && quizStats == null && (counter < 50 || loading)) {
            try {
                Thread.sleep(200);
            } catch (Exception exc) {}
            counter ++;
        }

        return quizStats;
    }

    /**
     * Reads the Firestore document users/quiz, finds the entry keyed by the user's uid and builds
     * a Friend from it, falling back to the signed-in user when none is given.
     */
    public Friend loadUserRecord(FirebaseUser user) {
        friend = null;
        loading = false;
        final FirebaseUser userProfile = (user == null) ? FirebaseAuth.getInstance().getCurrentUser() : user;
        if (userProfile == null) {
            return null;
        }
        Task<DocumentSnapshot> usersTask = FirebaseFirestore.getInstance().collection("users").document("quiz").get();
        usersTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    loading = true;
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        Map<String, Object> data = document.getData();
                        // If the uid is absent, friend stays null and the wait below runs its full
                        // 10 seconds, since it checks no completion flag.
                        if (data.containsKey(userProfile.getUid())) {
                            Map<String, Object> user = (Map) data.get(userProfile.getUid());
                            String share = null;
                            if (user.containsKey("shr")) {
                                share = (String) user.get("shr");
                            }
                            // Blocked is true whenever a "b" key exists, whatever its value; a
                            // missing "e" gives level 0, and winFlag is always -1 here.
                            friend = new Friend(userProfile.getUid(), (String) user.get("user"), (String) user.get("img"), (String) user.get("co"), share, ((Long) user.get("score")).intValue(), user.containsKey("e") ? ((Long) user.get("e")).intValue() : 0, ((Boolean) user.get("join")).booleanValue(), user.containsKey("b"), -1);
                            // The Firestore score is written to the same file that parseRecord
                            // reads as its second local count, replacing the previous value.
                            int points = friend.score;
                            String fileName = "statistics\\pointsOffLine.ser";
                            if (context != null) {
                                try {
                                    FileOutputStream stream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                                    ObjectOutputStream objectOutputStream = new ObjectOutputStream(stream);
                                    objectOutputStream.writeObject(points);
                                    objectOutputStream.close();
                                    stream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        loading = false;
                    } else {
                        Log.d("DB", "No such document");
                        loading = false;
                    }
                } else {
                    Log.d("DB", "get failed with ", task.getException());
                    loading = false;
                }
            }
        });

        // wait up to 10 seconds, longer while a result is being read
        int counter = 0;
        // Ends when friend is set, or after 10 seconds unless the callback is still running.
        while (friend == null && (counter < 50 || loading)) {
            try {
                Thread.sleep(200);
            } catch (Exception exc) { }
            counter ++;
        }

        return friend;
    }

    /**
     * Reads the weekly limit "w" from node "b" into the static remoteCounter and returns it.
     */
    public int loadWinCount() {
        done = false;
        loading = false;
        // Reset to -1 first, so a cancelled or timed-out read leaves -1 and the next applyPoints
        // call reads again.
        remoteCounter = -1;
        FirebaseDatabase.getInstance().getReference().child("b")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        done = true;
                        loading = false;
                        Log.w("DB", "loadPost:onCancelled", databaseError.toException());
                    }

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        loading = true;
                        if (dataSnapshot.getValue() != null) {
                            if (dataSnapshot.hasChild("w")) {
                                remoteCounter = ((Long) dataSnapshot.child("w").getValue()).intValue();
                            }
                        } else {
                            // -2 marks an empty node; since it is not -1, applyPoints does not
                            // read again and applies no weekly cap.
                            remoteCounter = -2;
                        }

                        done = true;
                        loading = false;
                    }
                });

        // wait up to 10 seconds, longer while a result is being read
        int counter = 0;
        while (!done && (counter < 50 || loading)) {
            try {
                Thread.sleep(200);
            } catch (Exception exc) {}
            counter ++;
        }

        return remoteCounter;
    }

    /**
     * Adds pointsAdd to the "add", "tb" and category totals of user key. With weekly set, the
     * "add" increase is capped so the weekly total "w" does not pass remoteCounter. When the user
     * node is empty, the raw amounts are written as the new totals; when the stats read is cancelled
     * or times out, nothing is written and false is returned. This makes up to three blocking
     * requests of up to 10 seconds each.
     */
    public boolean applyPoints(String key, int pointsAdd, RequestKind category, boolean weekly) {
        // Both the stats read and, when needed, the limit read block, each for up to 10 seconds.
        quizStats = this.loadQuizStats(key);
        if (quizStats == null && userExists) {
            return false;
        }
        int quizPoints = pointsAdd;
        int upWinCount = pointsAdd;
        int categoryPoints = pointsAdd;
        int currentWeeks = -1;
        // With no stats, an empty user node, the raw pointsAdd is written as each total and no "w"
        // is written.
        if (quizStats != null) {
            if (weekly) {
                // The limit is loaded once per process unless an earlier read left -1.
                if (remoteCounter == -1) {
                    remoteCounter = loadWinCount();
                }
                if (remoteCounter >= 0) {
                    SimpleDate untilDate = quizStats.ceiling;
                    // The cap applies only while today is before the stored ceiling date plus 7
                    // days; without that date or after the window, a new window starts at
                    // pointsAdd.
                    if (untilDate != null && SimpleDate.today().isBefore(untilDate.plusDays(7))) {
                        // Example: pointsAdd 2, stored "w" 5, limit 6. Then currentWeeks is 7
                        // and addWeeks is 1, so only 1 point is added and "w" becomes 6. With
                        // "w" 6, addWeeks is 2, so the method returns true and writes nothing.
                        currentWeeks = quizStats.comment + pointsAdd;
                        int addWeeks = currentWeeks - remoteCounter;
                        if (addWeeks >= pointsAdd) {
                            return true;
                        }
                        if (addWeeks > 0) {
                            quizPoints = pointsAdd - addWeeks;
                            currentWeeks -= addWeeks;
                        } else {
                            quizPoints = pointsAdd;
                        }
                    } else {
                        // Example: pointsAdd 2 with the window over writes "w" as 2 and, through
                        // the check below, "z" as today.
                        quizPoints = pointsAdd;
                        currentWeeks = pointsAdd;
                    }
                }
            }
            // The stored totals are added to the new amounts; in grantBonus, the bonus and level
            // fields are the values written as "add" and "tb".
            quizPoints += quizStats.bonus;
            upWinCount += quizStats.level;
            // Each kind adds to its own stored total and writes its own key: Friend to "f", Report
            // to "r", Question to "q".
            switch (category) {
                case Friend:
                    categoryPoints += quizStats.score;
                    break;
                case Report:
                    categoryPoints += quizStats.like;
                    break;
                case Question:
                    categoryPoints += quizStats.through;
                    break;
            }
        }

        done = false;
        success = false;

        Map<String, Object> playerInfo = new HashMap<>();
        playerInfo.put("add", quizPoints);
        playerInfo.put("tb", upWinCount);
        switch (category) {
            case Friend:
                playerInfo.put("f", categoryPoints);
                break;
            case Report:
                playerInfo.put("r", categoryPoints);
                break;
            case Question:
                playerInfo.put("q", categoryPoints);
                break;
        }
        // currentWeeks stays -1 when weekly is false or no limit is loaded, so "w" is then not
        // written.
        if (currentWeeks > 0) {
            playerInfo.put("w", currentWeeks);
            // "z" is stamped when the weekly total equals pointsAdd, which happens when a window
            // starts, or inside a window whose stored total was 0.
            if (currentWeeks == pointsAdd) {
                playerInfo.put("z", SimpleDate.today().toString());
            }
        }

        FirebaseDatabase.getInstance().getReference().child("/users")
                .child(key)
                .updateChildren(playerInfo)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        success = true;
                        done = true;
                        // A pending share id matching this key is cleared only after the points
                        // write succeeded.
                        if (key.equals(AppUtils.getPendingShareId(context))) {
                            AppUtils.setPendingShareId(context, null);
                        }
                        Log.d("DB", "DocumentSnapshot successfully updated!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        success = false;
                        done = true;
                        Log.w("DB", "Error updating document", e);
                    }
                });

        // give the request maximum 10 seconds
        int counter = 0;
        try {
            do {
                Thread.sleep(200);
                counter++;
            } while (!done && counter < 50);
        } catch (Exception exc) {}

        return success;
    }

    /**
     * Same as applyPoints with the weekly cap turned off.
     */
    public boolean addPoints(String user, final int amount, RequestKind category) {
        return applyPoints(user, amount, category, false);
    }

    /**
     * Reads node "d" into the static accessLevel, imageUrl and questionCount, then decides the
     * result. Example: NotClick with show false gives true, with show true gives false; All gives
     * true either way.
     */
    public boolean loadFlags(boolean show, boolean isAdmin) {
        boolean result = false;
        done = false;
        loading = false;
        FirebaseDatabase.getInstance().getReference().child("d").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                loading = true;
                // Any arrived data, even an empty node, replaces Unknown with No; a true "m" gives
                // All and a false one NotClick.
                accessLevel = AccessLevel.No;
                if (dataSnapshot.getValue() != null) {
                    if (dataSnapshot.hasChild("m")) {
                        accessLevel = (Boolean) dataSnapshot.child("m").getValue() ? AccessLevel.All : AccessLevel.NotClick;
                    }
                    if (dataSnapshot.hasChild("l")) {
                        imageUrl = (String) dataSnapshot.child("l").getValue();
                        // A value without an http or https scheme gets the https prefix.
                        if (imageUrl != null && (!imageUrl.startsWith("https://") && !imageUrl.startsWith("http://"))) {
                            imageUrl = "https://" + imageUrl;
                        }
                    } else {
                        imageUrl = "";
                    }
                    if (dataSnapshot.hasChild("q")) {
                        questionCount = ((Long) dataSnapshot.child("q").getValue()).intValue();
                    } else {
                        questionCount = 0;
                    }
                } else {
                    imageUrl = "";
                    questionCount = 0;
                }
                done = true;
                loading = false;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                done = true;
                loading = false;
                Log.w("DB", "loadPost:onCancelled", databaseError.toException());
            }
        });

        // wait up to 10 seconds, longer while a result is being read
        int counter = 0;
        while (!done && (counter < 50 || loading)) {
            try {
                Thread.sleep(200);
            } catch (Exception exc) {}
            counter++;
        }
        // For an admin the result is true whenever the wait ended with done set, which also
        // happens after a cancelled read.
        if ((isAdmin && done) || accessLevel == AccessLevel.All) {
            result = true;
        } else if (accessLevel == AccessLevel.NotClick && !show) {
            result = true;
        }

        return result;
    }

    /**
     * Unknown until loadFlags receives data; loadFlags then chooses No, NotClick or All.
     */
    public enum AccessLevel {
        Unknown,
        No,
        NotClick,
        All
    }

    /**
     * Chooses which stored total applyPoints adds to and which key it writes.
     */
    public enum RequestKind {
        Friend,
        Report,
        Question
    }
}
