/*
 * Click handler that sets the selection screen's level progress to 4, whichever view was clicked.
 */
package app.quiz.ui;

import android.view.View;

import dcm.developer.sommelierquiz.activity.SelectQuizActivity;

public final class Level4ClickListener implements View.OnClickListener {
    public final SelectQuizActivity activity;

    public Level4ClickListener(SelectQuizActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.setLevelProgress(4);
    }
}
