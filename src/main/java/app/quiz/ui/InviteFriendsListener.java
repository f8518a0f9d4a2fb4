package app.quiz.ui;

import android.content.DialogInterface;

import dcm.developer.sommelierquiz.activity.SelectQuizActivity;

/**
 * Dialog button that shares the app link to invite friends (prepareShare).
 */
public class InviteFriendsListener implements DialogInterface.OnClickListener {
	public final SelectQuizActivity activity;
	
	public InviteFriendsListener(SelectQuizActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.prepareShare();
	}
}
