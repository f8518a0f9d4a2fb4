/*
 * Robolectric tests for the tab shell and the home menu: the bottom bar, swipes between tabs, back
 * presses, the exit prompt, each menu item, and the share code a signed-in player gets. Each test
 * opens a screen through TestWorld, acts on it, then checks the next started intent through
 * started or TestWorld.nextStarted. swipe sends a real touch sequence through the window, so
 * gestures pass the same dispatch as a finger's. setUp clears the cloud and the static ranking and
 * quiz data first.
 */
package dcm.developer.sommelierquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static dcm.developer.sommelierquiz.StartAndHomeTest.click;
import static dcm.developer.sommelierquiz.StartAndHomeTest.dialog;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.firebase.ui.auth.KickoffActivity;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.notifications.NotificationItem;
import app.notifications.NotificationStore;
import dcm.developer.sommelierquiz.activity.AboutActivity;
import dcm.developer.sommelierquiz.activity.CellarActivity;
import dcm.developer.sommelierquiz.activity.ExamActivity;
import dcm.developer.sommelierquiz.activity.HomeActivity;
import dcm.developer.sommelierquiz.activity.SelectQuizActivity;
import dcm.developer.sommelierquiz.activity.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestWorld.resetCloud();
        StartActivity.quizData = null;
        StartActivity.ranking = null;
    }

    /**
     * The class name of the next screen started; if none was started, the call fails with a
     * NullPointerException.
     */
    static String started() {
        return TestWorld.nextStarted().getComponent().getClassName();
    }

    /** A fling through the window, as a finger would make it, starting at the middle of a view. */
    static void swipe(Activity a, View from, float dx) {
        // Events go to the decor view, so the whole window dispatch runs, not just the target
        // view's.
        View window = a.getWindow().getDecorView();
        int[] at = new int[2];
        from.getLocationInWindow(at);
        float x = at[0] + from.getWidth() / 2f - dx / 2, y = at[1] + from.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void tabShellMovesBetweenTabs() {
        Activity home = TestWorld.open(new Intent(app, HomeActivity.class));
        ViewGroup bar = (ViewGroup) ((ViewGroup) home.findViewById(R.id.navigation)).getChildAt(0);
        // The fourth bar item opens the cellar and finishes home.
        bar.getChildAt(3).performClick();
        assertEquals(CellarActivity.class.getName(), started());
        assertTrue(home.isFinishing());

        home = TestWorld.open(new Intent(app, HomeActivity.class));
        // A leftward swipe on home moves to the quiz tab.
        swipe(home, home.findViewById(R.id.layout_main), -150);
        assertEquals(SelectQuizActivity.class.getName(), started());

        // on the Quiz tab, from a plain label above the part that scrolls
        TestWorld.questions(1);
        Activity quiz = TestWorld.open(new Intent(app, SelectQuizActivity.class));
        // The second child of level2_layout, a plain label, is used as the start of the swipe.
        View label = ((ViewGroup) quiz.findViewById(R.id.level2_layout)).getChildAt(1);
        swipe(quiz, label, -100);
        // From the quiz tab, a left swipe opens the exam tab and a right swipe goes back to home.
        assertEquals(ExamActivity.class.getName(), started());
        swipe(quiz, label, 100);
        assertEquals(HomeActivity.class.getName(), started());

        Activity exam = TestWorld.open(new Intent(app, ExamActivity.class));
        // Back from the exam tab returns to home.
        exam.onBackPressed();
        assertEquals(HomeActivity.class.getName(), started());

        home = TestWorld.open(new Intent(app, HomeActivity.class));
        // Back on home asks to exit; confirming starts the system home screen and finishes this
        // one.
        home.onBackPressed();
        assertEquals(app.getString(R.string.sure_want_exit_from_app), shadowOf(dialog()).getMessage());
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(TestWorld.nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(home.isFinishing());
    }

    @Test
    public void menuSignedOut() {
        StartActivity.storage = new NotificationStore(app);
        // One unread notification is stored before home opens, so opening the alert menu item has
        // something to mark as read.
        StartActivity.storage.merge(new ArrayList<>(List.of(new NotificationItem("1.5", "Nuove", "New questions", 0))));
        Activity home = TestWorld.open(new Intent(app, HomeActivity.class));

        shadowOf(home).clickMenuItem(R.id.action_settings);
        // Settings while signed out starts the FirebaseUI sign-in screen.
        assertEquals(KickoffActivity.class.getName(), started());

        shadowOf(home).clickMenuItem(R.id.action_share);
        // The share menu starts an intent whose EXTRA_INTENT carries the text: the share message,
        // the challenge line and the share URL, joined with blank lines.
        Intent shared = TestWorld.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.share_message) + "\n\n" + app.getString(R.string.challenge_friends) + "\n\n"
                + app.getString(R.string.shareUrl), shared.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(home).clickMenuItem(R.id.action_alert);
        // A fresh store reading the notifications again sees them as read, so the read state was
        // saved, not only changed in memory.
        assertTrue(new NotificationStore(app).notifications.get(0).read);

        // the proposal form (what it sends: QuizTest)
        shadowOf(home).clickMenuItem(R.id.action_add_question);
        // Confirming the first dialog opens the proposal form with its question field shown.
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(dialog().findViewById(R.id.editTextQuestion).isShown());

        shadowOf(home).clickMenuItem(R.id.action_exit);
        assertTrue(TestWorld.nextStarted().hasCategory(Intent.CATEGORY_HOME));

        home = TestWorld.open(new Intent(app, HomeActivity.class));
        shadowOf(home).clickMenuItem(R.id.action_info);
        Intent info = TestWorld.nextStarted();
        assertEquals(AboutActivity.class.getName(), info.getComponent().getClassName());
        // Info opens AboutActivity and finishes home; back from About starts home again.
        assertTrue(home.isFinishing());
        TestWorld.open(info).onBackPressed();
        assertEquals(HomeActivity.class.getName(), started());
    }

    @Test
    public void shareGivesThePlayerACode() {
        String uid = "aLongCloudUserId000000000001";
        TestWorld.signIn(uid, "Ann");
        FirebaseDatabase.getInstance().getReference().child("/users").child(uid).setValue(Map.of("n", "Ann", "p", 100, "c", "ita"));
        Activity home = TestWorld.open(StartAndHomeTest.launch(app));

        shadowOf(home).clickMenuItem(R.id.action_share);
        TestWorld.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000);

        // When signed in, sharing gives the player an 8-character code, puts it in the shared text
        // and stores it under /users/<uid>/s.
        String code = StartActivity.quizData.post.share;
        assertEquals(8, code.length());
        Intent shared = TestWorld.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.insert_share_code, code)));
        assertEquals(code, TestWorld.read("/users/" + uid + "/s"));
    }
}
