/*
 * Dialog button handler that restarts the QuizActivity countdown from secondsLeft in milliseconds,
 * so 12 seconds left restarts it at 12000.
 */
package app.quiz.ui;

import android.content.DialogInterface;

import dcm.developer.sommelierquiz.activity.QuizActivity;

public final class QuizTimerListener implements DialogInterface.OnClickListener {
	public final QuizActivity activity;
	
	public QuizTimerListener(QuizActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.startCountDown(activity.secondsLeft * 1000);
	}
}
