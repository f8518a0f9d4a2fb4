package app.quiz.ui;

import android.view.View;

import dcm.developer.sommelierquiz.activity.SelectQuizActivity;

/**
 * Any click on the attached view moves the level progress to 4.
 */
public final class SelectModeClickListener implements View.OnClickListener {
    public final SelectQuizActivity activity;

    public SelectModeClickListener(SelectQuizActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.setLevelProgress(4);
    }
}
