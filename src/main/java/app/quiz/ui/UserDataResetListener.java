package app.quiz.ui;

import dcm.developer.sommelierquiz.activity.UserDataActivity;

public class UserDataResetListener implements d.f.a.b.k.c_2<Void> {

    private final UserDataActivity activity;

    public UserDataResetListener(UserDataActivity activity) {
        this.activity = activity;
    }

    /**
     * The task result is not inspected; the reset runs whatever the outcome.
     */
    @Override
    public void a(d.f.a.b.k.g_2<Void> task) {
        final UserDataActivity mainActivity = this.activity;
        d.f.a.c.a.D1(mainActivity, mainActivity.getLocalClassName());
        new UserDataResetTask(mainActivity, mainActivity).execute();
    }

}
