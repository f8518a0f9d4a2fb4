/*
 * Dialog button handler that turns the chapter 4 switch of SelectQuizActivity off, whichever
 * button it is attached to.
 */
package app.quiz.ui;

import android.content.DialogInterface;

import dcm.developer.sommelierquiz.activity.SelectQuizActivity;

public final class UncheckListener implements DialogInterface.OnClickListener {
	public final SelectQuizActivity activity;
	
	public UncheckListener(SelectQuizActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.chapter4Switch.setChecked(false);
	}
}
