package app.quiz.ui;

import android.content.DialogInterface;

import dcm.developer.sommelierquiz.activity.ExamQuizActivity;

/**
 * Dialog button that runs the exam's end step (finishExam), as ExamFinishRunnable does. Nothing
 * creates it.
 */
public class ExamFinishListener implements DialogInterface.OnClickListener {
	final public ExamQuizActivity activity;
	
	public ExamFinishListener(ExamQuizActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		ExamQuizActivity.finishExam(activity);
	}
}
