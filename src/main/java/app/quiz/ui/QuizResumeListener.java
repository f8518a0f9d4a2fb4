package app.quiz.ui;

import android.content.DialogInterface;

import dcm.developer.sommelierquiz.activity.QuizActivity;

/**
 * Dialog button handler that restarts the countdown with the seconds left, whatever button was
 * pressed.
 */
public class QuizResumeListener implements DialogInterface.OnClickListener {
    public final QuizActivity activity;

    public QuizResumeListener(QuizActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startCountDown(activity.secondsLeft * 1000);
    }
}
