package app.quiz.ui;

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
        // The timer stops before saving and restarts in onPostExecute, so it is not running while
        // the dialog blocks input.
        this.activity.timerRunning = false;
        this.activity.progressDialog.setTitle(this.activity.getString(R.string.loading));
        activity.progressDialog.setMessage(activity.getString(R.string.waiting));
        activity.progressDialog.setIndeterminate(true);
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        String line = d.f.a.c.a.p0(this.context);
        // A null line skips the parse and the extra save.
        if (line != null) {
            QuestionLine q = QuestionLine.parse(line);
            this.activity.cloudStore.uploadQuiz(q);
        }
        // Only this save's result decides whether F1 is called; the earlier save's result is
        // ignored.
        boolean ok = this.activity.cloudStore.uploadQuiz(this.quizData);
        if (!ok) {
            d.f.a.c.a.F1(context, this.quizData.toString());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        try {
            if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing())
                this.activity.progressDialog.dismiss();
        } catch (Exception ignored) {
        }
        // delaySeconds is scaled by 1000, e.g. 5 gives 5000.
        this.activity.startTimer(this.activity.delaySeconds * 1000);
    }
}
