package app.quiz.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.UserDataActivity;

/**
 * Saves the chosen language only when it differs from the current one. languageChanged records
 * whether it did.
 */
public class UserDataLanguageListener implements DialogInterface.OnClickListener {

  private final UserDataActivity userDataActivity;
  public final String language;
  public final Context context;

  public UserDataLanguageListener(UserDataActivity userDataActivity, String language, Context context) {
    this.userDataActivity = userDataActivity;
    this.language = language;
    this.context = context;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {

    if ((userDataActivity.radioEnglish.isChecked()) && (!language.equals("en"))) {
      //English language
      userDataActivity.languageChanged = true;

      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
      editor.putString("Language", "en");
      editor.apply();

      userDataActivity.languageText.setText(R.string.english);

    } else if ((userDataActivity.radioItaliano.isChecked()) && (!language.equals("it"))) {
      //Italian language
      userDataActivity.languageChanged = true;

      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
      editor.putString("Language", "it");
      editor.apply();

      userDataActivity.languageText.setText(R.string.italiano);
    } else {
      // Choosing the current language again, or checking neither radio, resets languageChanged to
      // false.
      userDataActivity.languageChanged = false;
    }

  }

}
