/*
 * Uploads the question line just answered while the quiz timer is stopped behind a spinner. It
 * first retries one earlier line that was saved on disk after a failed upload. doInBackground
 * sends the stored line, then the current one, and writes one line back when either upload fails.
 * onPostExecute closes the spinner and restarts the countdown from secondsLeft.
 */
package app.quiz.ui;

import app.util.AppUtils;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.cellar.data.QuestionLine;
import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.QuizActivity;

public class QuizSaveTask extends AsyncTask<Void, Void, Void> {

    private final QuizActivity activity;
    private final Context context;
    private final QuestionLine quizData;

    public QuizSaveTask(QuizActivity activity, Context context, QuestionLine ql) {
        this.activity = activity;
        this.context = context;
        this.quizData = ql;
    }

    @Override
    protected void onPreExecute() {
        // Timer and sound stop before the upload, so the time left does not run down during the
        // network calls.
        this.activity.stopTimerAndSound();
        this.activity.loadingDialog.setTitle(this.activity.getString(R.string.loading));
        activity.loadingDialog.setMessage(activity.getString(R.string.waiting));
        activity.loadingDialog.setIndeterminate(true);
        activity.loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        activity.loadingDialog.setCancelable(false);
        activity.loadingDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Null means no earlier line is waiting, and earlierOk stays true so only the current
        // upload decides whether anything is saved.
        String line = AppUtils.readFailedQuestion(this.context);
        boolean earlierOk = true;
        if (line != null) {
            QuestionLine q = QuestionLine.parse(line);
            earlierOk = this.activity.cloudStore.uploadQuiz(q);
        }
        // saveFailedQuestion keeps the earlier line while its save fails; otherwise it takes this save's data
        // when this save fails.
        boolean ok = this.activity.cloudStore.uploadQuiz(this.quizData);
        if (!ok || !earlierOk) {
            AppUtils.saveFailedQuestion(context, earlierOk ? this.quizData.toString() : line);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        try {
            if (this.activity.loadingDialog != null && this.activity.loadingDialog.isShowing())
                this.activity.loadingDialog.dismiss();
        } catch (Exception ignored) {
        }
        // secondsLeft is scaled by 1000, e.g. 5 gives 5000.
        this.activity.startCountDown(this.activity.secondsLeft * 1000);
    }
}
