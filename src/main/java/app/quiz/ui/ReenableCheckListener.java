/*
 * Yes button of the difficult chapter dialog, which sets chapter4Switch checked. If the switch is
 * still checked, CompoundButton sees no change and calls no listener, so the dialog does not
 * reopen.
 */
package app.quiz.ui;

import android.content.DialogInterface;

import dcm.developer.sommelierquiz.activity.SelectQuizActivity;

public final class ReenableCheckListener implements DialogInterface.OnClickListener {
    public final SelectQuizActivity activity;

    public ReenableCheckListener(SelectQuizActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.chapter4Switch.setChecked(true);
    }
}
