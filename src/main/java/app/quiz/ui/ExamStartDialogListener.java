/*
 * Dialog button handler that shows a non-cancelable spinner in the activity's progressDialog2
 * field, then starts ExamSyncTask, whose onPostExecute dismisses that same dialog.
 */
package app.quiz.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.ExamActivity;

public class ExamStartDialogListener implements DialogInterface.OnClickListener {
    private final ExamActivity activity;

    public ExamStartDialogListener(ExamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // A new dialog replaces any earlier one in progressDialog2. It must be stored before the
        // task starts, because the task reads this field to dismiss it.
        activity.progressDialog2 = new ProgressDialog(this.activity);
        activity.progressDialog2.setTitle(R.string.loading);
        activity.progressDialog2.setMessage(activity.getString(R.string.waiting));
        activity.progressDialog2.setIndeterminate(true);
        activity.progressDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        activity.progressDialog2.setCancelable(false);
        activity.progressDialog2.show();
        new ExamSyncTask(this.activity).execute();
    }

}
