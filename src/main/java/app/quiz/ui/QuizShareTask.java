/*
 * Syncs the locally stored points into the user's cloud record behind a spinner, then opens
 * SelectQuizActivity with viewShare set and finishes the quiz. Nothing is uploaded when points are
 * zero or less, when neither loggedIn nor atFirstLevel holds, or when no Firebase user is signed
 * in. After a successful upload, levelStore.reset receives the new total score.
 */
package app.quiz.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.firebase.auth.FirebaseAuth;

import app.statistics.PointsStore;
import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.QuizActivity;
import dcm.developer.sommelierquiz.activity.SelectQuizActivity;

public class QuizShareTask extends AsyncTask<Void, Void, Void> {

    private final QuizActivity activity;

    public QuizShareTask(QuizActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.loadingDialog.setTitle(activity.getString(R.string.loading));
        activity.loadingDialog.setMessage(activity.getString(R.string.waiting));
        activity.loadingDialog.setIndeterminate(true);
        activity.loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        activity.loadingDialog.setCancelable(false);
        activity.loadingDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        PointsStore storage = activity.levelStore;
        storage.loadPoints();
        int points = storage.points;
        if (points > 0) {
            // currentUser is looked up only when points are positive, so it can stay null after a
            // run with no points.
            if (activity.currentUser == null)
                activity.currentUser = FirebaseAuth.getInstance().getCurrentUser();
            if (activity.loggedIn || activity.atFirstLevel) {
                if (activity.currentUser != null) {
                    // A null record skips the upload. The record is never copied to
                    // StartActivity.quizData.post here, so that cache keeps its earlier score.
                    activity.userRecord = activity.cloudStore.loadRecord(activity.currentUser);
                    if (activity.userRecord != null) {
                        activity.userRecord.addScore(points);
                        boolean success = activity.cloudStore.uploadScore(activity.userRecord);
                        if (success)
                            activity.levelStore.reset(activity.userRecord.score);
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        try {
            if (activity.loadingDialog != null && activity.loadingDialog.isShowing())
                activity.loadingDialog.dismiss();
        } catch (Exception ignored) {
        }

        Intent myIntent = new Intent(activity, SelectQuizActivity.class);
        // The viewShare extra is the only data passed to the next screen.
        myIntent.putExtra("viewShare", true);
        activity.startActivity(myIntent);
        activity.finish();

    }
}
