package app.quiz.ui;

import android.content.DialogInterface;

import dcm.developer.sommelierquiz.activity.SelectQuizActivity;

/**
 * Dialog button that asks SelectQuizActivity to retry loading.
 */
public class SelectQuizRetryListener implements DialogInterface.OnClickListener {
	public final SelectQuizActivity activity;
	
	public SelectQuizRetryListener(SelectQuizActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.prepareShare();
	}
}
