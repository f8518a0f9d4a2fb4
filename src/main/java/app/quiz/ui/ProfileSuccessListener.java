package app.quiz.ui;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import dcm.developer.sommelierquiz.activity.UserDataActivity;

public class ProfileSuccessListener implements OnCompleteListener<Void> {

    private final UserDataActivity userDataActivity;

    public ProfileSuccessListener(UserDataActivity userDataActivity) {
        this.userDataActivity = userDataActivity;
    }

    @Override
    public void onComplete(Task<Void> task) {
        // syncRequested is set only when the task succeeded; otherwise it is left untouched.
        if (task.isSuccessful()) {
            this.userDataActivity.syncRequested = true;
        }
    }
}
