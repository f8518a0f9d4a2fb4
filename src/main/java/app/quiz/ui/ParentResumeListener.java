/*
 * Dialog button handler that calls the owning quiz activity's prepareShare, whatever button was
 * pressed.
 */
package app.quiz.ui;

import android.content.DialogInterface;

public class ParentResumeListener implements DialogInterface.OnClickListener {
    public final BaseQuizActivity owner;

    public ParentResumeListener(BaseQuizActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.prepareShare();
    }
}
