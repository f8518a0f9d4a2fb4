/*
 * Exercises the Quiz tab (SelectQuizActivity) and the quiz it starts (QuizActivity) against the
 * questions TestWorld loads, checking dialogs, stored counters, review lists and cloud records.
 * reset() returns shared inputs to a known state before each test: cloud, twelve questions, the
 * app's files and preferences, the media player shadow and the static selections in
 * StatisticsStore, SelectQuizActivity and StartActivity. The helpers build on each other:
 * quizTab() opens the tab, start() presses Start and opens the started quiz, answer() taps an
 * option and advances the main looper past the pause, and finish() answers until the quiz ends.
 * started() and awaitDialog() poll TestWorld in 100 ms steps, up to 150 rounds, for background
 * work that opens a screen or a dialog.
 */
package dcm.developer.sommelierquiz;

import app.util.AppUtils;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.cellar.data.QuestionLoader;
import app.cellar.data.QuizItem;
import app.cellar.data.StatisticsStore;
import app.cloud.Friend;
import app.cloud.PostHolder;
import app.statistics.CounterStore;
import app.statistics.PointsStore;
import app.statistics.SimpleDate;
import app.statistics.VisitTracker;
import app.zoom.ZoomImageView;
import dcm.developer.sommelierquiz.activity.HomeActivity;
import dcm.developer.sommelierquiz.activity.QuizActivity;
import dcm.developer.sommelierquiz.activity.SelectQuizActivity;
import dcm.developer.sommelierquiz.activity.StartActivity;

/** The Quiz tab, the quiz, its end dialog, reports and proposed questions. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        TestWorld.resetCloud();
        // Twelve questions, more than the ten a quiz asks.
        TestWorld.questions(12);
        // Deletes all app files, so anything the stores wrote in an earlier test does not leak in.
        for (String file : ctx.fileList()) ctx.deleteFile(file);
        // one second between answers; sounds are playable media
        prefs().edit().clear().putInt("QuestionTimer", 1).commit();
        // Each sound is given a 500 ms duration and no preparation delay; Robolectric's media
        // player shadow needs such info for the sources it plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // These statics survive from test to test, so they are cleared; the chapter selection gets
        // a copy of the defaults because tests switch chapters off, and one test checks
        // DEFAULT_CHAPTERS stays {true, true, true, false}.
        StatisticsStore.questionPool = null;
        StatisticsStore.lastChapter = -1;
        StatisticsStore.chapterFlags = null;
        SelectQuizActivity.chapterSelection = SelectQuizActivity.DEFAULT_CHAPTERS.clone();
        StartActivity.quizData = null;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /** The player's level through the points a past session left: 0 → 1, 2500 → 2, 6000 → 3. */
    private void points(int offline) {
        new PointsStore(ctx).saveOfflinePoints(offline);
    }

    /** A signed-in player with a cloud profile, as the startup leaves them. */
    private void signedIn(int score) {
        TestWorld.signIn("u1", "Ann");
        Map<String, Object> user = new HashMap<>();
        user.put("n", "Ann");
        // The score goes both to the cloud record and to quizData, so later checks on users/u1/p
        // start from it, e.g. 100 becomes 200 after a 10/10 quiz.
        user.put("p", score);
        FirebaseDatabase.getInstance().getReference().child("users/u1").setValue(user);
        StartActivity.quizData = new PostHolder(new Friend("u1", "Ann", null, "ita", null, score, 0, true, false), null);
    }

    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is a showing AlertDialog, so a dismissed one does not
        // count and title() can be polled.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    static String title() {
        AlertDialog dialog = dialog();
        return dialog == null ? null : shadowOf(dialog).getTitle().toString();
    }

    static void press(int which) {
        dialog().getButton(which).performClick();
        // Runs the main looper's queued work so the button's effects are done when press returns.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the app's background work until it starts a screen, and returns that screen's intent. */
    static Intent started() {
        // Peeking leaves the intent for nextStarted, which still returns null if nothing started
        // within the 150 rounds.
        for (int i = 0; i < 150 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            TestWorld.settle(100);
        }
        return TestWorld.nextStarted();
    }

    /** Runs the app's background work until a dialog with this title shows. */
    static void awaitDialog(String title) {
        // title.equals(title()) is false while no dialog shows, so a null keeps the loop waiting;
        // the final assert fails the test if the dialog never appears.
        for (int i = 0; i < 150 && !title.equals(title()); i++) {
            TestWorld.settle(100);
        }
        assertEquals(title, title());
    }

    private SelectQuizActivity quizTab() {
        return (SelectQuizActivity) TestWorld.open(new Intent(ctx, SelectQuizActivity.class));
    }

    /** Start, "continue without account" when asked, and the quiz the app opens. */
    private QuizActivity start(SelectQuizActivity tab) {
        tab.findViewById(R.id.buttonStart).performClick();
        // The sign-in question shows only for a signed-out player, so signed-in tests go straight
        // on.
        if (ctx.getString(R.string.user_not_logged).equals(title())) press(DialogInterface.BUTTON_NEGATIVE);
        return (QuizActivity) TestWorld.open(started());
    }

    private static TextView option(QuizActivity quiz, String prefix) {
        for (TextView view : quiz.answerViews) {
            // Returns the first answer whose text starts with the prefix, or null if none does;
            // the tests use the prefixes "Right" and "Wrong".
            if (view.getText().toString().startsWith(prefix)) return view;
        }
        return null;
    }

    /** Taps an answer and lets the pause before the next question pass. */
    private static void answer(QuizActivity quiz, String prefix) {
        option(quiz, prefix).performClick();
        // questionTimeLimit plus 100 ms of main-looper time lets the delayed step after an answer
        // run.
        ShadowLooper.idleMainLooper(QuizActivity.questionTimeLimit + 100, TimeUnit.MILLISECONDS);
    }

    private void finish(QuizActivity quiz) {
        while (!quiz.quizFinished) answer(quiz, "Right");
        awaitDialog(ctx.getString(R.string.end_of_quiz));
    }

    // Job 1 (its three small charts: ChartTest)
    @Test
    public void setupScreenCapsTheLevelAndNamesTheChapters() {
        // 2500 points put the player at level 2, which the tab shows as selected.
        points(2500);
        SelectQuizActivity tab = quizTab();
        assertEquals("\u2022 Red", tab.chapter1Switch.getText().toString());
        assertEquals("\u2022 Dessert", tab.chapter4Switch.getText().toString());
        assertEquals(2, tab.getSelectedLevel());

        // Moving the bar shows the select_level info first; releasing it above the allowed level
        // snaps it back to 33 and shows level_not_available.
        tab.levelSeekBar.setProgress(80);
        assertEquals(ctx.getString(R.string.select_level), title());
        press(DialogInterface.BUTTON_POSITIVE);
        shadowOf(tab.levelSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(tab.levelSeekBar);
        assertEquals(33, tab.levelSeekBar.getProgress());
        assertEquals(ctx.getString(R.string.level_not_available), title());
        press(DialogInterface.BUTTON_POSITIVE);
        // The info dialog does not show again, yet the cap still applies: releasing at 40 also
        // snaps back to 33.
        tab.levelSeekBar.setProgress(40);
        assertNull("the level info shows once", dialog());
        shadowOf(tab.levelSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(tab.levelSeekBar);
        assertEquals(33, tab.levelSeekBar.getProgress());

        // The fourth chapter asks for confirmation as a difficult one and stays on after OK.
        tab.chapter4Switch.performClick();
        assertEquals(ctx.getString(R.string.difficult_question), title());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(tab.chapter4Switch.isChecked());
    }

    // Job 2, with the harmless mistake of no chapter selected
    @Test
    public void startAsksSignedOutPlayerThenOpensQuizWithChosenChaptersAndLevel() {
        points(2500);
        SelectQuizActivity tab = quizTab();
        // Switching off the first three chapters leaves none, since the fourth starts off.
        tab.chapter1Switch.performClick();
        tab.chapter2Switch.performClick();
        tab.chapter3Switch.performClick();
        // The signed-out question comes before the chapter check; only after continuing does
        // no_selected_chap show, and no quiz starts.
        tab.findViewById(R.id.buttonStart).performClick();
        assertEquals(ctx.getString(R.string.user_not_logged), title());
        press(DialogInterface.BUTTON_NEGATIVE);
        awaitDialog(ctx.getString(R.string.no_selected_chap));
        assertNull(TestWorld.nextStarted());
        assertArrayEquals(new boolean[]{true, true, true, false}, SelectQuizActivity.DEFAULT_CHAPTERS);

        tab.chapter1Switch.performClick();
        // This Start is not asked the sign-in question again, since started() then finds the quiz
        // intent.
        tab.findViewById(R.id.buttonStart).performClick();
        Intent quiz = started();
        assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
        // The intent carries the chosen chapters under "array_chapter" and the level under
        // "level"; starting also stores a "QuizNotify" time later than now.
        assertArrayEquals(new boolean[]{true, false, false, false}, quiz.getBooleanArrayExtra("array_chapter"));
        assertEquals(2, quiz.getIntExtra("level", 0));
        assertTrue(prefs().getLong("QuizNotify", 0) > System.currentTimeMillis());
    }

    // Job 3
    @Test
    public void answersAreColouredCountedAndWrongOnesQueuedForStudy() {
        // 1990 points: the first right answer, worth 10, takes the player to 2000, and after the
        // pause the quiz shows level_exceeded.
        points(1990);
        QuizActivity quiz = start(quizTab());
        assertEquals(10, quiz.questions.size());

        TextView right = option(quiz, "Right");
        right.performClick();
        // The tapped right answer gets the true-style background, and the sound plays at left
        // volume 1.
        assertEquals(R.drawable.rect_shape_style_true, shadowOf(right.getBackground()).getCreatedFromResId());
        assertTrue(quiz.mediaPlayer.isPlaying());
        assertEquals(1f, ((ShadowMediaPlayer) org.robolectric.shadow.api.Shadow.extract(quiz.mediaPlayer)).getLeftVolume(), 0);
        ShadowLooper.idleMainLooper(QuizActivity.questionTimeLimit + 100, TimeUnit.MILLISECONDS);
        assertEquals(ctx.getString(R.string.level_exceeded), title());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, quiz.questionIndex);

        int wrongId = quiz.currentQuestion.id;
        answer(quiz, "Wrong");
        int lateId = quiz.currentQuestion.id;
        // Calling onFinish on the countdown plays a timeout without waiting out the timer.
        quiz.countDownTimer.onFinish();
        ShadowLooper.idleMainLooper(QuizActivity.questionTimeLimit + 100, TimeUnit.MILLISECONDS);

        // The wrong and the timed-out question are queued for study in the order they came; only
        // the right answer scored, 10 points, the global counter reads count 1 of total 3, and the
        // results read {1, -1, -1}.
        assertEquals(Arrays.asList(wrongId, lateId), AppUtils.loadReviewList(ctx).questionIds);
        assertEquals(10, new PointsStore(ctx).loadTotal() - 1990);
        CounterStore stats = new CounterStore(ctx);
        assertEquals(1, stats.globalCounter.entries.get(0).count);
        assertEquals(3, stats.globalCounter.entries.get(0).total);
        assertArrayEquals(new int[]{1, -1, -1}, Arrays.copyOf(quiz.answerResults, 3));
    }

    // Job 3: a quiz that the system destroys mid-question scores no timeout afterwards
    @Test
    public void destroyedQuizStopsItsCountdownAndSound() {
        SelectQuizActivity tab = quizTab();
        tab.findViewById(R.id.buttonStart).performClick();
        if (ctx.getString(R.string.user_not_logged).equals(title())) press(DialogInterface.BUTTON_NEGATIVE);
        // Built with a controller so the test can pause, stop and destroy the quiz itself.
        ActivityController<QuizActivity> controller = Robolectric.buildActivity(QuizActivity.class, started()).setup();
        QuizActivity quiz = controller.get();
        controller.pause().stop().destroy();
        // 35 s of main-looper time would let a running countdown and sound finish; nothing is
        // recorded afterwards and the player is gone.
        ShadowLooper.idleMainLooper(35, TimeUnit.SECONDS);
        assertNull(quiz.mediaPlayer);
        assertTrue(new CounterStore(ctx).globalCounter.entries.isEmpty());
        assertTrue(AppUtils.loadReviewList(ctx).questionIds.isEmpty());
    }

    // Job 4
    @Test
    public void endDialogButtonsLeaveTheQuizAsNamed() {
        signedIn(100);
        QuizActivity quiz = start(quizTab());
        finish(quiz);
        // Ten right answers give 10/10 and, at 10 points each, take the cloud points from 100 to
        // 200 once the negative button returns to the tab.
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith(ctx.getString(R.string.congratulations) + " 10/10"));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(SelectQuizActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(100L + 10 * 10, TestWorld.read("users/u1/p"));

        quiz = start(quizTab());
        finish(quiz);
        // The neutral button here turns off "ShowShare", returns to the tab and finishes the quiz.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(prefs().getBoolean("ShowShare", true));
        assertEquals(SelectQuizActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(quiz.isFinishing());

        quiz = start(quizTab());
        finish(quiz);
        // With ShowShare off the neutral button reads title_home and opens Home instead.
        assertEquals(ctx.getString(R.string.title_home), dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
    }

    // Job 5
    @Test
    public void backAsksThenSyncsPointsAndReturns() {
        signedIn(100);
        QuizActivity quiz = start(quizTab());
        answer(quiz, "Right");

        // A RoboMenu filled by the activity's own onCreateOptionsMenu gives a real volume item to
        // select; exit then starts the launcher, an intent with CATEGORY_HOME.
        RoboMenu menu = new RoboMenu(ctx);
        quiz.onCreateOptionsMenu(menu);
        quiz.onOptionsItemSelected(menu.findItem(R.id.action_volume_off));
        assertFalse(AppUtils.isVolumeOn(ctx));
        quiz.onOptionsItemSelected(new RoboMenuItem(R.id.action_exit));
        assertTrue(TestWorld.nextStarted().hasCategory(Intent.CATEGORY_HOME));

        // Back asks quit_quiz; confirming syncs the one right answer, 100 + 10 = 110, and returns
        // to the tab.
        quiz.onBackPressed();
        assertEquals(ctx.getString(R.string.quit_quiz), title());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SelectQuizActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(110L, TestWorld.read("users/u1/p"));
    }

    // Job 6
    @Test
    public void reportGoesToTheCloudWithAnEarlierFailedOne() {
        signedIn(100);
        // A report kept locally as failed, with "lost before" as its text; it is sent along with
        // the new one.
        AppUtils.saveFailedQuestion(ctx, "7;u1;lost before;en;false;true;false;true");
        QuizActivity quiz = start(quizTab());
        // The report flow takes three dialogs: a first one confirmed, then report_problem with its
        // explanation, then the form.
        quiz.findViewById(R.id.layout_reports).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ctx.getString(R.string.report_problem), title());
        assertEquals(ctx.getString(R.string.enter_info_about_problem), shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);

        // The form is a LinearLayout with a checkbox first and a text field last; checking the
        // first box shows in the report as "k" "0".
        LinearLayout form = (LinearLayout) shadowOf(dialog()).getView();
        ((CheckBox) form.getChildAt(0)).setChecked(true);
        ((EditText) form.getChildAt(form.getChildCount() - 1)).setText("Two right answers");
        press(DialogInterface.BUTTON_POSITIVE);
        // Polls up to 10 s until "r" holds two reports, since background work writes them.
        for (int i = 0; i < 100 && !(TestWorld.read("r") instanceof Map && ((Map<?, ?>) TestWorld.read("r")).size() == 2); i++) {
            TestWorld.settle(100);
        }

        Map<String, Map<String, Object>> reports = (Map<String, Map<String, Object>>) TestWorld.read("r");
        assertEquals(2, reports.size());
        // Sending clears the locally kept failed report.
        assertNull(AppUtils.readFailedQuestion(ctx));
        Map<String, Object> report = null;
        // The new report is the one whose "c" is not the earlier text.
        for (Map<String, Object> r : reports.values()) if (!"lost before".equals(r.get("c"))) report = r;
        assertEquals((long) quiz.currentQuestion.id, report.get("i"));
        assertEquals("0", report.get("k"));
        assertEquals("Two right answers", report.get("c"));
        assertEquals("u1", report.get("u"));
    }

    // Job 7, with the harmless mistake of an empty answer
    @Test
    public void proposedQuestionGoesToTheCloudWithItsAuthor() {
        signedIn(100);
        SelectQuizActivity tab = quizTab();
        // The create-question entry shows a dialog whose OK opens the form.
        tab.findViewById(R.id.layout_create_quiz).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        AlertDialog form = dialog();
        ((EditText) form.findViewById(R.id.editTextQuestion)).setText("Which grape makes Barolo?");
        ((EditText) form.findViewById(R.id.editTextAnswer1)).setText("Nebbiolo");
        // With one answer filled, the form warns with warning_add_question; the test keeps using
        // the same form afterwards.
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ctx.getString(R.string.warning_add_question), shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);

        ((EditText) form.findViewById(R.id.editTextAnswer2)).setText("Barbera");
        // With two answers the proposal is sent and quiz_add shows; it is stored under "q" with
        // its text, answers and author u1, and the author's "q" reads 4.
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDialog(ctx.getString(R.string.quiz_add));
        Map<String, Object> question = (Map<String, Object>) ((Map<String, Object>) TestWorld.read("q")).values().iterator().next();
        assertEquals("Which grape makes Barolo?", question.get("i"));
        assertEquals("Nebbiolo", question.get("1"));
        assertEquals("Barbera", question.get("2"));
        assertEquals("u1", question.get("u"));
        assertEquals(4L, TestWorld.read("users/u1/q"));
    }

    // Job 7: a failure flag left by an earlier timed-out proposal, sent late since, stops no new one
    @Test
    public void proposedQuestionIsSentAfterAnEarlierTimedOutOne() {
        signedIn(100);
        SelectQuizActivity tab = quizTab();
        // Sets the flag a timed-out proposal leaves; the tab still sends the new one and clears
        // the flag.
        tab.missPropQuestion = true;
        tab.findViewById(R.id.layout_create_quiz).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        AlertDialog form = dialog();
        ((EditText) form.findViewById(R.id.editTextQuestion)).setText("Which grape makes Soave?");
        ((EditText) form.findViewById(R.id.editTextAnswer1)).setText("Garganega");
        ((EditText) form.findViewById(R.id.editTextAnswer2)).setText("Trebbiano");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDialog(ctx.getString(R.string.quiz_add));
        assertNotNull(TestWorld.read("q"));
        assertFalse(tab.missPropQuestion);
    }

    // Job 8
    @Test
    public void questionImageOpensFullScreen() {
        // Each loaded question gets the note "wine_barolo", so the question image has a picture
        // and a tap opens the full-screen dialog.
        for (QuizItem item : QuestionLoader.questions) item.note = "wine_barolo";
        QuizActivity quiz = start(quizTab());
        quiz.findViewById(R.id.imageViewQuestion).performClick();
        assertTrue(quiz.imageDialog.isShowing());
        ViewGroup frame = quiz.imageDialog.findViewById(R.id.imageLayout);
        // The zoom view is the last child of imageLayout.
        ZoomImageView zoom = (ZoomImageView) frame.getChildAt(frame.getChildCount() - 1);
        assertNotNull(zoom.getDrawable());
        // a pinch: the second finger (pointer index 1) goes down and up
        zoom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        zoom.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN));
        // touchMode reads 2 while both pointers are down and 0 after the second lifts.
        assertEquals(2, zoom.touchMode);
        zoom.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_UP));
        assertEquals(0, zoom.touchMode);
        zoom.setImageDrawable(null);
        assertNull(zoom.getDrawable());
        quiz.imageDialog.findViewById(R.id.imageClose).performClick();
        assertFalse(quiz.imageDialog.isShowing());
    }

    private static MotionEvent pinch(int action) {
        // Two pointers, ids 0 and 1, at (10,10) and (200,200); pointer index 1 is packed into the
        // action with ACTION_POINTER_INDEX_SHIFT so the event names the second finger, and both
        // precisions are 1.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        ids[1].id = 1;
        at[0].x = at[0].y = 10;
        at[1].x = at[1].y = 200;
        return MotionEvent.obtain(0, 0, action | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    // Rule: questions come from the chosen level and chapters, and none comes twice while the
    // selection stays
    @Test
    public void questionsFollowLevelAndChaptersWithoutRepeats() {
        // Thirty questions replace the twelve from reset.
        TestWorld.questions(30);
        // 6000 points reach level 3, so the higher level buttons can be used.
        points(6000);
        SelectQuizActivity tab = quizTab();
        // Turning off the first and third switches leaves the second, whose questions carry
        // chapter 1; the level-3 button draws level 2.
        tab.chapter1Switch.performClick();
        tab.chapter3Switch.performClick();
        tab.findViewById(R.id.buttonLevel3).performClick();
        ArrayList<QuizItem> second = start(tab).questions;
        for (QuizItem q : second) assertTrue(q.chapter == 1 && q.level == 2);

        // A fresh tab keeps the chapter choice through the static chapterSelection, so only the
        // level is picked again, and the new quiz repeats none of the previous one's questions.
        tab = quizTab();
        tab.findViewById(R.id.buttonLevel3).performClick();
        ArrayList<QuizItem> third = start(tab).questions;
        for (QuizItem q : third) assertTrue(q.chapter == 1 && !second.contains(q));

        tab = quizTab();
        // The level-4 button draws from levels 2 and 3, as asserted.
        tab.findViewById(R.id.buttonLevel4).performClick();
        for (QuizItem q : start(tab).questions) assertTrue(q.level == 2 || q.level == 3);
    }

    // Rule: the daily limit, 10 quizzes at level 1 and 5 above
    @Test
    public void dailyLimitEndsTheQuizzesOfTheDay() {
        // With notLoggedQuiz false, this Start opens the quiz without the sign-in question being
        // answered.
        prefs().edit().putBoolean("notLoggedQuiz", false).commit();
        VisitTracker day = new VisitTracker(ctx);
        // Nine visits today plus the quiz started below make ten, the level-1 limit, so the next
        // Start shows end_daily_quiz.
        for (int i = 0; i < 9; i++) day.recordDay(SimpleDate.today());
        SelectQuizActivity tab = quizTab();
        tab.findViewById(R.id.buttonStart).performClick();
        assertEquals(QuizActivity.class.getName(), started().getComponent().getClassName());

        tab = quizTab();
        tab.findViewById(R.id.buttonStart).performClick();
        awaitDialog(ctx.getString(R.string.end_daily_quiz_title));
        assertEquals(ctx.getString(R.string.end_daily_quiz), shadowOf(dialog()).getMessage().toString());

        // At level 2 the count file is deleted and five visits recorded, reaching the limit of 5,
        // so Start shows the end dialog and opens nothing.
        points(2500);
        ctx.deleteFile("statistics\\count.ser");
        for (int i = 0; i < 5; i++) day.recordDay(SimpleDate.today());
        tab = quizTab();
        tab.findViewById(R.id.buttonStart).performClick();
        awaitDialog(ctx.getString(R.string.end_daily_quiz_title));
        assertNull(TestWorld.nextStarted());
    }
}
