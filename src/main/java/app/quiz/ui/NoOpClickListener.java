/*
 * Shared single-instance dialog button listener; its click only reads a static value of the study
 * screen and changes no state.
 */
package app.quiz.ui;

import android.content.DialogInterface;

import dcm.developer.sommelierquiz.activity.StudyActivity;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int unused = StudyActivity.defaultIndex;
    }
}
