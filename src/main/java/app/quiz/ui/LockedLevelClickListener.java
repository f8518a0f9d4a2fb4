/*
 * Holds no state beyond the activity reference, so one instance can serve several views; the
 * dialog's content is built by showLevelLockedDialog.
 */
package app.quiz.ui;

import android.view.View;

import dcm.developer.sommelierquiz.activity.SelectQuizActivity;

/**
 * View click handler that shows the level-locked dialog.
 */
public final class LockedLevelClickListener implements View.OnClickListener {
	public final SelectQuizActivity activity;
	
	public LockedLevelClickListener(SelectQuizActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(View v) {
		activity.showLevelLockedDialog();
	}
}
