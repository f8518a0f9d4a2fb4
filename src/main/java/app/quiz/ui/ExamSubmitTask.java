package app.quiz.ui;

import app.util.AppUtils;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.cellar.data.QuestionLine;
import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.ExamQuizActivity;

/**
 * Uploads the exam answers behind a non-cancelable spinner, then starts the exam countdown.
 */
public class ExamSubmitTask extends AsyncTask<Void, Void, Void> {
	public final ExamQuizActivity activity;
	public final Context context;
	public final QuestionLine answers;
	
	public ExamSubmitTask(ExamQuizActivity activity, Context context, QuestionLine answers) {
		this.activity = activity;
		this.context = context;
		this.answers = answers;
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
		// A stored string, if present, is parsed and uploaded before the current answers.
		final String savedQuestion = AppUtils.readFailedQuestion(context);
		boolean savedSent = true;
		if (savedQuestion != null) {
			final QuestionLine question = QuestionLine.parse(savedQuestion);
			savedSent = activity.submissionHelper.uploadQuiz(question);
		}
		// saveFailedQuestion keeps the stored string while its upload fails; otherwise it takes the answers' string
		// form when the current upload fails.
		if (!activity.submissionHelper.uploadQuiz(answers) || !savedSent)
			AppUtils.saveFailedQuestion(context, savedSent ? answers.toString() : savedQuestion);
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
