package app.quiz.ui;

import android.view.View;

import dcm.developer.sommelierquiz.activity.ExamActivity;

public final class ExamRestartClickListener implements View.OnClickListener {

    private final ExamActivity exam;

    public ExamRestartClickListener(ExamActivity exam) {
        this.exam = exam;
    }

    @Override
    public final void onClick(View v) {
        // The clicked view is ignored; every click starts the exam again.
        this.exam.startExam();
    }

}
