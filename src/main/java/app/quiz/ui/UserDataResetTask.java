/*
 * Runs the local reset on a background thread, between a spinner shown in onPreExecute and
 * navigation in onPostExecute. The activity supplies the progress dialog, the files directory and
 * the syncPending flag. The context is used for the points store and the default shared
 * preferences.
 */
package app.quiz.ui;

import app.util.AppUtils;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import app.statistics.PointsStore;
import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.HomeActivity;
import dcm.developer.sommelierquiz.activity.StartActivity;
import dcm.developer.sommelierquiz.activity.UserDataActivity;

/**
 * Wipes local progress: points to 0, static quiz data and ranking cleared, default user name and
 * notLoggedQuiz restored, then goes home unless a sync is pending.
 */
public class UserDataResetTask extends AsyncTask<Void, Void, Void> {

    private final UserDataActivity activity;
    private final Context context;

    public UserDataResetTask(UserDataActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        this.activity.progressDialog.setTitle(this.activity.getString(R.string.loading));
        activity.progressDialog.setMessage(activity.getString(R.string.waiting));
        activity.progressDialog.setIndeterminate(true);
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // reset points
        PointsStore pointsStore = new PointsStore(context);
        pointsStore.reset(0);
        // Clearing these statics makes ExamLoadTask fetch the cloud record again, since it loads
        // only when quizData is null.
        StartActivity.quizData = null;
        StartActivity.ranking = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // apply() queues the write without blocking. The two editors touch different keys of the
        // same default preferences, so their order does not matter.
        editor.putString("User", "User Name");
        editor.apply();
        SharedPreferences.Editor editor2 = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor2.putBoolean("notLoggedQuiz", true);
        editor2.apply();
        AppUtils.deleteFile(activity.getFilesDir().getAbsolutePath()
                + "/" + "user" + "\\user_img.bmp");
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        // The spinner is closed before either branch so it does not stay over the no-internet
        // dialog.
        if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing())
            this.activity.progressDialog.dismiss();
        // With a sync pending, the no-internet dialog opens with true and this screen stays open;
        // otherwise the user goes home and this activity finishes.
        if (this.activity.syncPending) {
            UserDataActivity.showNoInternetDialog(this.activity, true);
        } else {
            Intent myIntent = new Intent(this.activity, HomeActivity.class);
            this.activity.startActivity(myIntent);
            this.activity.finish();
        }
    }
}
