/*
 * Click handler that closes the study activity's image dialog; the dialog must already exist on
 * the activity when a click arrives.
 */
package app.quiz.ui;

import android.view.View;

import dcm.developer.sommelierquiz.activity.StudyActivity;

public class StudyDismissListener implements View.OnClickListener {
    public final StudyActivity activity;
    public StudyDismissListener(StudyActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.imageDialog.dismiss();
    }
}
