/*
 * Dialog handler that returns to HomeActivity and finishes the user-data screen. Unless it was
 * opened from settings, it turns the activity's bonus and language result flags into boolean
 * extras for the home screen.
 */
package app.quiz.ui;

import android.content.DialogInterface;
import android.content.Intent;

import dcm.developer.sommelierquiz.activity.HomeActivity;
import dcm.developer.sommelierquiz.activity.UserDataActivity;

public class UserDataDialogListener implements DialogInterface.OnClickListener {

    private final UserDataActivity activity;
    private final boolean fromSettings;

    public UserDataDialogListener(UserDataActivity activity, boolean fromSettings) {
        this.activity = activity;
        this.fromSettings = fromSettings;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent myIntent = new Intent(this.activity, HomeActivity.class);
        // When opened from settings, no extras are added and HomeActivity gets a plain intent.
        if (!this.fromSettings) {
            // E.g. bonusApplied true with bonusCodeValid true gives only bonusApply, and
            // bonusCodeValid false adds wrongCode.
            if (this.activity.bonusApplied)
                myIntent.putExtra("bonusApply", true);
            if (this.activity.languageChanged)
                myIntent.putExtra("isChangeLanguage", true);
            // This extra is set when bonusCodeValid is false, unlike the others.
            if (!this.activity.bonusCodeValid)
                myIntent.putExtra("wrongCode", true);
            if (this.activity.bonusAlreadyUsed)
                myIntent.putExtra("bonusAlready", true);
            if (this.activity.bonusApplied)
                myIntent.putExtra("bonusApply", true);
        }
        this.activity.startActivity(myIntent);
        this.activity.finish();
    }

}
