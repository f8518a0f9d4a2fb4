/*
 * Dialog button handler that opens the quiz selection screen and finishes the current quiz,
 * whatever button was pressed, so back navigation does not return to the quiz.
 */
package app.quiz.ui;

import android.content.DialogInterface;
import android.content.Intent;

import dcm.developer.sommelierquiz.activity.QuizActivity;
import dcm.developer.sommelierquiz.activity.SelectQuizActivity;

public class QuizExitListener implements DialogInterface.OnClickListener {
    public final QuizActivity activity;

    public QuizExitListener(QuizActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, SelectQuizActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
