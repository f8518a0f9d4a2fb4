package app.quiz.ui;

import app.util.AppUtils;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.cellar.data.QuestionLine;
import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.ExamQuizActivity;

/**
 * Sends the problem report behind a non-cancelable spinner, then starts the exam countdown.
 */
public class ExamReportSendTask extends AsyncTask<Void, Void, Void> {
	public final ExamQuizActivity activity;
	public final Context context;
	public final QuestionLine report;
	
	public ExamReportSendTask(ExamQuizActivity activity, Context context, QuestionLine report) {
		this.activity = activity;
		this.context = context;
		this.report = report;
	}
	@Override
	public void onPreExecute() {
		activity.loadingDialog = new ProgressDialog(context);
		activity.loadingDialog.setTitle(activity.getString(R.string.loading));
		activity.loadingDialog.setMessage(activity.getString(R.string.waiting));
		activity.loadingDialog.setIndeterminate(true);
		activity.loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		activity.loadingDialog.setCancelable(false);
		activity.loadingDialog.show();
	}
	@Override
	public Void doInBackground(Void... params) {
		// A stored string, if present, is parsed and uploaded before the current report.
		final String savedQuestion = AppUtils.readFailedQuestion(context);
		boolean savedSent = true;
		if (savedQuestion != null) {
			final QuestionLine question = QuestionLine.parse(savedQuestion);
			savedSent = activity.cloudStore.uploadQuiz(question);
		}
		// saveFailedQuestion keeps the stored string while its upload fails; otherwise it takes the report's string
		// form when the current upload fails.
		if (!activity.cloudStore.uploadQuiz(report) || !savedSent)
			AppUtils.saveFailedQuestion(context, savedSent ? report.toString() : savedQuestion);
		return null;
	}
	@Override
	public void onPostExecute(final Void result) {
		if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
			activity.loadingDialog.dismiss();
		}
		// Converts seconds to milliseconds, e.g. 90 gives 90000.
		activity.startCountdown(activity.remainingSeconds * 1000);
	}
}
