package app.quiz.ui;

import android.content.DialogInterface;

import dcm.developer.sommelierquiz.activity.QuizActivity;

public class LevelUpDialogListener implements DialogInterface.OnClickListener {

    private final QuizActivity activity;
    private final boolean finished;

    public LevelUpDialogListener(QuizActivity activity, boolean finished) {
        this.activity = activity;
        this.finished = finished;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // finished shows the results; otherwise the question at questionIndex is reloaded, which
        // needs questionIndex within questions.
        if (this.finished) {
            QuizActivity.showResults(this.activity);
        } else {
            this.activity.showQuestion(this.activity.questions.get(this.activity.questionIndex));
        }
    }

}
