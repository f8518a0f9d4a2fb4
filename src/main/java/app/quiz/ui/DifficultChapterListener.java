/*
 * Guards turning on a chapter switch on the quiz selection screen. When the activity's start level
 * and selected level both differ from 1, switching on opens a warning dialog: its No button goes
 * to UncheckListener and its Yes button to ReenableCheckListener. At any other level the listener
 * turns chapter4Switch back off and shows the unavailable notice. Switching off does nothing in
 * either case.
 */
package app.quiz.ui;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.widget.CompoundButton;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.SelectQuizActivity;

public class DifficultChapterListener implements CompoundButton.OnCheckedChangeListener {

    public final SelectQuizActivity activity;

    public DifficultChapterListener(SelectQuizActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both the starting level and the selected level must differ from 1. Otherwise turning the
        // switch on turns it back off and shows a notice.
        if (activity.startLevel != 1 && activity.getSelectedLevel() != 1) {
            // Unchecking needs no confirmation, so only the checked state opens the dialog.
            if (isChecked) {
                SelectQuizActivity act = activity;
                Resources res = act.getResources();
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(act, R.style.AlertDialog);
                alertBuilder.setTitle(res.getString(R.string.difficult_question));
                alertBuilder.setMessage(res.getString(R.string.sure_to_select_this_chapter));
                alertBuilder.setNegativeButton(act.getString(R.string.no), new UncheckListener(act));
                alertBuilder.setPositiveButton(act.getString(R.string.yes), new ReenableCheckListener(act));
                alertBuilder.setIcon(R.drawable.ic_warning);
                alertBuilder.show();
            }
        } else if (isChecked) {
            // Unchecking here calls this listener again with isChecked false, which matches
            // neither action, so it does not loop.
            activity.chapter4Switch.setChecked(false);
            SelectQuizActivity.showFunctionUnavailable(activity);
        }
    }
}
