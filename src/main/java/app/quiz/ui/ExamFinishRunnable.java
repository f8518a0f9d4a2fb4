package app.quiz.ui;

import dcm.developer.sommelierquiz.activity.ExamQuizActivity;

/**
 * Wraps ExamQuizActivity.finishExam for the activity where a Runnable is required.
 */
public class ExamFinishRunnable implements Runnable {
	public final ExamQuizActivity activity;
	
	public ExamFinishRunnable(ExamQuizActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		ExamQuizActivity.finishExam(activity);
	}
}
