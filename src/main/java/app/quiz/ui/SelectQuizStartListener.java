/*
 * Dialog button handler that starts the quiz through SelectQuizActivity.startQuiz;
 * SelectQuizLoadTask attaches it to the bonus dialog's OK button.
 */
package app.quiz.ui;

import android.content.DialogInterface;

import dcm.developer.sommelierquiz.activity.SelectQuizActivity;

public class SelectQuizStartListener implements DialogInterface.OnClickListener {
	public final SelectQuizActivity activity;
	public SelectQuizStartListener(SelectQuizActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		SelectQuizActivity.startQuiz(activity);
	}

}
