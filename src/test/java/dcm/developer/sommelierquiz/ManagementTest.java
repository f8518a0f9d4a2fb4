/*
 * Tests the admin screens for proposed questions, reports, players and settings against an
 * in-memory cloud under Robolectric. seed() clears the cloud and the static lists the screens keep
 * between runs, then writes three question records and three report records. open() starts a
 * screen and waits up to 20 seconds for its loading dialog to close. The tests click cards, dialog
 * buttons, the bottom bar and menu items, then read back what the screens wrote to the cloud.
 * Numbers read back as Long, so the expected values are 1L, 4L and so on.
 */
package dcm.developer.sommelierquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import app.cloud.CloudRecordStore;
import app.views.report.ReportRecordView;
import dcm.developer.sommelierquiz.activity.StartActivity;
import dcm.developer.sommelierquiz.management.NotificationsManagerActivity;
import dcm.developer.sommelierquiz.management.QuizManagerActivity;
import dcm.developer.sommelierquiz.management.ReportsManagerActivity;
import dcm.developer.sommelierquiz.management.UsersManagerActivity;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;

/**
 * The admin screens, opened by intent over proposed questions (/q), reports (/r), players
 * (/users, rank/rank) and the settings (/b, /d) written into the in-memory cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagementTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DatabaseReference db = FirebaseDatabase.getInstance().getReference();

    @Before
    public void seed() {
        TestWorld.resetCloud();
        // These statics persist across tests; resetting them forces each screen to load again from
        // the freshly seeded cloud.
        QuizManagerActivity.quizzes = null;
        ReportsManagerActivity.reports = null;
        StartActivity.ranking = null;
        CloudRecordStore.remoteCounter = -1;
        // Two questions from u1 are in state 0 and one from u2 is in state 1; sameStateIsRefused
        // relies on that state-1 question.
        db.child("q/2026_10_01_10_00_00_000").setValue(question("Which grape?", "u1", 0));
        db.child("q/2026_10_02_10_00_00_000").setValue(question("Which region?", "u1", 0));
        db.child("q/2026_10_03_10_00_00_000").setValue(question("Which year?", "u2", 1));
        // The reports differ in their k and c values, including null for both, so the details
        // dialog can be checked against the first one.
        db.child("r/2026_10_01_11_00_00_000").setValue(report(3, "u1", "0;2", "typo"));
        db.child("r/2026_10_02_11_00_00_000").setValue(report(4, "u2", "1", null));
        db.child("r/2026_10_03_11_00_00_000").setValue(report(5, "u2", null, null));
    }

    /**
     * Builds the map stored for a question under /q; the state passed in is the value the tests
     * later read back at s.
     */
    private static Map<String, Object> question(String text, String uid, int state) {
        Map<String, Object> q = new HashMap<>();
        q.put("i", text);
        q.put("1", "Right");
        q.put("2", "Wrong");
        q.put("l", "en");
        q.put("u", uid);
        q.put("s", state);
        return q;
    }

    /**
     * Builds the map stored for a report under /r; flags and comment may be null.
     */
    private static Map<String, Object> report(int id, String uid, String flags, String comment) {
        Map<String, Object> r = new HashMap<>();
        r.put("i", id);
        r.put("l", "en");
        r.put("u", uid);
        r.put("k", flags);
        r.put("c", comment);
        return r;
    }

    private <T> T open(Class<T> screen) {
        // screen.cast makes a wrong activity type fail at once instead of at first use.
        T activity = screen.cast(TestWorld.open(new Intent(context, screen)));
        // the screens load behind a progress dialog
        TestWorld.until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(), 20000);
        return activity;
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void barOpensEachScreen() {
        QuizManagerActivity quiz = open(QuizManagerActivity.class);
        BottomNavigationView bar = quiz.findViewById(R.id.management_navigation);
        int[] items = {R.id.navigation_reports, R.id.navigation_notifications, R.id.navigation_user};
        Class<?>[] screens = {ReportsManagerActivity.class, NotificationsManagerActivity.class, UsersManagerActivity.class};
        for (int i = 0; i < items.length; i++) {
            // menuView holds one item view per menu entry, and the item whose id matches is
            // clicked.
            ViewGroup row = bar.menuView;
            for (int j = 0; j < row.getChildCount(); j++) {
                if (((BottomNavigationItemView) row.getChildAt(j)).item.getItemId() == items[i]) row.getChildAt(j).performClick();
            }
            // Each click must start the matching screen, in the order of the items and screens
            // arrays.
            assertEquals(screens[i].getName(), TestWorld.nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void usersAreListedByMonthlyGain() {
        Map<String, Object> users = new HashMap<>();
        users.put("u1", player("Ann", 500, 20));
        users.put("u2", player("Bob", 100, 90));
        Map<String, Object> rank = new HashMap<>();
        rank.put("u", users);
        // The players go into the rank/rank document under u, merged into whatever that document
        // already holds.
        FirebaseFirestore.getInstance().collection("rank").document("rank").set(rank, SetOptions.merge());
        // loadRanking blocks, so it runs through background(), and its result is stored in
        // StartActivity.ranking before the screen opens and reads it.
        StartActivity.ranking = background(() -> new CloudRecordStore(context).loadRanking());

        UsersManagerActivity screen = open(UsersManagerActivity.class);
        LinearLayout list = screen.findViewById(R.id.leaderboardList);
        // the title, then one row a player, the best monthly gain first
        assertEquals(3, list.getChildCount());
        assertEquals("Bob", ((TextView) list.getChildAt(1).findViewById(R.id.textViewUserName)).getText().toString());
        assertEquals("Ann", ((TextView) list.getChildAt(2).findViewById(R.id.textViewUserName)).getText().toString());
    }

    private static Map<String, Object> player(String name, int points, int gain) {
        Map<String, Object> p = new HashMap<>();
        p.put("n", name);
        p.put("i", "photos/" + name);
        p.put("c", "ita");
        p.put("p", points);
        p.put("m", gain);
        return p;
    }

    @Test
    public void proposedQuestionIsApprovedWithABonus() {
        QuizManagerActivity screen = open(QuizManagerActivity.class);
        // All three seeded questions appear as cards before any filter is applied.
        assertEquals(3, screen.cardContainer.getChildCount());
        ReportRecordView card = card(screen.allCards, "2026_10_01_10_00_00_000");
        card.performClick();
        EditText question = dialog().findViewById(R.id.tvQuestion);
        assertEquals("Which grape?", question.getText().toString());
        question.setText("Which grape is it?");
        // The positive button on the edit dialog keeps the edited text and opens the bonus dialog.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the bonus dialog proposes 4
        assertEquals("4", ((EditText) shadowOf(dialog()).getView()).getText().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // settle(0) runs the posted work so the upload starts before the wait on the progress
        // dialog.
        TestWorld.settle(0);
        TestWorld.until(() -> !screen.progressDialog.isShowing(), 20000);

        // The state goes from 0 to 1 and the edited text replaces the old one.
        assertEquals(1L, TestWorld.read("q/2026_10_01_10_00_00_000/s"));
        assertEquals("Which grape is it?", TestWorld.read("q/2026_10_01_10_00_00_000/i"));
        // The proposed bonus of 4 goes to both add and q of the question's author.
        assertEquals(4L, TestWorld.read("users/u1/add"));
        assertEquals(4L, TestWorld.read("users/u1/q"));
        // the Approved filter keeps the two approved cards
        screen.filterButtons.get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The approved filter now shows the card just approved plus the seeded state-1 question.
        assertEquals(2, screen.cardContainer.getChildCount());
    }

    @Test
    public void emptyBonusSendsNothing() {
        QuizManagerActivity quizzes = open(QuizManagerActivity.class);
        card(quizzes.allCards, "2026_10_01_10_00_00_000").performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((EditText) shadowOf(dialog()).getView()).setText("");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestWorld.settle(0);
        // Nothing was written: the state stays 0 and the dialog stays open for a new amount.
        assertEquals(0L, TestWorld.read("q/2026_10_01_10_00_00_000/s"));
        assertEquals(true, quizzes.alertDialog.isShowing());

        ReportsManagerActivity reports = open(ReportsManagerActivity.class);
        card(reports.allCards, "2026_10_01_11_00_00_000").performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((EditText) shadowOf(dialog()).getView()).setText("");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestWorld.settle(0);
        // For the report, s was never set, so it reads as null rather than 0.
        assertNull(TestWorld.read("r/2026_10_01_11_00_00_000/s"));
        assertEquals(true, reports.alertDialog.isShowing());
    }

    @Test
    public void sameStateIsRefused() {
        QuizManagerActivity screen = open(QuizManagerActivity.class);
        card(screen.allCards, "2026_10_03_10_00_00_000").performClick();
        // This question is already in state 1, and approving it again is refused with a message.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(context.getString(R.string.new_state_is_the_same), shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void checkedQuestionsAreDeleted() {
        QuizManagerActivity screen = open(QuizManagerActivity.class);
        // Checking a card marks it for the delete action in the menu.
        card(screen.allCards, "2026_10_02_10_00_00_000").setChecked(true);
        shadowOf(screen).clickMenuItem(R.id.action_delete);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait ends once the container holds one card fewer.
        TestWorld.until(() -> screen.cardContainer.getChildCount() == 2, 20000);
        assertNull(TestWorld.read("q/2026_10_02_10_00_00_000"));
        // Only the checked record is removed; the other two remain under /q.
        assertEquals(2, ((Map<?, ?>) TestWorld.read("q")).size());
    }

    @Test
    public void reportIsShownAndApprovedWithABonus() {
        ReportsManagerActivity screen = open(ReportsManagerActivity.class);
        card(screen.allCards, "2026_10_01_11_00_00_000").performClick();
        AlertDialog details = dialog();
        // The first report's details show its comment, and its k value "0;2" shows as wrong
        // question checked and wrong answer unchecked.
        assertEquals("typo", ((TextView) details.findViewById(R.id.tvComment)).getText().toString());
        assertEquals(true, ((CheckBox) details.findViewById(R.id.cbWrongQuestion)).isChecked());
        assertEquals(false, ((CheckBox) details.findViewById(R.id.cbWrongAnswer)).isChecked());
        details.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the bonus dialog proposes 2
        assertEquals("2", ((EditText) shadowOf(dialog()).getView()).getText().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestWorld.settle(0);
        TestWorld.until(() -> !screen.progressDialog.isShowing(), 20000);
        assertEquals(1L, TestWorld.read("r/2026_10_01_11_00_00_000/s"));
        // The bonus of 2 goes to both r and add of the reporting user.
        assertEquals(2L, TestWorld.read("users/u1/r"));
        assertEquals(2L, TestWorld.read("users/u1/add"));
    }

    @Test
    public void checkedReportsAreDeleted() {
        ReportsManagerActivity screen = open(ReportsManagerActivity.class);
        card(screen.allCards, "2026_10_03_11_00_00_000").setChecked(true);
        shadowOf(screen).clickMenuItem(R.id.action_delete);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait needs both the card list shrinking to 2 and the progress dialog closing, so the
        // cloud write has finished before the read below.
        TestWorld.until(() -> screen.allCards.size() == 2 && !screen.progressDialog.isShowing(), 20000);
        assertNull(TestWorld.read("r/2026_10_03_11_00_00_000"));
        assertEquals(2, ((Map<?, ?>) TestWorld.read("r")).size());
    }

    @Test
    public void settingsAreLoadedAndSaved() {
        db.child("b/w").setValue(10);
        Map<String, Object> d = new HashMap<>();
        d.put("m", true);
        d.put("l", "example.com/give");
        d.put("q", 3);
        db.child("d").setValue(d);
        NotificationsManagerActivity screen = open(NotificationsManagerActivity.class);
        assertEquals("10", screen.weeklyBonusField.getText().toString());
        assertEquals("https://example.com/give", screen.linkField.getText().toString());
        assertEquals("3", screen.dailyQuizCountField.getText().toString());
        assertEquals(CloudRecordStore.AccessLevel.All, screen.targetSpinner.getSelectedItem());

        screen.weeklyBonusField.setText("20");
        screen.linkField.setText("https://example.org/x");
        screen.dailyQuizCountField.setText("5");
        // The spinner is set by the enum's ordinal, so its entries follow the order of
        // AccessLevel.
        screen.targetSpinner.setSelection(CloudRecordStore.AccessLevel.NotClick.ordinal());
        shadowOf(screen).clickMenuItem(R.id.action_save);
        TestWorld.until(() -> !screen.progressDialog.isShowing(), 20000);
        assertEquals(context.getString(R.string.successful_update), shadowOf(dialog()).getTitle().toString());
        // On save the link is stored without its scheme, and choosing NotClick stores d/m as
        // false.
        assertEquals("example.org/x", TestWorld.read("d/l"));
        assertEquals(20L, TestWorld.read("b/w"));
        assertEquals(false, TestWorld.read("d/m"));
        assertEquals(5L, TestWorld.read("d/q"));
        // update reads them back into the form
        screen.linkField.setText("");
        // Update reloads the cloud values into the form, restoring the cleared link and the
        // NotClick choice.
        shadowOf(screen).clickMenuItem(R.id.action_update);
        TestWorld.until(() -> !screen.progressDialog.isShowing(), 20000);
        assertEquals("https://example.org/x", screen.linkField.getText().toString());
        assertEquals(CloudRecordStore.AccessLevel.NotClick, screen.targetSpinner.getSelectedItem());
        // an empty counter saves nothing and says so
        screen.weeklyBonusField.setText("");
        screen.linkField.setText("https://example.net");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        TestWorld.until(() -> !screen.progressDialog.isShowing(), 20000);
        assertEquals(context.getString(R.string.internet_not_available), shadowOf(dialog()).getTitle().toString());
        assertEquals("example.org/x", TestWorld.read("d/l"));
    }

    /**
     * Finds the card whose question key matches, or returns null when none does.
     */
    private static ReportRecordView card(java.util.List<ReportRecordView> cards, String key) {
        for (ReportRecordView card : cards) {
            if (card.getQuestion().getKey().equals(key)) return card;
        }
        return null;
    }

    /** Runs one of the store's blocking calls off the main thread, as the app's tasks do. */
    private static <T> T background(java.util.concurrent.Callable<T> call) {
        // The work runs on its own thread while the main thread waits up to 60 seconds; get() then
        // returns the result or throws, and any exception is rethrown wrapped in an
        // IllegalStateException.
        java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(call);
        new Thread(task).start();
        TestWorld.until(task::isDone, 60000);
        try {
            return task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
