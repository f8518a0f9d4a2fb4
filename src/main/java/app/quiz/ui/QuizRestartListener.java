/*
 * Restarts the quiz after confirmation. An AsyncTask shows a blocking spinner and then, in the
 * background, records today's visit; when the user is logged in and startup data exists, a cloud
 * check runs first. It then dismisses the spinner and launches a fresh QuizActivity with the same
 * chapter filter, login flag and start level before finishing this one.
 */
package app.quiz.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import app.cloud.PostHolder;
import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.QuizActivity;
import dcm.developer.sommelierquiz.activity.StartActivity;

public class QuizRestartListener implements DialogInterface.OnClickListener {
    public final QuizActivity activity;

    public QuizRestartListener(QuizActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AsyncTask task = new AsyncTask<Void, Void, Void>() {

            @Override
            public void onPreExecute() {
                QuizActivity activity = QuizRestartListener.this.activity;
                // resultsShown is cleared before the background step starts.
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
                QuizActivity act = QuizRestartListener.this.activity;
                // The cloud check needs both a logged user and loaded quiz data. recordDay below
                // runs in every case.
                if (act.loggedIn) {
                    // quizData is the static startup result that StartupLoadTask fills; it can be
                    // null, and then the check is skipped.
                    PostHolder quizData = StartActivity.quizData;
                    if (quizData != null) {
                        act.visitTracker.checkPermission(quizData.data, act.todayDate, true);
                    }
                }
                // Both calls use the activity's todayDate, so the check and the recorded day refer
                // to the same date.
                act.visitTracker.recordDay(act.todayDate);
                return null;
            }

            @Override
            public void onPostExecute(Void param) {
                // Dismiss errors are swallowed so the restart still happens.
                try {
                    ProgressDialog pd = QuizRestartListener.this.activity.loadingDialog;
                    if (pd != null && pd.isShowing()) {
                        QuizRestartListener.this.activity.loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                Intent intent = new Intent(QuizRestartListener.this.activity, QuizActivity.class);
                // The new instance gets the current chapter filter, login flag and start level
                // under these keys, so it repeats the same quiz setup; loggedIn may already have
                // been cleared by QuizCancelListener.
                intent.putExtra("array_chapter", QuizRestartListener.this.activity.chapterFilter);
                intent.putExtra("user_logged", QuizRestartListener.this.activity.loggedIn);
                intent.putExtra("level", QuizRestartListener.this.activity.startLevel);
                QuizRestartListener.this.activity.startActivity(intent);
                // Finishing replaces the old quiz screen instead of stacking a second one.
                QuizRestartListener.this.activity.finish();
            }
        };

        task.execute(new Void[0]);
    }
}
