package app.quiz.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import app.cloud.PostHolder;
import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.QuizActivity;
import dcm.developer.sommelierquiz.activity.StartActivity;

/**
 * Restart confirmation. It records the finished question set off the UI thread, then relaunches
 * the quiz with the same chapters, login flag and level.
 */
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
                // busy is cleared before the background step starts.
                activity.busy = false;
                activity.progressDialog.setTitle(activity.getString(R.string.loading));
                activity.progressDialog.setMessage(activity.getString(R.string.waiting));
                activity.progressDialog.setIndeterminate(true);
                activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                activity.progressDialog.setCancelable(false);
                activity.progressDialog.show();
            }

            @Override
            public Void doInBackground(Void... arg0) {
                QuizActivity act = QuizRestartListener.this.activity;
                // Cloud sync needs both a logged user and loaded quiz data. recordFinish below
                // runs in every case.
                if (act.userLogged) {
                    PostHolder quizData = StartActivity.quizData;
                    if (quizData != null) {
                        act.statsStore.sync(quizData.data, act.questionSet, true);
                    }
                }
                act.statsStore.recordFinish(act.questionSet);
                return null;
            }

            @Override
            public void onPostExecute(Void param) {
                // A dismiss failure is ignored so the relaunch still happens.
                try {
                    ProgressDialog pd = QuizRestartListener.this.activity.progressDialog;
                    if (pd != null && pd.isShowing()) {
                        QuizRestartListener.this.activity.progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                Intent intent = new Intent(QuizRestartListener.this.activity, QuizActivity.class);
                // These extra keys must match the ones QuizActivity reads on start.
                intent.putExtra("array_chapter", QuizRestartListener.this.activity.chapters);
                intent.putExtra("user_logged", QuizRestartListener.this.activity.userLogged);
                intent.putExtra("level", QuizRestartListener.this.activity.level);
                QuizRestartListener.this.activity.startActivity(intent);
                // Finishing after starting the new instance leaves a single quiz screen on the
                // back stack.
                QuizRestartListener.this.activity.finish();
            }
        };

        task.execute(new Void[0]);
    }
}
