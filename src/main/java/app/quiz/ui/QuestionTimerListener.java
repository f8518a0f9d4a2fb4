/*
 * Saves the per-question answer time chosen in the UserDataActivity timer dialog to the
 * "QuestionTimer" preference and shows it in the activity's timer text.
 */
package app.quiz.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dcm.developer.sommelierquiz.activity.UserDataActivity;

public class QuestionTimerListener implements DialogInterface.OnClickListener {
	public final UserDataActivity activity;
	public final Context context;
	
	public QuestionTimerListener(final UserDataActivity activity, final Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// The highest checked index among the first ten buttons wins and is stored plus one. If
		// index 4 is checked, 5 is saved and "5s" is shown; with none checked, the start value 1
		// becomes 2.
		int answerTimer = 1;
		for (int i = 0; i < 10; i++) {
			if (activity.timerButtons[i].isChecked())
				answerTimer = i;
		}
		answerTimer++;
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt("QuestionTimer", answerTimer);
		editor.apply();
		activity.timerText.setText(answerTimer + "s");
	}
}
