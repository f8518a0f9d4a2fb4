/*
 * Dialog button handler that opens the study activity's report dialog after the warning, whatever
 * button was pressed.
 */
package app.quiz.ui;

import android.content.DialogInterface;

import dcm.developer.sommelierquiz.activity.StudyActivity;

public class StudyReportWarningListener implements DialogInterface.OnClickListener {
    public final StudyActivity activity;

    public StudyReportWarningListener(StudyActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showReportDialog();
    }
}
