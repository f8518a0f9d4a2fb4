/*
 * Background loader for the notifications management form. onPreExecute shows a non-cancelable
 * spinner on the activity, doInBackground runs the data loader's win count and flag loads off the
 * UI thread, and onPostExecute dismisses the spinner and either fills a new form from the static
 * CloudRecordStore values or shows a no-internet alert. The form's fields are stored on the
 * activity so NotificationsSaveTask can read them later.
 */
package app.management.handlers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.management.NotificationsManagerActivity;

import app.cloud.CloudRecordStore;

import java.util.Arrays;
import java.util.List;

public class NotificationsLoadTask extends AsyncTask<Void, Void, Boolean> {

    public final NotificationsManagerActivity activity;

    public final Context context;

    public NotificationsLoadTask(NotificationsManagerActivity activity, Context context) {
        super();

        this.activity = activity;
        this.context = context;
    }

    @Override
    public Boolean doInBackground(Void... voids) {

        // A loadWinCount result of -1 ends the load as failed without calling loadFlags.
        if(activity.dataLoader.loadWinCount() == -1)
            return false;

        // Any loadWinCount result other than -1 lets the flags load run, and its result is
        // returned as is.
        return activity.dataLoader.loadFlags(false, true);
    }

    @Override
    public void onPreExecute() {
        // Kept on the activity so onPostExecute, which runs on the UI thread after the load, can
        // dismiss it.
        activity.progressDialog = new ProgressDialog(context);

        //Progress dialog title
        activity.progressDialog.setTitle(activity.getString(R.string.loading));

        //Progress dialog message
        activity.progressDialog.setMessage(activity.getString(R.string.waiting));

        activity.progressDialog.setIndeterminate(true);
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();
    }

    @Override
    public void onPostExecute(Boolean result) {
        try {
            // Any exception from dismissing is swallowed, so the result handling below still runs.
            if ((activity.progressDialog != null) && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
        } catch (final Exception e) {
            // ignored
        }

        if (result) {

            View view = LayoutInflater.from(activity).inflate(R.layout.layout_notifications_management, null);

            activity.linkField = view.findViewById(R.id.editTextLink);
            activity.dailyQuizCountField = view.findViewById(R.id.editTextDailyQuizCount);
            activity.targetSpinner = view.findViewById(R.id.spinnerMessageView);

            // With no stored link the field keeps its layout text.
            if(CloudRecordStore.imageUrl != null)
                activity.linkField.setText(CloudRecordStore.imageUrl);
            activity.dailyQuizCountField.setText(String.valueOf(CloudRecordStore.questionCount));

            // The adapter lists AccessLevel.values() in declaration order, so the stored level's
            // ordinal is its spinner position; for example the first constant is position 0.
            List<CloudRecordStore.AccessLevel> items = Arrays.asList(CloudRecordStore.AccessLevel.values());
            ArrayAdapter adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, items);
            activity.targetSpinner.setAdapter(adapter);
            activity.targetSpinner.setSelection(CloudRecordStore.accessLevel.ordinal());

            activity.weeklyBonusField = view.findViewById(R.id.editTextWeeklyBonus);
            // weeklyBonusField holds remoteCounter; NotificationsSaveTask reads it back with
            // Integer.parseInt.
            activity.weeklyBonusField.setText(String.valueOf(CloudRecordStore.remoteCounter));

            // The inflated form replaces whatever the layout held, so repeated loads do not stack
            // forms.
            activity.contentLayout.removeAllViews();
            activity.contentLayout.addView(view);

        } else
        {
            // Every failure, including loadWinCount returning -1, is shown as no internet.
            new AlertDialog.Builder(context, R.style.AlertDialog)
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_warning)
                    .setTitle(R.string.internet_not_available)
                    .setMessage(R.string.check_internet)
                    .setPositiveButton(activity.getString(R.string.ok), null)
                    .show();

        }
    }
}
