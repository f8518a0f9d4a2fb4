/*
 * On confirmation, runs an AsyncTask that shows a blocking spinner, blanks the user's entry under
 * /users, clears local points, static session data and the stored name, and deletes the auth
 * account. It then either opens HomeActivity or shows the no-internet dialog. Both network steps
 * are asynchronous, so the background thread polls: store.done for the database update and
 * userDataActivity.syncRequested for the account deletion. Each poll stops after at most 50 checks
 * 200 ms apart, about 10 seconds.
 */
package app.quiz.ui;

import com.firebase.ui.auth.AuthUI;
import app.util.AppUtils;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.database.FirebaseDatabase;

import app.cloud.CloudRecordStore;
import app.cloud.UserResetFailureListener;
import app.cloud.Friend;
import app.cloud.UserResetSuccessListener;
import app.statistics.PointsStore;
import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.HomeActivity;
import dcm.developer.sommelierquiz.activity.StartActivity;
import dcm.developer.sommelierquiz.activity.UserDataActivity;

import java.util.HashMap;

public class ResetUserDataClickListener implements DialogInterface.OnClickListener {

  private final UserDataActivity userDataActivity;
  public final Context context;

  public ResetUserDataClickListener(UserDataActivity userDataActivity, Context context) {
    this.userDataActivity = userDataActivity;
    this.context = context;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {

    new AsyncTask<Void, Void, Void>() {

      @Override
      protected void onPreExecute() {
        userDataActivity.progressDialog.setTitle(userDataActivity.getString(R.string.loading));
        userDataActivity.progressDialog.setMessage(userDataActivity.getString(R.string.waiting));
        userDataActivity.progressDialog.setIndeterminate(true);
        userDataActivity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        userDataActivity.progressDialog.setCancelable(false);
        userDataActivity.progressDialog.show();
      }

      @Override
      protected Void doInBackground(Void... arg0) {
        CloudRecordStore store = new CloudRecordStore(context);
        int waitTime = 0;

        // With no quizData or no post entry, the server update is skipped and syncPending is left
        // unchanged.
        if (StartActivity.quizData != null) {
          Friend friend = StartActivity.quizData.post;
          if (friend != null) {

            // Both flags are set to false first, so the wait below starts from a known value
            // whatever the new store holds.
            store.done = false;
            store.success = false;

            // Fixed reset values for the user's fields; "e" is written only when friend.level is
            // above 0, and is otherwise left as it is on the server.
            HashMap<String, Object> hash = new HashMap<String, Object>();
            hash.put("n", "");
            hash.put("p", 0);
            hash.put("i", "d");
            hash.put("j", false);

            if (friend.level > 0) {
              hash.put("e", 0);
            }

            // updateChildren writes only the keys in the map and leaves the other children of the
            // user node untouched.
            FirebaseDatabase.getInstance().getReference()
                .child("/users")
                .child(friend.id)
                .updateChildren(hash)
                .addOnSuccessListener(new UserResetSuccessListener(store))
                .addOnFailureListener(new UserResetFailureListener(store));

            try {
              do {
                Thread.sleep(200);
                waitTime++;
              } while ((!store.done) && (waitTime < 50));
            } catch (Exception e) {
              // ignore
            }

            // On timeout syncPending is set, yet the local clearing below still runs;
            // onPostExecute then shows the no-internet dialog instead of going home.
            if (!store.done) {
              userDataActivity.syncPending = true;
            }
          }
        }

        new PointsStore(context).reset(0);
        StartActivity.quizData = null;
        StartActivity.ranking = null;

        //clear user profile
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("User", "User Name");
        editor.apply();
        AppUtils.deleteFile(userDataActivity.getFilesDir().getAbsolutePath()+ "/user\\user_img.bmp");

        // Cleared before the delete call, so the poll below waits for a signal from the listener
        // rather than an old value.
        userDataActivity.syncRequested = false;
        Task<Void> dbTask = AuthUI.getInstance().delete(context);
        // The listener runs on the main thread while this background thread keeps polling.
        dbTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new app.quiz.ui.ProfileSuccessListener(userDataActivity));

        waitTime = 0;
        try {
          do {
            Thread.sleep(200);
            waitTime++;
          } while ((!userDataActivity.syncRequested) && (waitTime < 50));
        } catch (Exception e) {
          // ignore
        }

        return null;
      }

      @Override
      protected void onPostExecute(Void result) {

        if ((userDataActivity.progressDialog != null) && (userDataActivity.progressDialog.isShowing())) {
          userDataActivity.progressDialog.dismiss();
        }

        if (userDataActivity.syncPending) {
          UserDataActivity.showNoInternetDialog(userDataActivity, true);
        } else {
          Intent intent = new Intent(userDataActivity, HomeActivity.class);
          userDataActivity.startActivity(intent);
          userDataActivity.finish();
        }
      }

    }.execute();
  }

}
