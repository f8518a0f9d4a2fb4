/*
 * Handles the login-required dialog's negative button: it turns off the not-logged prompt and
 * starts loading the quiz.
 */
package dcm.developer.sommelierquiz.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * "No" (negative) button of the login-required dialog. It continues without signing in and remembers that
 * choice.
 */
public class NotLoggedDialogListener implements DialogInterface.OnClickListener {
    public final StartClickListener startClickListener;

    public NotLoggedDialogListener(StartClickListener startClickListener) {
        this.startClickListener = startClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // StartClickListener reads "notLoggedQuiz" with a default of true, so storing false stops
        // the dialog from appearing on later start clicks.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(startClickListener.context).edit();
        editor.putBoolean("notLoggedQuiz", false);
        editor.apply();
        // Uses the currentUser that StartClickListener set just before showing the dialog.
        SelectQuizActivity.startLoadTask(startClickListener.activity, startClickListener.context, startClickListener.activity.currentUser);
    }
}
