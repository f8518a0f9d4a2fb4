/*
 * Dialog button handler that sends the owning quiz activity to the home screen, whatever button
 * was pressed.
 */
package app.quiz.ui;

import android.content.DialogInterface;

public class ParentCancelListener implements DialogInterface.OnClickListener {
    public final BaseQuizActivity owner;

    public ParentCancelListener(BaseQuizActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.exitToHomeScreen();
    }
}
