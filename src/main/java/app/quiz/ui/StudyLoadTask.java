/*
 * Decides off the UI thread whether today's study session is new, then opens the study screen or
 * explains why it cannot. The session date goes into the activity's sessionStore: the device date
 * when levelFor(-1) is 1, otherwise the server date. That date is compared with the LastStudyDate
 * preference and, for a signed-in non-local user, with the date stored under the user's "y" key in
 * the database, which is then overwritten. onPostExecute reads sessionStore: null leads to the
 * internet dialog, otherwise the result picks between opening the study screen and the
 * already-reviewed notices.
 */
package app.quiz.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import app.cellar.data.StatisticsStore;
import app.cloud.CloudRecordStore;
import app.cloud.StudyDateSaveFailureListener;
import app.cloud.PostValueListener;
import app.cloud.StudyDateSaveSuccessListener;
import app.statistics.SimpleDate;
import app.statistics.VisitTracker;
import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.SelectQuizActivity;
import dcm.developer.sommelierquiz.activity.StudyActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class StudyLoadTask extends AsyncTask<Void, Void, Boolean> {
    public final SelectQuizActivity activity;
    public final Context context;

    public StudyLoadTask(SelectQuizActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public Boolean doInBackground(Void... arg0) {
        SelectQuizActivity act = activity;
        int selectedLevel = act.levelStore.levelFor(-1);
        boolean local = selectedLevel == 1;
        if (local) {
            act.sessionStore = SimpleDate.today();
        } else {
            act.sessionStore = act.visitTracker.fetchServerDate();
            if (act.sessionStore == null) {
                // No server date means no session; with sessionStore null, onPostExecute shows the
                // internet dialog and never reads the null result.
                return null;
            }
        }
        VisitTracker visitTracker = activity.visitTracker;
        SimpleDate curDate = activity.sessionStore;
        Boolean newStudy;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(visitTracker.context);
        String lastStudyDate = pref.getString("LastStudyDate", null);
        SimpleDate lastVisitDate;
        if (lastStudyDate == null) {
            // With no stored date the last visit counts as two days before the device's today.
            lastVisitDate = SimpleDate.today().plusDays(-2);
        } else {
            lastVisitDate = SimpleDate.parse(lastStudyDate);
        }
        newStudy = lastVisitDate.isBefore(curDate);
        if (!newStudy) {
            // Not new: the cloud is skipped and sessionStore stays set, so onPostExecute shows the
            // already-reviewed dialogs.
            return Boolean.FALSE;
        }

        FirebaseUser currentUser = act.currentUser;
        if (!local && currentUser != null) {
            CloudRecordStore cloudStore = new CloudRecordStore(context);
            cloudStore.done = false;
            cloudStore.loading = false;
            // The flags and date are reset before the listener is added, so the poll waits for
            // this read and not an earlier one.
            cloudStore.dateInfo = null;
            FirebaseDatabase.getInstance().getReference().child("/users").child(currentUser.getUid()).child("y").addListenerForSingleValueEvent(new PostValueListener(cloudStore));
            // poll until the listener reports the stored date
            int counter = 0;
            // Polls every 200 ms for at least 50 rounds (about 10 s) while not done, and keeps
            // polling past that while loading is true.
            while (!cloudStore.done && (counter < 50 || cloudStore.loading)) {
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }
                counter++;
            }
            SimpleDate serverDate = cloudStore.dateInfo;
            if (serverDate != null) {
                // A stored cloud date overrides the preference-based decision; with none, or a
                // timeout, the earlier decision stands.
                newStudy = serverDate.isBefore(activity.sessionStore);
            }
            if (newStudy) {
                SimpleDate study = activity.sessionStore;
                cloudStore.done = false;
                // success is cleared before the write, so a timeout without either listener firing
                // counts as failure.
                cloudStore.success = false;
                HashMap<String, Object> updatedUserInfo = new HashMap<>();

                updatedUserInfo.put("y", study.toString());
                FirebaseDatabase.getInstance().getReference().child("/users").child(currentUser.getUid()).updateChildren(updatedUserInfo).addOnSuccessListener(new StudyDateSaveSuccessListener(cloudStore)).addOnFailureListener(new StudyDateSaveFailureListener(cloudStore));

                // wait up to 50 polls for the update result
                boolean success;
                int count = 0;
                try {
                    while (true) {
                        Thread.sleep(200);
                        count++;
                        if (cloudStore.done || count >= 50) {
                            break;
                        }
                    }
                    success = cloudStore.success;
                } catch (Exception e) {
                    success = cloudStore.success;
                }

                if (!success) {
                    // A failed or timed-out write drops the session, so LastStudyDate is not saved
                    // and the internet dialog is shown.
                    activity.sessionStore = null;
                }
            }
        }
        if (activity.sessionStore != null) {
            SharedPreferences prefShr = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefShr.edit();
            // Reached on the new-study path even when the cloud date turned newStudy false; the
            // date is still saved, so the next run stops at the early local check.
            editor.putString("LastStudyDate", activity.sessionStore.toString());
            editor.apply();
        }
        return newStudy;
    }

    @Override
    public void onPostExecute(Boolean result) {
        // Dismiss errors are swallowed so the outcome dialogs still show.
        try {
            ProgressDialog pd = activity.progressDialog3;
            if (pd != null && pd.isShowing()) {
                activity.progressDialog3.dismiss();
            }
        } catch (Exception e) {
        }
        SelectQuizActivity act = activity;
        if (act.sessionStore != null) {
            // A non-null sessionStore always comes with a non-null result, because the only null
            // return leaves sessionStore null.
            boolean isNew = result.booleanValue();
            Intent intentStudy = new Intent(act, StudyActivity.class);
            intentStudy.putExtra("array_chapter", SelectQuizActivity.chapterSelection);
            intentStudy.putExtra("is_new", isNew);
            intentStudy.putExtra("level", act.getSelectedLevel());
            if (isNew) {
                act.startActivity(intentStudy);
                act.finish();
            } else {
                // A non-empty statistics list offers to open the same study intent again through
                // StartIntentListener; an empty or null list gives only an OK notice.
                ArrayList<Integer> stats = StatisticsStore.loadStatistics(act);
                boolean statDone = stats != null && stats.size() > 0;
                if (statDone) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity, R.style.AlertDialog);
                    alertBuilder.setTitle(R.string.review_finished)
                            .setMessage(R.string.review_quizzes_already)
                            .setPositiveButton(R.string.yes, new StartIntentListener(activity, intentStudy))
                            .setNegativeButton(R.string.no, null)
                            .setIcon(R.drawable.ic_warning).show();
                } else {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity, R.style.AlertDialog);
                    alertBuilder.setTitle(R.string.review_finished)
                            .setMessage(R.string.review_finished)
                            .setNegativeButton(R.string.ok, null)
                            .setIcon(R.drawable.ic_warning).show();
                }
            }
        } else {
            activity.showInternetUnavailableDialog();
        }
        // loading is cleared in every outcome, including the internet dialog path.
        activity.loading = false;
    }
}
