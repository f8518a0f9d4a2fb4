/*
 * Dialog button that starts the intent given at construction and then finishes the selection
 * screen, so Back from the new screen does not return to it. StudyLoadTask uses it to confirm a
 * repeat review.
 */
package app.quiz.ui;

import android.content.DialogInterface;
import android.content.Intent;

import dcm.developer.sommelierquiz.activity.SelectQuizActivity;

public class StartIntentListener implements DialogInterface.OnClickListener {
    public final SelectQuizActivity activity;
    public final Intent intent;

    public StartIntentListener(SelectQuizActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(intent);
        activity.finish();
    }
}
