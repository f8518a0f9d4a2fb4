/*
 * Finishes a passed exam in two steps. In the background it loads the quiz record into
 * StartActivity.quizData when none is cached, attaches the user record when post is missing, then
 * stores the exam level and pushes the record through cloudStore. On the UI thread it closes the
 * loading dialog and opens the end-of-exam dialog, whose button CertificateNameListener handles
 * with the same certificate text.
 */
package app.quiz.ui;

import android.os.AsyncTask;

import com.google.firebase.auth.FirebaseUser;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.ExamQuizActivity;
import dcm.developer.sommelierquiz.activity.StartActivity;

public class ExamResultTask extends AsyncTask<Void, Void, Void> {
	public final ExamQuizActivity activity;
	public final FirebaseUser userProfile;
	
	public ExamResultTask(ExamQuizActivity activity, FirebaseUser userProfile) {
		this.activity = activity;
		this.userProfile = userProfile;
	}
	@Override
	public Void doInBackground(Void... params) {
		if (StartActivity.quizData == null)
			StartActivity.quizData = activity.cloudStore.loadCloudRecord(userProfile);
		// The user record is fetched only after cloudStore reports done, and only when quizData
		// exists but has no post.
		if (activity.cloudStore.done && StartActivity.quizData != null && StartActivity.quizData.post == null) {
			//assign CloudRecord from user
			StartActivity.quizData.post = activity.cloudStore.loadUserRecord(null);
		}
		if (StartActivity.quizData != null && StartActivity.quizData.post != null) {
			// The level is set before updateExtra so the upload carries it. A result already saved
			// locally (resultsSaved) is not uploaded through uploadScore.
			StartActivity.quizData.post.level = activity.examLevel;
			activity.cloudStore.updateExtra(StartActivity.quizData.post);
			if (!activity.resultsSaved)
				activity.cloudStore.uploadScore(StartActivity.quizData.post);
		}
		return null;
	}
	@Override
	public void onPostExecute(Void result) {
		if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
			activity.loadingDialog.dismiss();
		}
		// For level 2 and correctCount 80, this gives the congratulation text and " 2.", then the
		// right-answers label and "80%", a blank line and the name prompt.
		final String certificateText = activity.getString(R.string.congratulations_pass_exam) + " " + activity.examLevel + ".\n" + activity.getString(R.string.right_answers) + " " + activity.correctCount + "%\n\n" + activity.getString(R.string.insert_name_for_certificate);
		CertificateNameListener listener = new CertificateNameListener(this, certificateText);
		activity.showEndOfExamDialog(certificateText, listener, true);
	}
}
