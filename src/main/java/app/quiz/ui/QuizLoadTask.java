package app.quiz.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.firebase.auth.FirebaseAuth;

import app.statistics.PointsStore;
import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.QuizActivity;
import dcm.developer.sommelierquiz.activity.SelectQuizActivity;

/**
 * Merges stored points into the fetched friend's score behind a blocking spinner, then opens
 * SelectQuizActivity with viewShare set.
 */
public class QuizLoadTask extends AsyncTask<Void, Void, Void> {

    private final QuizActivity activity;

    public QuizLoadTask(QuizActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.progressDialog.setTitle(activity.getString(R.string.loading));
        activity.progressDialog.setMessage(activity.getString(R.string.waiting));
        activity.progressDialog.setIndeterminate(true);
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        PointsStore storage = activity.pointsStore;
        // Reloaded first, so the stored total is what gets merged.
        storage.loadPoints();
        int points = storage.points;
        // Zero or negative points skip the whole cloud round trip.
        if (points > 0) {
            if (activity.userProfile == null)
                activity.userProfile = FirebaseAuth.getInstance().getCurrentUser();
            if (activity.syncEnabled || activity.shareEnabled) {
                if (activity.userProfile != null) {
                    activity.currentFriend = activity.cloudStore.loadRecord(activity.userProfile);
                    if (activity.currentFriend != null) {
                        activity.currentFriend.addScore(points);
                        boolean success = activity.cloudStore.uploadPostRecord(activity.currentFriend);
                        // Local points become the merged cloud score only after a successful save;
                        // on failure they are kept as they were.
                        if (success)
                            activity.pointsStore.reset(activity.currentFriend.score);
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // A failing dismiss is swallowed so navigation still runs.
        try {
            if (activity.progressDialog != null && activity.progressDialog.isShowing())
                activity.progressDialog.dismiss();
        } catch (Exception ignored) {
        }

        Intent myIntent = new Intent(activity, SelectQuizActivity.class);
        myIntent.putExtra("viewShare", true);
        activity.startActivity(myIntent);
        activity.finish();

    }
}
