package app.quiz.core.ui;

import android.content.DialogInterface;

import dcm.developer.sommelierquiz.activity.ExamQuizActivity;

/**
 * OK of the "enter info" warning: reopens the report dialog so the report can be completed.
 */
public class ExamReportWarningListener implements DialogInterface.OnClickListener {
    public final ExamQuizActivity activity;

    public ExamReportWarningListener(ExamQuizActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showReportDialog();
    }
}
