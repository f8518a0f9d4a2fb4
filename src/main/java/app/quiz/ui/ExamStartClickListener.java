/*
 * Passes every click to the exam activity's startExam method, whichever view was clicked.
 */
package app.quiz.ui;

import android.view.View;

import dcm.developer.sommelierquiz.activity.ExamActivity;

public final class ExamStartClickListener implements View.OnClickListener {

    private final ExamActivity exam;

    public ExamStartClickListener(ExamActivity exam) {
        this.exam = exam;
    }

    @Override
    public final void onClick(View v) {
        this.exam.startExam();
    }

}
