/*
 * Deletes the questions whose cards are checked, both from the cloud database and from the
 * activity's card list. The UI thread collects the checked keys into activity.labels. The
 * background thread then removes them one at a time under the "q" node, waiting on the
 * CloudRecordStore flags that the success and failure listeners set. Afterwards the UI thread
 * reapplies the filter and warns when nothing could be deleted.
 */
package app.management.handlers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.database.FirebaseDatabase;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.management.QuizManagerActivity;

import app.cloud.SettingsSaveFailureListener;
import app.cloud.SettingsSaveSuccessHandler;
import app.cellar.data.Certificate;
import app.cloud.CloudRecordStore;
import app.views.report.ReportRecordView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("unchecked")
public class QuizDeleteTask extends AsyncTask {

    public final QuizManagerActivity activity;
    public final Context context;

    public QuizDeleteTask(QuizManagerActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onPreExecute() {

        activity.progressDialog.setTitle(activity.getString(R.string.loading));
        activity.progressDialog.setMessage(activity.getString(R.string.waiting));
        activity.progressDialog.setIndeterminate(true);
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();

        // Keys are gathered here on the UI thread because they come from checkbox state;
        // doInBackground only reads the resulting list.
        activity.labels = new ArrayList<>();
        for (ReportRecordView quiz : activity.visibleCards) {
            if (quiz.checkBox.isChecked())
                activity.labels.add(quiz.getQuestion().getKey());
        }
    }

    @Override
    public Object doInBackground(Object[] params) {

        boolean ret = false;
        for (String label : activity.labels) {
            CloudRecordStore store = activity.dataLoader;
            // Every label shares this store, so its flags are reset before each request and
            // requests are sent one at a time; otherwise a previous label's outcome could be read
            // as this one's.
            store.done = false;
            store.success = false;
            // A null value removes the entry under "q"
            HashMap<String, Object> updates = new HashMap<>();
            updates.put(label, null);
            FirebaseDatabase.getInstance().getReference().child("q").updateChildren(updates)
                .addOnSuccessListener(new SettingsSaveSuccessHandler(store, context))
                .addOnFailureListener(new SettingsSaveFailureListener(store));
            int attempts = 0;
            boolean deleted;
            try {
                // Poll for the listeners' result, giving up after 50 checks
                do {
                    // 50 checks of 200 ms each gives up after about 10 seconds. A timed-out
                    // request counts as failed unless success was already set.
                    Thread.sleep(200L);
                    attempts++;
                } while (!store.done && attempts < 50);
                deleted = store.success;
            } catch (Exception e) {
                // If the wait is interrupted, whatever the listeners have reported so far decides
                // the outcome.
                deleted = store.success;
            }
            if (deleted) {
                // Only the first card with this key is removed; allCards changes here on the
                // background thread and is shown again by applyFilter after the loop.
                for (int i = 0; i < activity.allCards.size(); i++) {
                    if (activity.allCards.get(i).getQuestion().getKey().equals(label)) {
                        activity.allCards.remove(i);
                        break;
                    }
                }
                // The result becomes true once any label is deleted, so a partly failed batch
                // shows no warning.
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void onPostExecute(Object result) {

        ArrayList<Certificate> quizzes = QuizManagerActivity.quizzes;
        activity.applyFilter();
        try {
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
        } catch (final Exception ignored) {
        }

        // An empty selection also returns false, but the warning is skipped because labels is
        // empty.
        if (!(Boolean) result && activity.labels.size() > 0) {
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
