package app.quiz.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.firebase.auth.FirebaseAuth;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.LeaderboardActivity;
import dcm.developer.sommelierquiz.activity.QuizActivity;

/**
 * Adds locally stored points to the cloud record, then opens the leaderboard whether or not the
 * upload happened.
 */
public class LeaderboardSyncTask extends AsyncTask<Void, Void, Void> {
    public final QuizActivity activity;

    public LeaderboardSyncTask(QuizActivity activity) {
        this.activity = activity;
    }

    @Override
    public Void doInBackground(Void... p1) {
        activity.pointsStore.loadPoints();
        int points = activity.pointsStore.points;
        // Zero or negative points skip the sync entirely.
        if (points > 0 ) {
            // save it to the user record
            if (activity.firebaseUser == null)
                activity.firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            // Without uploadEnabled or uploadRequested, the points stay stored locally.
            if (activity.uploadEnabled || activity.uploadRequested) {
                if (activity.firebaseUser != null) {
                    activity.userRecord = activity.recordStore.loadRecord(activity.firebaseUser);
                    if (activity.userRecord != null) {
                        activity.userRecord.addScore(points);
                        // The local store is reset only after a successful upload, so a failed
                        // upload keeps the points for a later attempt.
                        if (activity.recordStore.uploadPostRecord(activity.userRecord))
                            // reset the shared prefs
                            activity.pointsStore.reset(activity.userRecord.score);
                    }
                }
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

        // go to board
        Intent intent = new Intent(activity, LeaderboardActivity.class);
        intent.putExtra("type", 1);
        activity.startActivity(intent);
        // Finishing means back does not return to the quiz.
        activity.finish();
    }
}
