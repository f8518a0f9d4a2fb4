/*
 * Handles the account popup menu, and both options first reset the activity's reminders. Log Out
 * signs out through FirebaseUI and passes the result to UserDataResetListener on the main thread.
 * Delete only asks for confirmation; the reset itself is left to ResetUserDataClickListener on the
 * Yes button.
 */
package app.quiz.ui;

import com.firebase.ui.auth.AuthUI;
import androidx.appcompat.widget.PopupMenu;
import android.app.AlertDialog;
import android.view.MenuItem;

import com.google.android.gms.tasks.TaskExecutors;

import app.util.AppUtils;
import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.UserDataActivity;

public class UserDataMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final UserDataActivity activity;

    public UserDataMenuListener(UserDataActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.optionLogOut:
                activity.resetReminders();
                AuthUI.getInstance()
                        .signOut(activity)
                        .addOnCompleteListener(TaskExecutors.MAIN_THREAD, new UserDataResetListener(activity));
                break;
            case R.id.optionDelete:
                activity.resetReminders();
                // The current screen's class name is recorded as the last activity before the
                // dialog opens.
                AppUtils.setLastActivity(activity, activity.getLocalClassName());
                // The No button has a null listener, so it only closes the dialog.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.AlertDialog);
                alertDialogBuilder.setTitle(activity.getString(R.string.delete_account))
                        .setMessage(activity.getString(R.string.sure_want_delete_account))
                        .setPositiveButton(activity.getString(R.string.yes), new ResetUserDataClickListener(activity, activity))
                        .setNegativeButton(activity.getString(R.string.no), null)
                        .setIcon(R.drawable.ic_warning).show();
                break;
        }
        return false;
    }
}
