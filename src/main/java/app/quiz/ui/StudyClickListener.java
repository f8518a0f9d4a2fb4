package app.quiz.ui;

import android.view.View;

import dcm.developer.sommelierquiz.activity.StudyActivity;

/**
 * Forwards any click on the attached view to the study screen's problem report dialog.
 */
public final class StudyClickListener implements View.OnClickListener {
    public final StudyActivity activity;

    public StudyClickListener(StudyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.showReportDialog();
    }
}
