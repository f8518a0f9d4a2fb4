package app.quiz.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dcm.developer.sommelierquiz.activity.QuizActivity;

/**
 * Dialog button that turns off the share prompt by storing ShowShare as false, then leaves the
 * quiz like "No".
 */
public class ShareDismissListener implements DialogInterface.OnClickListener {
    public final QuizActivity activity;
    public final Context context;

    public ShareDismissListener(QuizActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences prefShr = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefShr.edit();
        editor.putBoolean("ShowShare", false);
        editor.apply();
        QuizActivity.finishQuiz(activity, false);
    }
}
