/*
 * Completion callback that runs whether the task succeeded or not. It records this activity's
 * local class name as the last activity and starts UserDataResetTask, passing the activity as both
 * screen and context.
 */
package app.quiz.ui;

import app.util.AppUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import dcm.developer.sommelierquiz.activity.UserDataActivity;

public class UserDataResetListener implements OnCompleteListener<Void> {

    private final UserDataActivity activity;

    public UserDataResetListener(UserDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<Void> task) {
        final UserDataActivity mainActivity = this.activity;
        AppUtils.setLastActivity(mainActivity, mainActivity.getLocalClassName());
        new UserDataResetTask(mainActivity, mainActivity).execute();
    }

}
