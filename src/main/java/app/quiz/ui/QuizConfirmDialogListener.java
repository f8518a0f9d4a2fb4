package app.quiz.ui;

import android.content.DialogInterface;

import dcm.developer.sommelierquiz.activity.QuizActivity;

public class QuizConfirmDialogListener implements DialogInterface.OnClickListener {

    private final QuizActivity activity;
    private final boolean showHome;

    public QuizConfirmDialogListener(QuizActivity activity, boolean showHome) {
        this.activity = activity;
        this.showHome = showHome;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // showHome ends the round; otherwise the question at questionIndex is reloaded, which
        // needs questionIndex within questions.
        if (this.showHome) {
            QuizActivity.showResults(this.activity);
        } else {
            this.activity.showQuestion(this.activity.questions.get(this.activity.questionIndex));
        }
    }

}
