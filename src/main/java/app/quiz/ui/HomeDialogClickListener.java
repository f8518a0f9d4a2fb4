/*
 * Dialog button handler that starts the HomeActivity login flow through startLogin, whichever
 * button was pressed.
 */
package app.quiz.ui;

import android.content.DialogInterface;

import dcm.developer.sommelierquiz.activity.HomeActivity;

public class HomeDialogClickListener implements DialogInterface.OnClickListener {
	public final HomeActivity activity;
	
	public HomeDialogClickListener(final HomeActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startLogin();
	}
}
