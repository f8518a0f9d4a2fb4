package app.quiz.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.StudyActivity;

import app.cellar.data.QuestionLine;

import app.util.AppUtils;

/**
 * Sends a question result off the UI thread while a spinner blocks the screen.
 */
public class StudyReportTask extends AsyncTask<Void, Void, Void> {
    public final StudyActivity activity;
    public final Context c;

    public final QuestionLine result;

    public StudyReportTask(StudyActivity activity, Context c, QuestionLine result) {
        this.activity = activity;
        this.c = c;
        this.result = result;
    }

    @Override
    public Void doInBackground(Void... nothing) {
        // first resend a previously stored question, if any
        String s = AppUtils.readFailedQuestion(this.c);
        boolean sent = true;
        if(s != null){
            QuestionLine qp = QuestionLine.parse(s);
            sent = activity.reporter.uploadQuiz(qp);
        }

        // A rejected question is stored so that a later run can send it again, as the block above
        // does; a stored question that was rejected again keeps its place.
        if(!activity.reporter.uploadQuiz(result) || !sent){
            AppUtils.saveFailedQuestion(c, sent ? result.toString() : s);
        }
        return null;
    }

    @Override
    public void onPreExecute(){
        activity.progressDialog = new ProgressDialog(c);
        activity.progressDialog.setTitle(activity.getString(R.string.loading));
        activity.progressDialog.setMessage(activity.getString(R.string.waiting));
        activity.progressDialog.setIndeterminate(true);
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the user cannot dismiss it while the background send runs.
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();
    }

    @Override
    public void onPostExecute(Void aVoid) {
        // Guarded so a dialog that was cleared or already closed is not dismissed again.
        if(activity.progressDialog != null && activity.progressDialog.isShowing()){
            activity.progressDialog.dismiss();
        }
    }
}
