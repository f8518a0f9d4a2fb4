/*
 * Handles the start button: it refreshes the signed-in user on each click. A signed-out user who
 * has not declined before is shown the login-required dialog, with NotLoggedDialogListener on its
 * negative button; anyone else goes straight to SelectQuizActivity.startLoadTask.
 */
package dcm.developer.sommelierquiz.activity;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;

public class StartClickListener implements View.OnClickListener {
    public final SelectQuizActivity activity;
    public final Context context;

    /**
     * Both are kept so NotLoggedDialogListener can reach the same activity and context.
     */
    public StartClickListener(SelectQuizActivity activity, Context context) {
        this.activity = activity; this.context = context;
    }

    @Override
    public void onClick(View v) {
        activity.currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (activity.currentUser == null && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notLoggedQuiz", true)) activity.showLoginRequiredDialog(new NotLoggedDialogListener(this));
        else SelectQuizActivity.startLoadTask(activity, context, activity.currentUser);
    }
}
