/*
 * Runs the splash screen's startup work off the UI thread. For a signed-in user it syncs the cloud
 * record, points, share ids and level progress into StartActivity's static fields and the local
 * stores. It then uploads a pending failed question, registers a bonus listener, loads default
 * questions, counts launches, may schedule a reminder alarm, and clears cached user photos before
 * starting photo downloads for up to 100 ranking entries. It sleeps so the splash lasts until five
 * seconds after StartActivity.startTime, and onPostExecute opens the start screen chosen by
 * BaseQuizActivity and finishes the splash. StartActivity.ranking, quizData and languageChecked
 * are static state that other screens read.
 */
package app.quiz.ui;

import app.util.AppUtils;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import app.cellar.data.QuestionLine;
import app.cellar.data.QuestionLoader;
import app.cloud.CloudRecordStore;
import app.cloud.Friend;
import app.cloud.PostEntry;
import app.cloud.PostHolder;
import app.cloud.QuizBonusLoader;
import app.statistics.PointsStore;
import app.statistics.SimpleDate;
import app.statistics.VisitTracker;
import app.storage.records.AnswerHistory;
import app.storage.records.AttemptRecord;
import app.storage.records.ResultStore;
import dcm.developer.sommelierquiz.activity.StartActivity;
import dcm.developer.sommelierquiz.notifications.AlarmReceiver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public class StartupLoadTask extends AsyncTask<Void, Void, Void> {
    public final StartActivity activity;
    public final Context context;

    public StartupLoadTask(StartActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onPreExecute() {
    }


    @Override
    public Void doInBackground(Void... params) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        Context context = this.context;
        CloudRecordStore cloudStore = new CloudRecordStore(context);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("ShowDoneMessage", true);
        editor.apply();

        pref = PreferenceManager.getDefaultSharedPreferences(this.context);
        boolean doneClick = pref.getBoolean("DoneClick", false);
        cloudStore.loadFlags(doneClick, false);
        // All steps up to the pending question upload run only for a signed-in user; otherwise
        // ranking and quizData are not assigned here.
        if (user != null) {
            StartActivity.ranking = cloudStore.loadRanking();
            StartActivity.quizData = cloudStore.loadCloudRecord(user);

            PostHolder holder = StartActivity.quizData;
            if (cloudStore.done && holder != null) {
                // The record is rewritten only when loading finished (done) and the result came
                // from cache or has no post. A cached post is re-uploaded; a network result
                // without a post is first reloaded with loadUserRecord, and a new Friend is
                // created if that is still null.
                if (cloudStore.fromCache || holder.post == null) {
                    if (!cloudStore.fromCache) {
                        StartActivity.quizData.post = cloudStore.loadUserRecord(user);
                    }

                    if (StartActivity.quizData.post == null) {
                        String lang = "";
                        try {
                            // getISO3Country throws when the locale has no three-letter country
                            // code, and lang then stays empty.
                            lang = Locale.getDefault().getISO3Country().toLowerCase();
                        } catch (Exception e) {
                        }
                        String author = pref.getString("User", "User Name");
                        Context fileContext = this.context;
                        String userId = user.getUid();
                        String photoLink = user.getPhotoUrl() == null ? null : user.getPhotoUrl().toString();
                        int points = 0;
                        try {
                            // The backslash is part of the private file name, not a directory. A
                            // missing or unreadable file gives 0 points.
                            FileInputStream fis = fileContext.openFileInput("statistics\\points.ser");
                            ObjectInputStream is = new ObjectInputStream(fis);
                            points = (Integer) is.readObject();
                            is.close();
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            points = 0;
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                            points = 0;
                        }

                        Friend friend = new Friend(userId, author, photoLink, lang, null, points, 0, true, false, -1);

                        // The new record becomes quizData.post only if the upload succeeds;
                        // otherwise post stays null and the post-dependent steps below are skipped
                        // for this launch.
                        if (cloudStore.uploadRecord(friend)) {
                            StartActivity.quizData.post = friend;
                        }
                    } else {
                        cloudStore.uploadRecord(StartActivity.quizData.post);
                    }
                }
            }

            PostHolder holder2 = StartActivity.quizData;

            if (holder2 != null && holder2.data != null) {
                pref = PreferenceManager.getDefaultSharedPreferences(this.context);
                String shrCert = pref.getString("ShrCertificate", null);
                // A missing ShrCertificate is null, and equals(null) is false, so no bonus is
                // granted.
                if (holder2.data.title.equals(shrCert)) {
                    cloudStore.grantBonus(StartActivity.quizData.data);
                }
            }

            if (StartActivity.quizData.post != null) {
                Context ctx = this.context;
                PointsStore store = new PointsStore(ctx);
                int centralPoints = StartActivity.quizData.post.score;
                store.loadPoints();
                int localPoints = store.points;
                // The difference between the cloud score and the local points is saved as offline
                // points, and the score is then replaced by the store's total. For example, a
                // cloud score of 120 with 100 local points saves 20.
                int diff = centralPoints - localPoints;
                store.saveOfflinePoints(diff);
                StartActivity.quizData.post.score = store.loadTotal();
            }

            String shrId = AppUtils.getPendingShareId(context);

            boolean bonusShr = false;
            if (shrId != null) {
                // The pending share id is credited 5 points and cleared only when applyPoints
                // succeeds, so a failed attempt is tried again on the next launch.
                bonusShr = cloudStore.applyPoints(shrId, 5, CloudRecordStore.RequestKind.Friend, false);
            }
            if (bonusShr) {
                AppUtils.setPendingShareId(context, null);
            }

            pref = PreferenceManager.getDefaultSharedPreferences(this.context);
            String addShrId = pref.getString("AddShareId", null);
            if (addShrId != null) {
                Friend friend = StartActivity.quizData.post;
                if (friend != null) {
                    friend.share = addShrId;
                    if (cloudStore.updateShareId(friend)) {
                        pref = PreferenceManager.getDefaultSharedPreferences(this.context);
                        editor = pref.edit();
                        // Putting null removes the AddShareId key; this happens only after
                        // updateShareId succeeds.
                        editor.putString("AddShareId", null);
                        editor.apply();
                    }
                }
            }

            if (StartActivity.quizData.post != null) {
                Context ctx = this.context;
                ResultStore statsStore = new ResultStore(ctx);
                AnswerHistory history = statsStore.getHistory(user.getUid());
                // A missing local history, or a last local attempt below the cloud level, triggers
                // the local backfill. A non-skipped attempt above the cloud level raises the cloud
                // level instead: local 3 against cloud 2 sets 3 and calls updateExtra. Equal
                // levels change nothing.
                boolean syncLevelProgress = history == null;
                if (history != null) {
                    AttemptRecord record = history.last();
                    if (!record.skipped && record.id > StartActivity.quizData.post.level) {
                        StartActivity.quizData.post.level = record.id;
                        cloudStore.updateExtra(StartActivity.quizData.post);
                    } else if (record.id < StartActivity.quizData.post.level) {
                        syncLevelProgress = true;
                    }
                }

                // record every level up to the cloud one locally
                if (syncLevelProgress && StartActivity.quizData.post.level > 0) {
                    int maxScore = StartActivity.quizData.post.level;
                    for (int i = 1; i <= maxScore; i++) {
                        // The loop reuses post.level as the value to record; its last pass sets i
                        // to maxScore, so the original level is restored. Level 3 records 1, 2 and
                        // 3.
                        StartActivity.quizData.post.level = i;
                        statsStore.recordCorrect(StartActivity.quizData.post);
                    }
                }
            }
        }

        String pendingQuiz = AppUtils.readFailedQuestion(context);
        if (pendingQuiz != null) {
            cloudStore.uploadQuiz(QuestionLine.parse(pendingQuiz));
        }

        // Resets the store's bonus list and flags before registering a single-value listener on
        // "/up"; that listener reports later on its own, and this task does not wait for it.
        cloudStore.bonusItems = new ArrayList<>();
        cloudStore.done = false;
        cloudStore.loading = false;

        FirebaseDatabase.getInstance().getReference().child("/up").addListenerForSingleValueEvent(new QuizBonusLoader(cloudStore));

        String fullPath = this.context.getFilesDir().getAbsolutePath() + "/";
        String file = fullPath + "statistics\\wines_filter.ser";
        AppUtils.deleteFile(file);

        QuestionLoader.loadDefaultQuestions(this.context);

        Activity act = this.activity;
        ArrayList<PostEntry> postEntries = StartActivity.ranking;

        SharedPreferences settings = act.getSharedPreferences(act.getPackageName(), 0);
        SharedPreferences.Editor editor2 = settings.edit();
        // Launch counter kept in the package-named preferences in private mode (0); a stored 4
        // becomes 5.
        int accessCount = settings.getInt("accessCount", 0);
        accessCount++;
        editor2.putInt("accessCount", accessCount);
        editor2.apply();

        Context ctx = this.context;
        SimpleDate serverDate = new VisitTracker(ctx).fetchServerDate();
        act = this.activity;
        act.getClass();
        boolean languageChecked = false;
        if (serverDate != null && StartActivity.quizData != null && StartActivity.quizData.post != null &&
                StartActivity.quizData.data != null) {
            PointsStore pointsStore = new PointsStore(act);
            ResultStore resultStore = new ResultStore(act);
            AnswerHistory history = resultStore.getHistory(StartActivity.quizData.post.id);
            int lastLevel = history == null ? 0 : history.lastId();
            // The highest known level comes from the cloud level or the last local attempt,
            // whichever is larger. At 4 or above no alarm is set and the total is not loaded;
            // below that an alarm is needed when the level is under levelFor(total) - 1 or the
            // total is at least 200000. For example, level 1 with levelFor returning 3 gives 1 <
            // 2.
            int maxLevel = Math.max(StartActivity.quizData.post.level, lastLevel);
            boolean emptyLevels = maxLevel >= 4;
            int totalPoints = emptyLevels ? 0 : pointsStore.loadTotal();
            boolean alarmNeeded = !emptyLevels && (maxLevel < pointsStore
                        .levelFor(totalPoints) - 1 || totalPoints >= 200000);
            if (alarmNeeded) {
                SimpleDate upperBoundDate = StartActivity.quizData.data.upperBound;
                long installTime = upperBoundDate.plusDays(7).toMillis();
                // The interval runs from the server date to seven days after data.upperBound, in
                // milliseconds. Zero or less means that date has passed: languageChecked becomes
                // true and no alarm is set.
                long alarmInterval = installTime - serverDate.toMillis();

                if (alarmInterval <= 0L) {
                    languageChecked = true;
                } else if (alarmInterval > 0L) {
                    Intent intentAlarm = new Intent(act, AlarmReceiver.class);
                    intentAlarm.putExtra("Cod", 1);
                    PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(act, 1,
                            intentAlarm, BaseQuizActivity.getPendingIntentFlags());
                    AlarmManager alarmManager = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());

                    long currentTime = calendar.getTimeInMillis();
                    // The interval is measured against the server date but applied to the device
                    // clock; two days left puts the alarm 172800000 ms after the current device
                    // time.
                    long alarmTime = currentTime + alarmInterval;
                    // RTC_WAKEUP fires at a wall-clock time and wakes the device, and the chosen
                    // time is also stored through setExamNotifyTime.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntentAlarm);
                    AppUtils.setExamNotifyTime(act, alarmTime);
                }
            }
        }

        // languageChecked stays false when there is no server date, record or data, no alarm is
        // needed, or the interval is still positive.
        StartActivity.languageChecked = languageChecked;

        String[] files = this.context.fileList();
        for (String nextFile : files) {
            // Cached user photo files share the users prefix that PhotoDownloadRunnable writes.
            // They are deleted before the downloads below start, so this loop does not remove the
            // fresh copies.
            if (nextFile.startsWith("users")) {
                AppUtils.deleteFile(this.activity.getFilesDir().getAbsolutePath() + "/"
                        + nextFile);
            }
        }

        // remaining time until five seconds after startTime
        int painted = 5000;
        Calendar now = Calendar.getInstance();
        long sleepTime = StartActivity.startTime.getTimeInMillis() + painted - now.getTimeInMillis();
        Log.d("Sleep time before: ", "" + sleepTime);
        ArrayList<PostEntry> ranking = StartActivity.ranking;
        if (ranking != null) {
            // After sorting by byCount, only the first 100 entries get a download thread; the
            // count rises even when starting a thread throws, so 250 entries start at most 100
            // threads.
            Collections.sort(ranking, PostEntry.byCount);
            int downloadCount = 0;
            for (PostEntry entry : ranking) {
                try {
                    PhotoDownloadRunnable runnable = new PhotoDownloadRunnable(this, entry);
                    // The threads are not joined, so downloads may still run after the splash
                    // closes.
                    Thread thread = new Thread(runnable);
                    thread.start();
                } catch (Exception e) {
                }
                downloadCount++;
                if (downloadCount >= 100) {
                    break;
                }
            }
        }

        now = Calendar.getInstance();

        sleepTime = StartActivity.startTime.getTimeInMillis() + painted - now.getTimeInMillis();
        Log.d("Sleep time: ", "" + sleepTime);
        // The remaining time is recomputed after starting the downloads, and the task sleeps only
        // if more than 100 ms are left: 3200 ms left sleeps 3.2 s, while 80 or a negative value
        // skips the sleep.
        if (sleepTime > 100) {
            try {
                Thread.sleep(sleepTime);
            } catch (Exception e) {
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        Activity activity = this.activity;
        ArrayList<PostEntry> postEntries = StartActivity.ranking;
        activity.getClass();
        // The target class comes from BaseQuizActivity.getStartActivityClass; finishing removes
        // the splash from the back stack.
        Intent intent = new Intent(activity, BaseQuizActivity.getStartActivityClass(activity));
        activity.startActivity(intent);
        activity.finish();
    }
}
