package app.quiz.ui;

public class ProfileSuccessListener implements d.f.a.b.k.c_2<Void> {

    private final UserDataHandler.ProfileCallback owner;

    public ProfileSuccessListener(UserDataHandler.ProfileCallback owner) {
        this.owner = owner;
    }

    @Override
    public void a(d.f.a.b.k.g_2<Void> task) {
        // syncRequested is set only when p() returns true; otherwise it is left untouched.
        if (task.p()) {
            this.owner.outer.userDataActivity.syncRequested = true;
        }
    }
}
