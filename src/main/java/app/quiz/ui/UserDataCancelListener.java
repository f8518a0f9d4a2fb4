/*
 * Dialog button handler that dismisses the dialog stored in UserDataActivity.dialog, not the
 * DialogInterface passed to onClick.
 */
package app.quiz.ui;

import android.content.DialogInterface;

import dcm.developer.sommelierquiz.activity.UserDataActivity;

public class UserDataCancelListener implements DialogInterface.OnClickListener {
	public final UserDataActivity activity;

	public UserDataCancelListener(final UserDataActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		activity.dialog.dismiss();
	}
}
