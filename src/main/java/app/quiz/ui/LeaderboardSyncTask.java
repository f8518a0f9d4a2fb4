/*
 * Moves the locally stored quiz points into the signed-in user's cloud record, then opens the
 * leaderboard. onPreExecute shows a non-cancelable spinner on the UI thread. doInBackground does
 * the load and upload off that thread. onPostExecute closes the spinner and starts
 * LeaderboardActivity with type 1. The quiz screen is left in every case, whether or not the
 * upload ran or succeeded.
 */
package app.quiz.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.firebase.auth.FirebaseAuth;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.LeaderboardActivity;
import dcm.developer.sommelierquiz.activity.QuizActivity;

public class LeaderboardSyncTask extends AsyncTask<Void, Void, Void> {
    public final QuizActivity activity;

    public LeaderboardSyncTask(QuizActivity activity) {
        this.activity = activity;
    }

    @Override
    public Void doInBackground(Void... p1) {
        activity.levelStore.loadPoints();
        int points = activity.levelStore.points;
        // With zero or negative points nothing is sent; for example, 0 points goes straight to the
        // leaderboard.
        if (points > 0 ) {
            // save it to the user record
            if (activity.currentUser == null)
                activity.currentUser = FirebaseAuth.getInstance().getCurrentUser();
            // Without loggedIn or atFirstLevel, the points stay stored locally.
            if (activity.loggedIn || activity.atFirstLevel) {
                if (activity.currentUser != null) {
                    activity.userRecord = activity.cloudStore.loadRecord(activity.currentUser);
                    // addScore puts the local points onto the cloud score. Local points are reset
                    // to the new total only after the upload reports success, so a failed upload
                    // keeps them stored locally.
                    if (activity.userRecord != null) {
                        activity.userRecord.addScore(points);
                        if (activity.cloudStore.uploadScore(activity.userRecord))
                            // reset the shared prefs
                            activity.levelStore.reset(activity.userRecord.score);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onPreExecute() {
        activity.loadingDialog.setTitle(activity.getString(R.string.loading));
        activity.loadingDialog.setMessage(activity.getString(R.string.waiting));
        activity.loadingDialog.setIndeterminate(true);
        activity.loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        activity.loadingDialog.setCancelable(false);
        activity.loadingDialog.show();
    }

    @Override
    public void onPostExecute(Void result) {
        // Dismiss the progress bar after it's done.
        try {
            if (activity.loadingDialog != null && activity.loadingDialog.isShowing())
                activity.loadingDialog.dismiss();
        } catch (Exception e) {
            // disposed progress is ok, then keep going
        }

        // go to board
        Intent intent = new Intent(activity, LeaderboardActivity.class);
        intent.putExtra("type", 1);
        activity.startActivity(intent);
        // Finishing removes the quiz screen, so back navigation from the leaderboard does not
        // return to it.
        activity.finish();
    }
}
