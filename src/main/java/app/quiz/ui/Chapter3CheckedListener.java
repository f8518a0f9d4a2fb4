/*
 * Reacts to any change of the chapter 3 switch: while the start level or the selected level is 1,
 * the switch is forced back on and the function-unavailable notice is shown.
 */
package app.quiz.ui;

import android.widget.CompoundButton;

import dcm.developer.sommelierquiz.activity.SelectQuizActivity;

public class Chapter3CheckedListener implements CompoundButton.OnCheckedChangeListener {
	public final SelectQuizActivity activity;
	
	public Chapter3CheckedListener(final SelectQuizActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (activity.startLevel == 1 || activity.getSelectedLevel() == 1) {
			activity.chapter3Switch.setChecked(true);
			SelectQuizActivity.showFunctionUnavailable(activity);
		}
	}
}
