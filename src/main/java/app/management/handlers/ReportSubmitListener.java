/*
 * Confirm handler of a dialog that applies a moderation state to a report and can grant points to
 * the reporting user. The point count is parsed on the UI thread. A background task sends the
 * state update and, for a positive count, adds points. The result step then refreshes the report's
 * cards and either closes activity.alertDialog or shows a connection warning.
 */
package app.management.handlers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.EditText;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.management.ReportsManagerActivity;

import app.cellar.data.Question;
import app.cellar.data.Report;
import app.cloud.CloudRecordStore;

public class ReportSubmitListener implements DialogInterface.OnClickListener {

    public final ReportsManagerActivity activity;
    public final EditText input;
    public final CloudRecordStore manager;
    public final Context context;
    public final Report report;
    public final Question.QuestionState status;

    public ReportSubmitListener(ReportsManagerActivity activity, EditText input, CloudRecordStore manager, Context context, Report report, Question.QuestionState status) {
        this.activity = activity;
        this.input = input;
        this.manager = manager;
        this.context = context;
        this.report = report;
        this.status = status;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The count is read on the UI thread before the task starts. An empty or non-numeric entry
        // sends nothing and leaves the report dialog open.
        final int count;
        try {
            // Integer.parseInt also rejects padded or decimal entries such as " 3" or "1.5", which
            // abort here as well.
            count = Integer.parseInt(input.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        new AsyncTask() {
            @Override
            public void onPreExecute() {

                activity.progressDialog.setTitle(activity.getString(R.string.loading));
                activity.progressDialog.setMessage(activity.getString(R.string.waiting));
                activity.progressDialog.setIndeterminate(true);
                activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                activity.progressDialog.setCancelable(false);
                activity.progressDialog.show();
            }

            @Override
            public Object doInBackground(Object[] params) {

                // Points follow only a successful update. With count 0, the result is true and no
                // points are requested. With count 10, addPoints(report.userId, 10, Report) is
                // called; if it fails, the result is false and the warning shows although the
                // state update was already sent. report.state is set only on full success.
                if (manager.sendItemUpdate(context, report, status)) {
                    if (count <= 0) {
                        report.state = status;
                        return true;
                    }
                    else if (manager.addPoints(report.userId, count, CloudRecordStore.RequestKind.Report)){
                        report.state = status;
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onPostExecute(Object result) {

                // Cards are refreshed on success and failure alike, and a failed run leaves
                // report.state unchanged. A dismissal that throws is ignored so the result is
                // still handled.
                ReportsManagerActivity.refreshCardsFor(activity, report);
                try {
                    if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                } catch (final Exception ignored) {
                }

                // Success closes the report dialog; failure keeps it open behind a warning so the
                // action can be retried.
                if ((Boolean) result) {
                    activity.alertDialog.dismiss();
                } else {
                    new AlertDialog.Builder(context, R.style.AlertDialog)
                        .setCancelable(false)
                        .setIcon(R.drawable.ic_warning)
                        .setTitle(R.string.internet_not_available)
                        .setMessage(R.string.check_internet)
                        .setPositiveButton(R.string.ok, null)
                        .show();
                }
            }
        }.execute();
    }
}
