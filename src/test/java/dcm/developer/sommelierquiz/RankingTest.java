/*
 * Robolectric tests for the two leaderboard screens, for loading the ranking after sign-in, for
 * the rank build started by an alarm broadcast, and for the score sync after a quiz, all run
 * against the test cloud that TestWorld provides. Before each test, setUp resets that cloud, seeds
 * four questions and clears the static ranking, quiz data and point history, which the tests
 * either fill directly or wait for the app to fill. Screen tests put the ranking straight into
 * StartActivity's statics through ranking and entry. Cloud tests write /users records through
 * player and then poll for the app's writes. rows turns the list on screen back into text so it
 * can be compared.
 */
package dcm.developer.sommelierquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.cloud.CloudRecordStore;
import app.cloud.Friend;
import app.cloud.PostEntry;
import app.cloud.PostHolder;
import app.cloud.ScoreEntry;
import app.statistics.SimpleDate;
import dcm.developer.sommelierquiz.activity.HomeActivity;
import dcm.developer.sommelierquiz.activity.LeaderboardActivity;
import dcm.developer.sommelierquiz.activity.QuizActivity;
import dcm.developer.sommelierquiz.activity.StartActivity;
import dcm.developer.sommelierquiz.activity.UserDataActivity;
import dcm.developer.sommelierquiz.notifications.AlarmReceiver;

/** The monthly and general rankings, loading and building the ranking, and the sync after a quiz. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {
    /**
     * The application context, used to build intents, send broadcasts and read string resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The current month number as text, computed once per class load: player stores the
     * month-start score under this key, and the rank-build test reads it back.
     */
    private static final String MONTH = String.valueOf(SimpleDate.today().month);

    @Before
    public void setUp() {
        // Every test starts from an empty cloud, and later writes in the test add to it.
        TestWorld.resetCloud();
        TestWorld.questions(4);
        // These statics are what the leaderboard draws from, so they are nulled here and a test
        // sees only the values it sets or the app loads.
        StartActivity.quizData = null;
        StartActivity.ranking = null;
        CloudRecordStore.pointHistory = null;
    }

    /** A player in /users: total score, score at the start of this month (or none) and country. */
    private static void player(String uid, String name, long points, long monthStart, String country) {
        Map<String, Object> record = new HashMap<>();
        record.put("n", name);
        record.put("p", points);
        record.put("i", "photos.invalid/" + uid);
        record.put("c", country);
        // A negative monthStart writes no month key at all, which is how the rank-build test
        // models a player with no baseline this month.
        if (monthStart >= 0) record.put(MONTH, monthStart);
        FirebaseDatabase.getInstance().getReference().child("/users").child(uid).setValue(record);
    }

    /** The ranking as loadRanking leaves it, and the signed-in player's own record. */
    private static void ranking(int total, int gain, PostEntry... others) {
        TestWorld.signIn("me", "Ann");
        StartActivity.ranking = new ArrayList<>(Arrays.asList(others));
        // The last argument is the month-start score, total minus gain: with 5000 and 1000 it is
        // 4000, and the monthly test expects Ann's row to show the gain of 1000.
        StartActivity.quizData = new PostHolder(new Friend("me", "Ann", "", "ita", null, total, 0, true, false, total - gain), null);
    }

    /**
     * Every other player is given country "fra" and no photo; the seventh argument is the month's
     * gain, so entry("c", "Cid", 3000, 2500) ranks on 2500 in the monthly list and on 3000 in the
     * general one.
     */
    private static PostEntry entry(String uid, String name, int total, int gain) {
        return new PostEntry(uid, name, "", "fra", total, 0, gain);
    }

    /** Each row of the list as "rank name points": the pinned own row first, then the ranking. */
    private static List<String> rows(Activity ranking) {
        List<String> rows = new ArrayList<>();
        LinearLayout list = ranking.findViewById(R.id.leaderboardList);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only LinearLayout children are taken as rows, and any other child of the list is
            // skipped; the first row read is the pinned own row.
            if (list.getChildAt(i) instanceof LinearLayout) {
                View row = list.getChildAt(i);
                rows.add(text(row, R.id.textViewRank) + " " + text(row, R.id.textViewUserName) + " " + text(row, R.id.textViewScore));
            }
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * A right-to-left drag from x 400 to x 100 at a fixed height over 40 ms; in the general
     * ranking it is expected to open the monthly one.
     */
    private static void swipe(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    /** Waits for the next screen the app opens. */
    private static Intent next(long ms) {
        Intent next = null;
        for (long end = System.currentTimeMillis() + ms; next == null && System.currentTimeMillis() < end; ) {
            TestWorld.settle(50);
            next = TestWorld.nextStarted();
        }
        return next;
    }

    @Test
    public void monthlyRankingOrdersByThisMonthsGainWithTheOwnRowPinned() {
        // By gain: Cid 2500, Ann 1000, Bob 100, Eve 50, so Ann is second even though Bob's total
        // is higher; her row appears once pinned at the top and once in place.
        ranking(5000, 1000, entry("b", "Bob", 9000, 100), entry("c", "Cid", 3000, 2500), entry("e", "Eve", 1000, 50));

        Activity monthly = TestWorld.open(new Intent(app, LeaderboardActivity.class));

        assertEquals(Arrays.asList("2° Ann 1000 points", "1° Cid 2500 points", "2° Ann 1000 points",
                "3° Bob 100 points", "4° Eve 50 points"), rows(monthly));
    }

    @Test
    public void generalRankingOrdersByTotalAndSwitchesBackToMonthly() {
        ranking(5000, 1000, entry("b", "Bob", 9000, 100), entry("c", "Cid", 3000, 2500));
        // The type extra 1 selects the general ranking, ordered by total: Bob 9000, Ann 5000, Cid
        // 3000.
        Activity general = TestWorld.open(new Intent(app, LeaderboardActivity.class).putExtra("type", 1));
        assertEquals(Arrays.asList("2° Ann 5000 points", "1° Bob 9000 points", "2° Ann 5000 points",
                "3° Cid 3000 points"), rows(general));

        // The swipe leads to the monthly ranking, which is started without a type extra.
        swipe(general.findViewById(R.id.layout_main));
        assertFalse(TestWorld.nextStarted().hasExtra("type"));

        // Picking monthly from the general screen's bar starts the monthly screen; picking general
        // there starts an intent with type 1.
        general = TestWorld.open(new Intent(app, LeaderboardActivity.class).putExtra("type", 1));
        ((BottomNavigationView) general.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_monthly_ranking);
        Activity monthly = TestWorld.open(TestWorld.nextStarted());
        ((BottomNavigationView) monthly.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_general_ranking);
        assertEquals(1, TestWorld.nextStarted().getIntExtra("type", -1));

        // Back from a ranking goes to the home screen, not to the ranking opened before it.
        monthly.onBackPressed();
        assertEquals(HomeActivity.class.getName(), TestWorld.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aRankPast100() {
        // Each of the 120 others has more than Ann in both total (2000 + i against 500) and gain
        // (100 + i against 5), so she is last in both lists.
        PostEntry[] others = new PostEntry[120];
        for (int i = 0; i < others.length; i++) others[i] = entry("o" + i, "P" + i, 2000 + i, 100 + i);
        ranking(500, 5, others);
        // With this point history the general own rank is expected as ">10k°" rather than a place
        // counted among the 120 loaded entries.
        CloudRecordStore.pointHistory = new ArrayList<>(Arrays.asList(new ScoreEntry(1, 100000), new ScoreEntry(1000, 10000)));

        // Monthly: 120 players rank above her, so her place is 121.
        assertEquals("121° Ann 5 points", rows(TestWorld.open(new Intent(app, LeaderboardActivity.class))).get(0));
        List<String> general = rows(TestWorld.open(new Intent(app, LeaderboardActivity.class).putExtra("type", 1)));
        assertEquals(">10k° Ann 500 points", general.get(0));
        // 101 rows are the pinned own row plus 100 ranked rows, so only 100 of the 120 others are
        // listed.
        assertEquals(101, general.size());
    }

    @Test
    public void rankingIsLoadedAfterSignIn() {
        // The ranking document's "u" map is keyed by user id, and each value carries n, i, c, p
        // and m; the "p" map has two entries.
        Map<String, Object> bob = new HashMap<>();
        bob.put("n", "Bob");
        bob.put("i", "photos.invalid/b");
        bob.put("c", "fra");
        bob.put("p", 9000);
        bob.put("m", 120);
        Map<String, Object> rank = new HashMap<>();
        rank.put("u", Map.of("rb", bob));
        rank.put("p", Map.of("1", 100000, "1000", 10000));
        FirebaseFirestore.getInstance().collection("rank").document("rank").set(rank, SetOptions.merge());
        player("me", "Ann", 2000, 1900, "ita");
        TestWorld.signIn("me", "Ann");

        // Leaving the profile screen after sign-in is the step that is expected to load the
        // ranking.
        UserDataActivity profile = (UserDataActivity) TestWorld.open(new Intent(app, UserDataActivity.class));
        profile.onBackPressed();
        // The returned intent is not used: the call only waits until the next screen starts, by
        // which time the ranking is expected to be loaded.
        next(30000);

        PostEntry loaded = null;
        // If "rb" is not in the loaded ranking, loaded stays null and the next line fails with a
        // NullPointerException.
        for (PostEntry entry : StartActivity.ranking) if (entry.key.equals("rb")) loaded = entry;
        // The loaded entry maps n to name, p to score, m to scoreGain and c to country.
        assertEquals("Bob 9000 120 fra", loaded.name + " " + loaded.score + " " + loaded.scoreGain + " " + loaded.country);
        // The two entries of the document's "p" map become the two entries of the point history.
        assertEquals(2, CloudRecordStore.pointHistory.size());
    }

    @Test
    public void rankBuildWritesTheMonthBaselinesAndTheRankingDocument() {
        // b1 has a baseline, b2 has none and loses its photo key, and b3 has no points; each case
        // is checked below.
        player("b1", "Ann", 5000, 4000, "ita");
        player("b2", "Bob", 9000, -1, "fra");
        player("b3", "Cid", 0, -1, "deu");
        FirebaseDatabase.getInstance().getReference().child("/users/b2/i").setValue(null);

        // Cod 2 sent to AlarmReceiver starts the rank build.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("Cod", 2));
        // A one-slot array, so that the lambda, which can only capture effectively final
        // variables, can hand the last map it read back to the assertions.
        Map<?, ?>[] users = new Map<?, ?>[1];
        TestWorld.until(() -> {
            Map<String, Object> doc = FirebaseFirestore.getInstance().collection("rank").document("rank").get().getResult().getData();
            users[0] = doc == null ? null : (Map<?, ?>) doc.get("u");
            // The wait ends only once b1 is in the document and the lock at l/u reads false again,
            // so the assertions see a finished build.
            return users[0] != null && users[0].containsKey("b1") && Boolean.FALSE.equals(TestWorld.read("l/u"));
        }, 30000);

        // b1's gain is total minus baseline: 5000 - 4000 = 1000.
        assertEquals(1000L, ((Map<?, ?>) users[0].get("b1")).get("m"));
        assertEquals(9000L, ((Map<?, ?>) users[0].get("b2")).get("p"));
        // b3, with 0 points, is left out of the ranking document.
        assertFalse(users[0].containsKey("b3"));
        // b2 had no baseline, so the build writes its current total, 9000, as this month's start;
        // b1's existing 4000 is left as it was.
        assertEquals(9000L, TestWorld.read("users/b2/" + MONTH));
        assertEquals(4000L, TestWorld.read("users/b1/" + MONTH));
    }

    @Test
    public void rankBuildEndsWithNoScoredPlayerAndAnUnreadableBuildTime() {
        // The only player has 0 points, and l/d holds a value that cannot be read as a build time.
        player("z1", "Zed", 0, 100, "ita");
        FirebaseDatabase.getInstance().getReference().child("l/d").setValue("");

        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("Cod", 2));

        // the build lock set at its start is released
        assertTrue(TestWorld.until(() -> Boolean.FALSE.equals(TestWorld.read("l/u")), 30000));
    }

    @Test
    public void rankingButtonAfterAQuizAddsThePointsAndOpensTheGeneralRanking() {
        player("me", "Ann", 5000, 4000, "ita");
        TestWorld.signIn("me", "Ann");
        // ShowShare is turned off, and the test then expects the end-of-quiz dialog to be the
        // latest one shown.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ShowShare", false).commit();
        TestWorld.open(new Intent(app, StartActivity.class));
        HomeActivity home = (HomeActivity) TestWorld.open(next(20000));
        home.navigationView.setSelectedItemId(R.id.navigation_quiz);
        TestWorld.open(TestWorld.nextStarted()).findViewById(R.id.buttonStart).performClick();
        QuizActivity quiz = (QuizActivity) TestWorld.open(next(20000));
        // Ten rounds: each clicks the answer whose text starts with "Right", then runs the main
        // looper past the question time limit so the quiz moves on.
        for (int n = 0; n < 10; n++) {
            for (TextView answer : quiz.answerViews) if (answer.getText().toString().startsWith("Right")) answer.performClick();
            ShadowLooper.idleMainLooper(QuizActivity.questionTimeLimit + 100, TimeUnit.MILLISECONDS);
        }
        TestWorld.until(() -> app.getString(R.string.end_of_quiz).equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle()), 20000);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The positive button of the end-of-quiz dialog opens the general ranking (type 1), and
        // the player's total in the cloud has risen above its starting 5000.
        Intent ranking = next(30000);
        assertEquals(1, ranking.getIntExtra("type", -1));
        assertTrue((Long) TestWorld.read("users/me/p") > 5000);
    }
}
