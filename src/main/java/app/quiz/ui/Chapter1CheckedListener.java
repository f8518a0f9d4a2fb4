/*
 * Keeps chapter 1 selected in SelectQuizActivity while level 1 is the start or selected level, and
 * shows the unavailable notice when a change is refused. The listener reads and writes the
 * activity's public fields directly, so chapter1Switch and levelSeekBar must be set before a
 * change can fire.
 */
package app.quiz.ui;

import android.graphics.Rect;
import android.widget.CompoundButton;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.SelectQuizActivity;

public class Chapter1CheckedListener implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Public and final, so the activity reached here stays the same for the listener's whole life.
	 */
	public final SelectQuizActivity activity;
	
	public Chapter1CheckedListener(final SelectQuizActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// While level 1 is the start or selected level, chapter 1 is forced back on and the
		// unavailable notice is shown.
		if (activity.startLevel == 1 || activity.getSelectedLevel() == 1) {
			activity.chapter1Switch.setChecked(true);
			SelectQuizActivity.showFunctionUnavailable(activity);
		}
		final Rect globalRectangle = new Rect();
		activity.levelSeekBar.getGlobalVisibleRect(globalRectangle);
		activity.findViewById(R.id.level1_layout).getGlobalVisibleRect(globalRectangle);
		activity.findViewById(R.id.level2_layout).getGlobalVisibleRect(globalRectangle);
		activity.findViewById(R.id.level3_layout).getGlobalVisibleRect(globalRectangle);
		activity.findViewById(R.id.level4_layout).getGlobalVisibleRect(globalRectangle);
	}
}
