package app.quiz.core.ui;

import android.content.DialogInterface;

import dcm.developer.sommelierquiz.activity.QuizActivity;

/**
 * Home button of the end-of-quiz dialog: finishes the quiz and opens the home screen.
 */
public class QuizHomeClickListener implements DialogInterface.OnClickListener {
    public final QuizActivity activity;

    public QuizHomeClickListener(QuizActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        QuizActivity.finishQuiz(activity, true);
    }
}
