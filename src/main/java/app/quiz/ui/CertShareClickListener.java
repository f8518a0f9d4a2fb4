/*
 * On click, calls the exam activity's checkStoragePermissionAndShare with true, and all further
 * work happens in that method.
 */
package app.quiz.ui;

import android.view.View;

import dcm.developer.sommelierquiz.activity.ExamActivity;

public final class CertShareClickListener implements View.OnClickListener {
    private final ExamActivity exam;

    public CertShareClickListener(ExamActivity exam) {
        this.exam = exam;
    }

    @Override
    public final void onClick(View v) {
        this.exam.checkStoragePermissionAndShare(true);
    }
}
