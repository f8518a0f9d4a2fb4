/*
 * Saves the start screen picked in the user-data dialog as an int under the "StartActivity"
 * preference and updates the activity's label to match.
 */
package app.quiz.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dcm.developer.sommelierquiz.activity.UserDataActivity;

public class UserDataStartPageListener implements DialogInterface.OnClickListener {

  private final UserDataActivity userDataActivity;
  public final Context context;

  public UserDataStartPageListener(UserDataActivity userDataActivity, Context context) {
    this.userDataActivity = userDataActivity;
    this.context = context;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {

    // 0 is stored when no radio is checked; otherwise quiz is 1, cellar 2 and exam 3, with the
    // first checked in that order winning.
    int startPage = 0;

    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

    if (userDataActivity.radioQuiz.isChecked()) {
      startPage = 1;

    } else if (userDataActivity.radioCellar.isChecked()) {
      startPage = 2;

    } else if (userDataActivity.radioExam.isChecked()) {
      startPage = 3;
    }

    //set start page (exam - single quiz - cellar)
    editor.putInt("StartActivity", startPage);
    editor.apply();
    userDataActivity.updateStartActivityLabel(startPage);
  }

}
