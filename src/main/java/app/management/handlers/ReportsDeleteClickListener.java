package app.management.handlers;

import android.content.Context;
import android.content.DialogInterface;

import dcm.developer.sommelierquiz.management.ReportsManagerActivity;

/**
 * Dialog button handler that starts a new DeleteReportsTask on every click; the button index is
 * ignored.
 */
public final class ReportsDeleteClickListener implements DialogInterface.OnClickListener {
    public final ReportsManagerActivity activity;
    public final Context context;

    public ReportsDeleteClickListener(ReportsManagerActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        new DeleteReportsTask(activity, context).execute();
    }
}
