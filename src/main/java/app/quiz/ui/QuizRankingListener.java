/*
 * Dialog button handler that starts a fresh LeaderboardSyncTask on each click, because an
 * AsyncTask instance can be executed only once.
 */
package app.quiz.ui;

import android.content.DialogInterface;

import dcm.developer.sommelierquiz.activity.QuizActivity;

public class QuizRankingListener implements DialogInterface.OnClickListener {
    public final QuizActivity activity;

    public QuizRankingListener(QuizActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Add the results to points
        new LeaderboardSyncTask(activity).execute();
    }
}
