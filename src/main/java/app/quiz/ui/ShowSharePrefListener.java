/*
 * Dialog button handler that stores false under "ShowShare" in the default shared preferences and
 * then runs the parent's prepareShare. apply writes to disk in the background, but the new value
 * is already visible in memory when prepareShare runs.
 */
package app.quiz.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ShowSharePrefListener implements DialogInterface.OnClickListener {
    public final BaseQuizActivity parent;
    public final Context context;

    public ShowSharePrefListener(BaseQuizActivity parent, Context context)
    {
        this.parent = parent;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("ShowShare", false);
        editor.apply();
        parent.prepareShare();
    }
}
