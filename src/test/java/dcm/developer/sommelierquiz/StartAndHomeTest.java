/*
 * Drives the start screen and the Home tab under Robolectric against the in-memory cloud from
 * TestWorld. Each test seeds preferences or cloud data, then reaches Home in one of two ways:
 * through launch, which runs the launcher intent and waits for the start screen to open its next
 * screen, or by opening HomeActivity directly. It then checks the views, dialogs, toasts and
 * started intents. setUp runs first so that the cloud, the rank document and StartActivity's
 * static data start empty.
 */
package dcm.developer.sommelierquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.ui.auth.KickoffActivity;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import app.statistics.PointsStore;
import dcm.developer.sommelierquiz.activity.HomeActivity;
import dcm.developer.sommelierquiz.activity.LeaderboardActivity;
import dcm.developer.sommelierquiz.activity.SelectQuizActivity;
import dcm.developer.sommelierquiz.activity.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {
    Context app = RuntimeEnvironment.getApplication();
    /**
     * Static so tests can inspect the start activity after launch returns; each launch replaces
     * it.
     */
    static Activity start;

    @Before
    public void setUp() {
        // Clears the database and Firestore and signs out, then writes an empty rank document by
        // merge so one exists in every test; homeShowsTheSignedInPlayer merges its own ranking
        // fields into it.
        TestWorld.resetCloud();
        FirebaseFirestore.getInstance().collection("rank").document("rank").set(new HashMap<>(), SetOptions.merge());
        // These fields are static, so without clearing them data loaded in an earlier test could
        // carry over to the next launch.
        StartActivity.quizData = null;
        StartActivity.ranking = null;
    }

    /** Launches the app as the launcher would and returns the intent the start screen opens. */
    static Intent launch(Context app) {
        // Uses the package's own launcher intent, so the start screen runs as it would on a real
        // app start.
        start = TestWorld.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent next = null;
        // Polls up to 100 times, settling 200 ms each (about 20 s at most), until the start screen
        // has started another activity; if it never does, null comes back.
        for (int i = 0; i < 100 && next == null; i++) {
            TestWorld.settle(200);
            next = TestWorld.nextStarted();
        }
        return next;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void touch(Activity a, int id) {
        // Sends only an ACTION_DOWN at (5, 5), with no ACTION_UP, so it reaches views that react
        // to the touch itself rather than to a click; settle(0) then runs the main looper so
        // posted work and dialogs take effect.
        a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        TestWorld.settle(0);
    }

    static void click(View view) {
        // performClick runs the click listener directly, and the settle afterwards lets the
        // activities and dialogs it posts appear.
        view.performClick();
        TestWorld.settle(0);
    }

    static AlertDialog dialog() {
        // The most recently shown dialog Robolectric recorded, cast to AlertDialog; any other
        // dialog type would fail the cast.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void startRunsItsWorkAndOpensTheChosenTab() {
        // StartActivity 1 selects the Quiz tab as the screen to open, Language it switches
        // resources to Italian, and MissQuestion is a pending entry the start screen is expected
        // to consume and remove.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("StartActivity", 1).putString("Language", "it")
                .putString("MissQuestion", "7;;Typo;en;false;false;false").commit();
        Map<String, Object> notice = new HashMap<>();
        notice.put("en", "New questions");
        // A notice stored under the key 1-5 is expected to come back as a notification whose
        // version reads 1.5.
        FirebaseDatabase.getInstance().getReference().child("/up").child("1-5").setValue(notice);

        Intent next = launch(app);

        assertEquals(SelectQuizActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("it", start.getString(R.string.language_code));
        // This launch is counted as the first access, so accessCount goes from 0 to 1.
        assertEquals(1, app.getSharedPreferences(app.getPackageName(), 0).getInt("accessCount", 0));
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("MissQuestion", null));
        assertEquals("1.5", StartActivity.storage.notifications.get(0).version);
    }

    @Test
    public void homeShowsTheSignedInPlayer() {
        // The record's p 2500 and add 3 are expected to appear below as 2500 total points and a 30
        // Quiz Bonus.
        TestWorld.signIn("u1", "Ann");
        Map<String, Object> record = new HashMap<>();
        record.put("n", "Ann");
        record.put("p", 2500);
        record.put("c", "ita");
        record.put("add", 3);
        record.put("7", 2460);
        FirebaseDatabase.getInstance().getReference().child("/users").child("u1").setValue(record);
        Map<String, Object> rank = new HashMap<>();
        // The ranking holds m 7 and two other players, merged into the empty document that setUp
        // wrote.
        rank.put("m", 7);
        Map<String, Object> users = new HashMap<>();
        users.put("u2", Map.of("n", "Bob", "i", "x", "c", "fra", "p", 900, "m", 90));
        users.put("u3", Map.of("n", "Cy", "i", "x", "c", "deu", "p", 300, "m", 10));
        rank.put("u", users);
        FirebaseFirestore.getInstance().collection("rank").document("rank").set(rank, SetOptions.merge());

        // With a user signed in, launch leads to Home, which is then opened from the intent the
        // start screen sent.
        Activity home = TestWorld.open(launch(app));

        assertEquals("2\u00b0", text(home, R.id.tvPlacingsNumber));
        assertEquals("40 points", text(home, R.id.tvPoints));
        assertEquals("2500 total points", text(home, R.id.tvTotPoints));
        assertEquals("30 Quiz Bonus", text(home, R.id.tvQuizBonus));
        assertEquals("2500 points to the next medal", text(home, R.id.tvMissingPoints));
        assertEquals("Ann", text(home, R.id.textViewUserName));
        // the exam is due again (no exam date in the record), so the exam tab carries the badge
        ViewGroup examTab = (ViewGroup) ((ViewGroup) ((ViewGroup) home.findViewById(R.id.navigation)).getChildAt(0)).getChildAt(2);
        assertEquals(2, examTab.getChildCount());
        // The medal is checked through the resource id its drawable was created from, here medal
        // level 2.
        assertEquals(R.drawable.medal_level_2, shadowOf(((ImageView) home.findViewById(R.id.medal)).getDrawable()).getCreatedFromResId());

        // The placing number opens the leaderboard on a bare touch-down, not on a click.
        touch(home, R.id.tvPlacingsNumber);
        assertEquals(LeaderboardActivity.class.getName(), TestWorld.nextStarted().getComponent().getClassName());
    }

    @Test
    public void homeTapsSignedOut() {
        // Opened directly, with no one signed in, so the start screen is skipped.
        Activity home = TestWorld.open(new Intent(app, HomeActivity.class));

        touch(home, R.id.tvQuizBonus);
        assertEquals(app.getString(R.string.quiz) + " Bonus", shadowOf(dialog()).getTitle());
        dialog().dismiss();

        touch(home, R.id.tvPlacings);
        assertEquals(app.getString(R.string.user_not_logged), shadowOf(dialog()).getTitle());
        // Accepting the not-signed-in dialog starts FirebaseUI's KickoffActivity, which begins
        // sign-in.
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(KickoffActivity.class.getName(), TestWorld.nextStarted().getComponent().getClassName());

        // The profile photo reacts to a plain click and also leads to sign-in when no one is
        // signed in.
        home.findViewById(R.id.user_photo).performClick();
        assertEquals(KickoffActivity.class.getName(), TestWorld.nextStarted().getComponent().getClassName());
    }

    @Test
    public void homeShowsTheProfileSyncOutcome() {
        // Each extra is handled on a fresh Home: wrongCode and bonusAlready each give a titled
        // dialog, and bonusApply gives a toast.
        TestWorld.open(new Intent(app, HomeActivity.class).putExtra("wrongCode", true));
        assertEquals(app.getString(R.string.code_not_found), shadowOf(dialog()).getTitle());
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(KickoffActivity.class.getName(), TestWorld.nextStarted().getComponent().getClassName());

        TestWorld.open(new Intent(app, HomeActivity.class).putExtra("bonusAlready", true));
        assertEquals(app.getString(R.string.bonus_already), shadowOf(dialog()).getTitle());

        TestWorld.open(new Intent(app, HomeActivity.class).putExtra("bonusApply", true));
        assertEquals(app.getString(R.string.added_points), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeOffersDonationThenRating() {
        FirebaseDatabase.getInstance().getReference().child("d").setValue(Map.of("m", true, "l", "example.org/give"));
        // With accessCount 2 and 1200 saved points stored, the launch below is expected to offer
        // the donation dialog first.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putInt("accessCount", 2).commit();
        PointsStore points = new PointsStore(app);
        points.points = 1200;
        points.savePoints();

        Activity home = TestWorld.open(launch(app));
        AlertDialog dona = dialog();
        assertEquals(app.getString(R.string.done_text, app.getString(R.string.app_name)),
                ((TextView) dona.findViewById(R.id.tvText)).getText().toString());
        dona.findViewById(R.id.imageDona).performClick();
        assertEquals("https://example.org/give", TestWorld.nextStarted().getDataString());
        // The menu's donate item shows a new dialog rather than the first one again.
        shadowOf(home).clickMenuItem(R.id.action_dona);
        assertTrue(dialog() != dona && dialog().isShowing());

        // Opening Home a second time offers a rating; declining it is expected to store -7 in
        // accessCount.
        TestWorld.open(new Intent(app, HomeActivity.class));
        AlertDialog rating = dialog();
        assertEquals(app.getString(R.string.rating) + " " + app.getString(R.string.app_name), shadowOf(rating).getTitle());
        click(rating.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(-7, app.getSharedPreferences(app.getPackageName(), 0).getInt("accessCount", 0));
    }
}
