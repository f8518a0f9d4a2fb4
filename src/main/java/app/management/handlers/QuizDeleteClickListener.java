package app.management.handlers;

import android.content.Context;
import android.content.DialogInterface;

import dcm.developer.sommelierquiz.management.QuizManagerActivity;

/**
 * Dialog button handler that starts a new QuizDeleteTask on every click; the button index is
 * ignored.
 */
public final class QuizDeleteClickListener implements DialogInterface.OnClickListener {
    public final QuizManagerActivity activity;
    public final Context context;

    public QuizDeleteClickListener(QuizManagerActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        new QuizDeleteTask(activity, context).execute();
    }
}
