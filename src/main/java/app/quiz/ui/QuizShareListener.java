/*
 * Starts a share task for the quiz activity on each button press, building a new task each time
 * because an AsyncTask instance can run only once.
 */
package app.quiz.ui;

import android.content.DialogInterface;

import dcm.developer.sommelierquiz.activity.QuizActivity;

public class QuizShareListener implements DialogInterface.OnClickListener {
    public final QuizActivity activity;
    public QuizShareListener(QuizActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(final DialogInterface dialog, int which) {
        new QuizShareTask(activity).execute();
    }
}
