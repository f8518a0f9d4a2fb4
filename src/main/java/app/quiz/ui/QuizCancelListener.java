/*
 * Dialog button that marks the quiz screen as not logged in. If the restart flow then runs on that
 * screen, it skips the cloud check and passes false as user_logged.
 */
package app.quiz.ui;

import android.content.DialogInterface;

import dcm.developer.sommelierquiz.activity.QuizActivity;

public class QuizCancelListener implements DialogInterface.OnClickListener {
    public final QuizActivity activity;

    public QuizCancelListener(QuizActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.loggedIn = false;
    }
}
