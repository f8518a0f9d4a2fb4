/*
 * Saves the signed-in user's profile record to the cloud and can redeem a friend's bonus code, all
 * behind a non-cancelable spinner. doInBackground reads and updates the static
 * StartActivity.ranking and StartActivity.quizData and writes its outcome into flags on the
 * activity. onPostExecute reads those flags and either shows the no-internet dialog or opens
 * HomeActivity with matching extras. Cloud listeners deliver their results on the main thread into
 * the store's friend and loading fields, which the background thread polls with sleeps.
 */
package app.quiz.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import app.util.AppUtils;
import app.cloud.CloudRecordStore;
import app.cloud.Friend;
import app.cloud.FriendMatchListener;
import app.cloud.PostEntry;
import app.cloud.FriendMatchChildListener;
import app.statistics.PointsStore;
import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.HomeActivity;
import dcm.developer.sommelierquiz.activity.StartActivity;
import dcm.developer.sommelierquiz.activity.UserDataActivity;

import java.util.Collections;
import java.util.Locale;

public class UserDataSyncTask extends AsyncTask<Void, Void, Void> {
    public final UserDataActivity activity;
    /**
     * Passed unchanged into the Friend record built below, for new and existing users alike.
     */
    public final boolean joinLeaderboard;
    /**
     * Also read by each SyncPhotoDownloadRunnable through this task.
     */
    public final Context context;
    /**
     * Null or empty skips the whole bonus lookup.
     */
    final public String bonusCode;

    public UserDataSyncTask(UserDataActivity activity, Context context, boolean joinLeaderboard, String bonusCode) {
        this.activity = activity;
        this.context = context;
        this.joinLeaderboard = joinLeaderboard;
        this.bonusCode = bonusCode;
    }

    @Override
    public Void doInBackground(Void... p1) {
        // These flags double as results for onPostExecute: bonusCodeValid false adds "wrongCode",
        // bonusAlreadyUsed adds "bonusAlready", bonusApplied adds "bonusApply".
        activity.bonusApplied = false;
        activity.bonusCodeValid = true;
        activity.bonusAlreadyUsed = false;

        // With no signed-in user, the whole sync is skipped and onPostExecute opens the home screen
        // unless syncPending is already set.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            Friend record;
            CloudRecordStore store = new CloudRecordStore(context);
            // The ranking is loaded at most once; a non-empty StartActivity.ranking is reused as
            // it is.
            if (StartActivity.ranking == null || StartActivity.ranking.size() == 0) {
                // load the questions
                StartActivity.ranking = store.loadRanking();
                if (StartActivity.ranking != null) {
                    // order by score
                    Collections.sort(StartActivity.ranking, PostEntry.byCount);
                    // handle the images of the top 100 entries
                    int count = 0;
                    // Starts one download thread for each of the first 100 entries after sorting,
                    // and none of these threads is joined. For example, 250 entries start 100
                    // threads and 40 entries start 40. The downloads may still be running after
                    // this task ends.
                    for (PostEntry entry : StartActivity.ranking) {
                        SyncPhotoDownloadRunnable task = new SyncPhotoDownloadRunnable(this, entry);
                        new Thread(task).start();
                        count++;
                        if (count >= 100)
                            break;
                    }
                }
            }
            StartActivity.quizData = store.loadCloudRecord(user);                       // first read my last record
            // A cloud record without a post gets it from the user record instead.
            if (StartActivity.quizData != null && StartActivity.quizData.post == null)
                StartActivity.quizData.post = store.loadUserRecord(user);
            // A further lookup is made only when store.done is true and the post is still missing.
            if (store.done && StartActivity.quizData != null && StartActivity.quizData.post == null)
                StartActivity.quizData.post = store.loadUserRecord(user);
            // 1 means there is no existing post, so a successful upload appends a ranking entry
            // instead of replacing the user's entry.
            int createMode = StartActivity.quizData == null || StartActivity.quizData.post == null ? 1 : 0;
            final String userName = PreferenceManager.getDefaultSharedPreferences(context).getString("User", "User Name");
            PointsStore points = new PointsStore(context);
            Friend oldRecord = StartActivity.quizData == null ? null : StartActivity.quizData.post;
            String country = "", shareCode = "";
            try {
                // getISO3Country throws when the locale has no three-letter country code; country
                // then stays empty.
                country = Locale.getDefault().getISO3Country().toLowerCase();
            } catch (Exception e) {
            }
            points.loadPoints();
            int loadedScore = points.points;
            if (oldRecord == null) {
                points.loadPoints();
                // A new record uses the uid as its id, has no share code, level 0 and is not
                // blocked. Its last value is the local score less 3000, floored at 0; for example,
                // 4500 gives 1500 and 2000 gives 0.
                record = new Friend(user.getUid(), userName, (user.getPhotoUrl() == null ? null : user.getPhotoUrl().toString()), country, null, points.points, 0, joinLeaderboard, false, Math.max(0, loadedScore - 3000));
            } else {
                shareCode = oldRecord.share;
                // An existing record keeps its id, share code, level and blocked flag, and takes
                // the higher of the cloud and local scores. For example, cloud 800 and local 1200
                // give 1200, and the last value is then 1200 minus the old record's scoreGain().
                record = new Friend(oldRecord.id, userName,
                        (user.getPhotoUrl() == null ? null : user.getPhotoUrl().toString()), country, shareCode, Math.max(oldRecord.score, loadedScore),
                        oldRecord.level, joinLeaderboard, oldRecord.blocked, Math.max(oldRecord.score, loadedScore) - oldRecord.scoreGain());
            }
            // see if it's a promoted account
            if (bonusCode != null && !bonusCode.isEmpty()) {
                // The blocked flag marks a redeemed bonus, because it is set below when a bonus is
                // applied. A blocked record skips the lookup and only reports bonusAlready.
                activity.bonusAlreadyUsed = record.blocked;
                if (!activity.bonusAlreadyUsed) {
                    activity.bonusCodeValid = false;
                    String promotionCode = bonusCode;
                    // search for the record in the Firebase main database
                    store.friend = null;
                    // Both shared result fields are cleared first, so only this query's listener
                    // can supply a match.
                    store.loading = false;
                    // Reads the single "quiz" document in "users". FriendMatchListener checks it
                    // against the code on the main thread while this thread waits.
                    Task<DocumentSnapshot> quizTask = FirebaseFirestore.getInstance().collection("users").document("quiz").get();
                    quizTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new FriendMatchListener(store, promotionCode));
                    // wait for the completion of the task
                    for (int index = 0; index < 50 || store.loading ; index++) {
                        try {
                            // Waits at least 50 × 200 ms = 10 s, and longer for as long as
                            // store.loading stays true.
                            Thread.sleep(200);
                        } catch (Exception enew) {
                        }
                    }
                    // fall back to the realtime database
                    if (store.friend == null) {
                        // loading is cleared again so the wait below depends only on the realtime
                        // query.
                        store.loading = false;
                        // Fallback on the realtime database under "/users". The code is used as
                        // both the start and the end bound, so only entries equal to it match.
                        FriendMatchChildListener listener = new FriendMatchChildListener(store);
                        FirebaseDatabase.getInstance().getReference().child("/users").orderByChild("s")
                                .startAt(promotionCode).endAt(promotionCode).addChildEventListener(listener);
                        // wait for the completion of the task
                        for (int index = 0; store.friend == null && (index < 50 || store.loading) ; index++) {
                            try {
                                // This wait ends as soon as a match arrives; otherwise it runs at
                                // least 10 s and keeps going while loading is true.
                                Thread.sleep(200);
                            } catch (Exception enew) {
                            }
                        }
                    }
                    // get the friend and check if it's a new one
                    Friend promotedAccount = store.friend;
                    // A match with the user's own id is rejected and is reported as wrongCode.
                    if (promotedAccount != null && !promotedAccount.id.equals(record.id)) {
                        activity.userDataChanged = true;
                        activity.bonusCodeValid = true;
                        activity.bonusApplied = true;
                        // Blocking the record makes any later sync that carries a code report
                        // bonusAlready.
                        record.blocked = true;
                        // add points to my account
                        record.addScore(1000);
                        // Local points gain the same 1000 and are saved at once; for example, 1200
                        // becomes 2200.
                        points.points += 1000;
                        points.savePoints();
                        // add 5 points to my friend account
                        if (!store.addPoints(promotedAccount.id, 5, CloudRecordStore.RequestKind.Friend)) {
                            // If the friend's 5 points cannot be added now, the friend's id is
                            // stored as pending through setPendingShareId.
                            AppUtils.setPendingShareId(context, promotedAccount.id);
                        }
                    }
                }
            }
            // This also runs when userDataChanged was already true on entry; this task sets the
            // flag but never clears it.
            if (activity.userDataChanged) {
                if (store.uploadRecord(record)) {
                    StartActivity.quizData.post = record;
                    // For an existing user, the ranking entry whose key matches the uid is
                    // replaced with the new record; for a new user, an entry is appended.
                    if (createMode == 0) {
                        for (int index = 0; index < StartActivity.ranking.size(); index++) {
                            PostEntry existingUser = StartActivity.ranking.get(index);
                            if (user.getUid().equals(existingUser.key)) {
                                StartActivity.ranking.set(index, StartActivity.quizData.toRecord());
                                break;
                            }
                        }
                    } else
                        StartActivity.ranking.add(StartActivity.quizData.toRecord());
                }
                else
                if (!store.done && StartActivity.ranking != null) {
                    // can't store data
                    activity.syncPending = true;
                    // Here the upload failed and store.done is false. The record is kept in memory
                    // only, and syncPending makes onPostExecute show the no-internet dialog
                    // instead of leaving. A new user gets no ranking entry in this branch.
                    StartActivity.quizData.post = record;
                    for (int index = 0; index < StartActivity.ranking.size(); index++) {
                        PostEntry existingUser = StartActivity.ranking.get(index);
                        if (user.getUid().equals(existingUser.key)) {
                            StartActivity.ranking.set(index, StartActivity.quizData.toRecord());
                            break;
                        }
                    }
                }
                // Local points are reset to the record's score whether or not the upload
                // succeeded.
                points.reset(record.score);
            }
        }
        return null;
    }

    @Override
    public void onPreExecute() {
        activity.progressDialog.setTitle(activity.getString(R.string.loading));
        activity.progressDialog.setMessage(activity.getString(R.string.waiting));
        activity.progressDialog.setIndeterminate(true);
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();
    }

    @Override
    public void onPostExecute(Void result) {
        // Dismiss the progress bar after it's done.
        try {
            if (activity.progressDialog != null && activity.progressDialog.isShowing())
                activity.progressDialog.dismiss();
        } catch (Exception e) {
            // disposed progress is ok, then keep going
        }
        // When syncPending is set, the user stays on this screen with the no-internet dialog;
        // otherwise HomeActivity replaces it.
        if (activity.syncPending) {
            UserDataActivity.showNoInternetDialog(activity, false);
        } else {
            Intent nextIntent = new Intent(activity, HomeActivity.class);
            if (activity.languageChanged)
                nextIntent.putExtra("isChangeLanguage", true);
            // Each extra is added only for its own flag. For example, an already used code sends
            // only bonusAlready, because bonusCodeValid stays true, while an unmatched code sends
            // only wrongCode.
            if (!activity.bonusCodeValid)
                nextIntent.putExtra("wrongCode", true);
            if (activity.bonusAlreadyUsed)
                nextIntent.putExtra("bonusAlready", true);
            if (activity.bonusApplied)
                nextIntent.putExtra("bonusApply", true);
            activity.startActivity(nextIntent);
            activity.finish();
        }
    }
}
