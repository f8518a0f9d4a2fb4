package app.quiz.ui;

import android.view.View;

import dcm.developer.sommelierquiz.activity.QuizActivity;

/**
 * View click handler that asks QuizActivity to show its problem report dialog.
 */
public final class QuizClickListener implements View.OnClickListener {
	public final QuizActivity activity;
	
	public QuizClickListener(QuizActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(View v) {
		activity.showReportDialog();
	}
}
