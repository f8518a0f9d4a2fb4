/*
 * Closes the dialog held in the UserDataActivity dialog field when a dialog button is pressed,
 * ignoring the DialogInterface passed in.
 */
package app.quiz.ui;

import android.content.DialogInterface;

import dcm.developer.sommelierquiz.activity.UserDataActivity;

public class UserDataDismissListener implements DialogInterface.OnClickListener {
	public final UserDataActivity activity;
	
	public UserDataDismissListener(UserDataActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialog.dismiss();
	}
}
