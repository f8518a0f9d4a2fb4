/*
 * Handles confirming that the user wants to leave a quiz. An AsyncTask shows a blocking spinner on
 * the UI thread, then in the background adds the locally stored points to the user's cloud record
 * and uploads it. Finally it dismisses the spinner, opens the quiz selection screen and finishes
 * this one. Every step reads and writes fields of the same QuizActivity (resultsShown, userRecord,
 * levelStore, loadingDialog), and AsyncTask runs onPreExecute before doInBackground.
 */
package app.quiz.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.firebase.auth.FirebaseUser;

import app.cloud.Friend;
import app.statistics.PointsStore;
import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.QuizActivity;
import dcm.developer.sommelierquiz.activity.SelectQuizActivity;

public class QuizExitConfirmListener implements DialogInterface.OnClickListener {
    public final QuizActivity activity;

    public QuizExitConfirmListener(QuizActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AsyncTask task = new AsyncTask<Void, Void, Void>() {

            @Override
            public void onPreExecute() {
                QuizActivity activity = QuizExitConfirmListener.this.activity;
                // resultsShown is cleared on the UI thread before doInBackground runs, so the upload
                // branch sees false unless something sets it in between.
                activity.resultsShown = false;
                activity.loadingDialog.setTitle(activity.getString(R.string.loading));
                activity.loadingDialog.setMessage(activity.getString(R.string.waiting));
                activity.loadingDialog.setIndeterminate(true);
                activity.loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                activity.loadingDialog.setCancelable(false);
                activity.loadingDialog.show();
            }

            @Override
            public Void doInBackground(Void... arg0) {
                QuizActivity act = QuizExitConfirmListener.this.activity;
                // Logged in or at the first level is enough to enter, but a current user is still
                // required below.
                if (act.loggedIn || act.atFirstLevel) {
                    FirebaseUser user = act.currentUser;
                    if (user != null && !act.resultsShown) {
                        // userRecord is replaced by a fresh loadRecord result before any points
                        // are added; a null result skips the upload.
                        act.userRecord = act.cloudStore.loadRecord(user);
                        PointsStore pointsStore = activity.levelStore;
                        // Points are loaded first, and the upload happens only with a record and
                        // more than 0 points; with 0 local points no network call is made.
                        pointsStore.loadPoints();
                        int points = pointsStore.points;
                        Friend friend = activity.userRecord;
                        if (friend != null && points > 0) {
                            friend.addScore(points);
                            if (act.cloudStore.uploadScore(act.userRecord)) {
                                // The local store is reset with the uploaded total only after
                                // uploadScore reports success; on failure the reset is skipped and
                                // the store keeps the points it loaded.
                                act.levelStore.reset(act.userRecord.score);
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void param) {
                // Any exception from checking or dismissing the spinner is swallowed so the
                // navigation below still runs.
                try {
                    ProgressDialog pd = QuizExitConfirmListener.this.activity.loadingDialog;
                    if (pd != null && pd.isShowing()) {
                        QuizExitConfirmListener.this.activity.loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                Intent intent = new Intent(QuizExitConfirmListener.this.activity, SelectQuizActivity.class);
                QuizExitConfirmListener.this.activity.startActivity(intent);
                // Finishing removes the quiz screen, so Back from the selection screen does not
                // return to it.
                QuizExitConfirmListener.this.activity.finish();
            }
        };

        // Called from the dialog click on the UI thread, where onPreExecute runs at once and the
        // background step follows.
        task.execute(new Void[0]);
    }
}
