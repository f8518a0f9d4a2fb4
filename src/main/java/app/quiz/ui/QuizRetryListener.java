package app.quiz.ui;

import android.content.DialogInterface;

import dcm.developer.sommelierquiz.activity.QuizActivity;

public class QuizRetryListener implements DialogInterface.OnClickListener {
    public final QuizActivity activity;
    public QuizRetryListener(QuizActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // Runs the share task the same way as QuizShareListener, with a fresh task each time.
        new QuizShareTask(activity).execute();
    }
}
