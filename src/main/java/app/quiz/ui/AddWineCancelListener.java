/*
 * Clears the activity's pending wine record when the dialog button is pressed, dropping the entry
 * the dialog was about.
 */
package app.quiz.ui;

import android.content.DialogInterface;

import dcm.developer.sommelierquiz.activity.AddWineActivity;

public class AddWineCancelListener implements DialogInterface.OnClickListener {
    public final AddWineActivity activity;
    public AddWineCancelListener(AddWineActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.wineRecord = null;
    }
}
