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
        // Retry loads the quiz the same way as start, with a fresh task each time.
        new QuizLoadTask(activity).execute();
    }
}
