/*
 * Ends a quiz round behind a blocking spinner. The background step adds the locally stored points
 * to the signed-in user's cloud record and uploads it, and on success calls levelStore.reset with
 * the new total. The record, fresh or taken from the cache, is then stored as
 * StartActivity.quizData.post. onPostExecute dismisses the spinner, starts the next screen, saves
 * statistics and finishes the activity.
 */
package app.quiz.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.firebase.auth.FirebaseAuth;

import app.statistics.PointsStore;
import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.HomeActivity;
import dcm.developer.sommelierquiz.activity.QuizActivity;
import dcm.developer.sommelierquiz.activity.SelectQuizActivity;
import dcm.developer.sommelierquiz.activity.StartActivity;

// class to preserve results and data while not blocking the frame thread.
public class QuizFinishTask extends AsyncTask<Void, Void, Void> {

    private final QuizActivity activity;
    private final boolean showHome;

    public QuizFinishTask(QuizActivity activity, boolean showHome) {
        this.activity = activity;
        this.showHome = showHome;
    }

    @Override
    protected void onPreExecute() {
        this.activity.loadingDialog.setTitle(this.activity.getString(R.string.loading));
        activity.loadingDialog.setMessage(activity.getString(R.string.waiting));
        activity.loadingDialog.setIndeterminate(true);
        activity.loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        activity.loadingDialog.setCancelable(false);
        activity.loadingDialog.show();
    }

    /**
     * Unlike QuizShareTask, the profile is resolved even with no points, and the cached post stands
     * in when loadRecord returns null.
     */
    @Override
    protected Void doInBackground(Void... params) {
        PointsStore storage = this.activity.levelStore;
        storage.loadPoints();
        int points = storage.points;
        if (this.activity.currentUser == null)
            this.activity.currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // Sync runs only for a user who is logged in or at the first level, and only when a
        // Firebase user exists; otherwise the task just closes the round.
        if (this.activity.loggedIn || this.activity.atFirstLevel) {
            if (this.activity.currentUser != null) {
                // With zero or negative points nothing is uploaded, but a userRecord set earlier
                // is still copied into quizData.post below.
                if (points > 0) {
                    // to sync and share
                    this.activity.userRecord = this.activity.cloudStore.loadRecord(this.activity.currentUser);
                    if (this.activity.userRecord == null) {
                        if (StartActivity.quizData != null)
                            this.activity.userRecord = StartActivity.quizData.post;
                    }
                    if (this.activity.userRecord != null) {
                        // addScore changes the record before the upload. If the upload fails, the
                        // record and quizData.post still carry the added points while levelStore
                        // is not reset.
                        this.activity.userRecord.addScore(points);
                        boolean success = this.activity.cloudStore.uploadScore(this.activity.userRecord);
                        if (success)
                            this.activity.levelStore.reset(this.activity.userRecord.score);
                    }
                }
                // Keeps the shared static post in step with the record just used, so later readers
                // such as ExamLoadTask see its score and level.
                if (StartActivity.quizData != null && this.activity.userRecord != null)
                    StartActivity.quizData.post = this.activity.userRecord;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        try {
            if (this.activity.loadingDialog != null && this.activity.loadingDialog.isShowing())
                this.activity.loadingDialog.dismiss();
        } catch (Exception ignored) {
        }

        // finish round
        Intent myIntent = new Intent(this.activity, (this.showHome ? HomeActivity.class : SelectQuizActivity.class));
        // The next screen is started before the statistics are saved and the quiz finishes;
        // showHome picks HomeActivity over SelectQuizActivity.
        this.activity.startActivity(myIntent);
        this.activity.statsHelper.save();
        this.activity.finish();
    }
}
