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
        this.activity.progressDialog.setTitle(this.activity.getString(R.string.loading));
        activity.progressDialog.setMessage(activity.getString(R.string.waiting));
        activity.progressDialog.setIndeterminate(true);
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();
    }

    /**
     * Unlike QuizLoadTask, the profile is resolved even with no points, and the cached post stands
     * in when loadRecord returns null.
     */
    @Override
    protected Void doInBackground(Void... params) {
        PointsStore storage = this.activity.pointsStore;
        storage.loadPoints();
        int points = storage.points;
        if (this.activity.userProfile == null)
            this.activity.userProfile = FirebaseAuth.getInstance().getCurrentUser();
        if (this.activity.syncEnabled || this.activity.shareEnabled) {
            if (this.activity.userProfile != null) {
                if (points > 0) {
                    // to sync and share
                    this.activity.currentFriend = this.activity.cloudStore.loadRecord(this.activity.userProfile);
                    if (this.activity.currentFriend == null) {
                        if (StartActivity.quizData != null)
                            this.activity.currentFriend = StartActivity.quizData.post;
                    }
                    if (this.activity.currentFriend != null) {
                        this.activity.currentFriend.addScore(points);
                        boolean success = this.activity.cloudStore.uploadPostRecord(this.activity.currentFriend);
                        // The merged score replaces local points only after a successful save, so
                        // a failed sync keeps them.
                        if (success)
                            this.activity.pointsStore.reset(this.activity.currentFriend.score);
                    }
                }
                // Runs even when points is 0, so a friend set earlier in this activity still
                // refreshes the cached post.
                if (StartActivity.quizData != null && this.activity.currentFriend != null)
                    StartActivity.quizData.post = this.activity.currentFriend;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // A failing dismiss is swallowed so the round still finishes.
        try {
            if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing())
                this.activity.progressDialog.dismiss();
        } catch (Exception ignored) {
        }

        // finish round
        Intent myIntent = new Intent(this.activity, (this.showHome ? HomeActivity.class : SelectQuizActivity.class));
        // The next screen is started before saveProgress and finish; showHome picks HomeActivity
        // over SelectQuizActivity.
        this.activity.startActivity(myIntent);
        this.activity.saveProgress();
        this.activity.finish();
    }
}
