package app.quiz.ui;

import android.content.DialogInterface;

import dcm.developer.sommelierquiz.activity.ExamQuizActivity;

/**
 * Dialog button that starts the exam on the given ExamQuizActivity.
 */
public class ExamStartListener implements DialogInterface.OnClickListener {
	final public ExamQuizActivity activity;
	
	public ExamStartListener(ExamQuizActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startExam();
	}
}
