/*
 * Saves the notifications form in two chained realtime-database writes from a background thread.
 * The weekly counter goes to child b first; only if that write is confirmed are the link, target
 * level and daily quiz count compared with the static CloudRecordStore values and, if any differs,
 * written to child d. Each write is followed by a poll on the shared data loader's done and
 * success flags, which the attached success and failure listeners set. The returned flag picks the
 * success dialog or the no-internet dialog in onPostExecute.
 */
package app.management.handlers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.database.FirebaseDatabase;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.management.NotificationsManagerActivity;

import app.cloud.CloudRecordStore;
import app.cloud.FlagsSaveFailureListener;
import app.cloud.RewardCounterSaveFailureListener;
import app.cloud.FlagsSaveSuccessListener;
import app.cloud.RewardCounterSaveSuccessListener;

import java.util.HashMap;

public class NotificationsSaveTask extends AsyncTask<Void, Void, Boolean> {

    public final NotificationsManagerActivity activity;

    public final Context context;

    public NotificationsSaveTask(NotificationsManagerActivity activity, Context context) {
        super();

        this.activity = activity;
        this.context = context;
    }

    @Override
    public Boolean doInBackground(Void... voids) {

        //Save reward counter here!
        boolean done = false;

        CloudRecordStore dl = activity.dataLoader;

        // Empty or non-numeric text saves nothing and counts as a failed save.
        int value;
        try {
            value = Integer.parseInt(activity.weeklyBonusField.getText().toString());
        } catch (NumberFormatException e) {
            return false;
        }

        // Both flags are reset before the write, so values left by an earlier save are not read as
        // this write's outcome.
        dl.done = false;
        dl.success = false;

        HashMap<String, Object> docData = new HashMap<>();

        docData.put("w", value);

        FirebaseDatabase.getInstance().getReference().child("b")
                .updateChildren(docData)
                .addOnSuccessListener(new RewardCounterSaveSuccessListener(dl))
                .addOnFailureListener(new RewardCounterSaveFailureListener(dl));

        // Polls every 200 ms for at most 50 rounds, about 10 seconds; if no listener has fired by
        // then, success is still false from the reset and the save counts as failed.
        int count = 0;

        try
        {
            do
            {
                Thread.sleep(200);
                count++;
            }
            while((!dl.done) && (count < 50));

            done = dl.success;
        }
        catch (Exception ex)
        {
            // An interrupted sleep ends the wait early and takes whatever success value the
            // listeners have set so far.
            done = dl.success;
        }

        if(done)
        {
            // The static value changes only once the write is confirmed.
            CloudRecordStore.remoteCounter = value;

            //Save Notifications here!
            CloudRecordStore.AccessLevel al = (CloudRecordStore.AccessLevel) activity.targetSpinner.getSelectedItem();
            String link = activity.linkField.getText().toString();
            // Same rule as the counter: empty or non-numeric text counts as a failed save.
            int dailyQuizCount;
            try {
                dailyQuizCount = Integer.parseInt(activity.dailyQuizCountField.getText().toString());
            } catch (NumberFormatException e) {
                return false;
            }

            done = false;

            // An empty link never equals a null stored link, so that case still writes.
            if(link.equals(CloudRecordStore.imageUrl) && (al == CloudRecordStore.accessLevel) && (dailyQuizCount == CloudRecordStore.questionCount))
            {
                //Nothing changed.
                done = true;
            }
            else {

                dl.done = false;
                dl.success = false;

                //Write data to Database, wait for it... ~10s max.

                HashMap<String, Object> d = new HashMap<>();

                // All maps to true, NotClick to false and No to null; a null value in
                // updateChildren deletes that child, and any other level leaves m out of the map
                // so it is not touched.
                if (al == CloudRecordStore.AccessLevel.All)
                    d.put("m", true);
                else if (al == CloudRecordStore.AccessLevel.NotClick)
                    d.put("m", false);
                else if (al == CloudRecordStore.AccessLevel.No)
                    d.put("m", null);

                d.put("l", ((link.isEmpty()) ? null : link.replace("https://", "").replace("http://", "")));

                // Zero or a negative count deletes q; for example 0 stores null and 5 stores 5.
                d.put("q", (dailyQuizCount > 0) ? dailyQuizCount : null);

                FirebaseDatabase.getInstance().getReference().child("d")
                        .updateChildren(d)
                        .addOnSuccessListener(new FlagsSaveSuccessListener(dl))
                        .addOnFailureListener(new FlagsSaveFailureListener(dl));

                count = 0;

                try {
                    do {
                        Thread.sleep(200);
                        count++;
                    } while ((!dl.done) && (count < 50));

                    done = dl.success;
                } catch (Exception ex) {
                    done = dl.success;
                }
            }

        }

        // If the counter write failed, done is still false here and the flags were never written.
        return done;
    }

    @Override
    public void onPreExecute() {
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
            if ((activity.progressDialog != null) && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
        } catch (final Exception e) {
            // ignored
        }

        if (result) {

            new AlertDialog.Builder(context, R.style.AlertDialog)
                    .setIcon(R.drawable.ic_check_green)
                    .setTitle(R.string.successful_update)
                    .setMessage(R.string.successful_update)
                    .setPositiveButton(activity.getString(R.string.ok), null)
                    .show();
        } else
        {
            new AlertDialog.Builder(context, R.style.AlertDialog)
                    .setIcon(R.drawable.ic_warning)
                    .setTitle(R.string.internet_not_available)
                    .setMessage(R.string.check_internet)
                    .setPositiveButton(activity.getString(R.string.ok), null)
                    .show();
        }
    }
}
