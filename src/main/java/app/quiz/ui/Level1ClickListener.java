/*
 * View click handler that sets the level progress of SelectQuizActivity to level 1.
 */
package app.quiz.ui;

import android.view.View;

import dcm.developer.sommelierquiz.activity.SelectQuizActivity;

public final class Level1ClickListener implements View.OnClickListener {
	public final SelectQuizActivity activity;
	
	public Level1ClickListener(SelectQuizActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(View v) {
		activity.setLevelProgress(1);
	}
}
