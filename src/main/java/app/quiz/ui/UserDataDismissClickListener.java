/*
 * Dismisses the activity's own dialog field, not the DialogInterface passed in, so that field must
 * be set before the click.
 */
package app.quiz.ui;

import android.content.DialogInterface;

import dcm.developer.sommelierquiz.activity.UserDataActivity;

public class UserDataDismissClickListener implements DialogInterface.OnClickListener {

  private final UserDataActivity userDataActivity;

  public UserDataDismissClickListener(UserDataActivity userDataActivity) {
    this.userDataActivity = userDataActivity;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
    userDataActivity.dialog.dismiss();
  }

}
