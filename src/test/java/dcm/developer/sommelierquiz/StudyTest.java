/*
 * Checks the Study path from the Quiz tab. Touching Study runs the tab's check, which either
 * starts StudyActivity or shows a dialog; the study screen then serves, pages through, reports and
 * saves a list of questions. Every test starts from reset, which writes 12 questions per topic and
 * level, deletes the app's files and default preferences and restores the chapter selection, so
 * files and preferences written by another test are gone. touchStudy and study are the usual ways
 * in, while the last test opens StudyActivity directly to check session order.
 */
package dcm.developer.sommelierquiz;

import app.util.AppUtils;
import static dcm.developer.sommelierquiz.QuizTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

import app.cellar.data.QuizItem;
import app.statistics.PointsStore;
import app.statistics.SimpleDate;
import dcm.developer.sommelierquiz.activity.SelectQuizActivity;
import dcm.developer.sommelierquiz.activity.StartActivity;
import dcm.developer.sommelierquiz.activity.StudyActivity;

/** Study mode from the Quiz tab. */
@RunWith(RobolectricTestRunner.class)
public class StudyTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        TestWorld.resetCloud();
        // 4 topics × 4 levels × 12 gives 192 questions, with ids 0 to 191 and 48 per level.
        TestWorld.questions(12);
        for (String file : ctx.fileList()) ctx.deleteFile(file);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().clear().commit();
        // Cloned so that changes a test makes to the selection leave DEFAULT_CHAPTERS itself
        // untouched.
        SelectQuizActivity.chapterSelection = SelectQuizActivity.DEFAULT_CHAPTERS.clone();
        StartActivity.quizData = null;
    }

    /** Touches Study on a fresh Quiz tab and runs the check the app makes. */
    private SelectQuizActivity touchStudy() {
        SelectQuizActivity tab = (SelectQuizActivity) TestWorld.open(new Intent(ctx, SelectQuizActivity.class));
        // Only a down event is sent; the loop then settles in 100 ms steps, for up to 15 s, while
        // the tab reports that it is loading.
        tab.findViewById(R.id.buttonStudy).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int i = 0; i < 150 && tab.loading; i++) TestWorld.settle(100);
        return tab;
    }

    private StudyActivity study() {
        touchStudy();
        return (StudyActivity) TestWorld.open(started());
    }

    private static ViewGroup arrows(StudyActivity study) {
        // The main layout's second child holds the arrows: child 0 goes back and child 1 goes
        // forward.
        return (ViewGroup) study.mainLayout.getChildAt(1);
    }

    // Job 1
    @Test
    public void studyOpensOncePerDayByTheCloudDateThenOffersTheReviewAgain() {
        // 2500 offline points are expected to make the session level 2.
        new PointsStore(ctx).saveOfflinePoints(2500);
        TestWorld.signIn("u1", "Ann");
        FirebaseDatabase.getInstance().getReference().child("users/u1/n").setValue("Ann");
        touchStudy();
        Intent first = started();
        assertTrue(first.getBooleanExtra("is_new", false));
        assertEquals(2, first.getIntExtra("level", 0));
        // The study date is written to the cloud under users/u1/y as today's date.
        assertEquals(SimpleDate.today().toString(), TestWorld.read("users/u1/y"));
        TestWorld.open(first);

        // this device forgot the date; the cloud's date still counts
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("LastStudyDate").commit();
        // A second touch on the same day gets the review-finished dialog, and accepting it starts
        // a session that is not new.
        touchStudy();
        assertEquals(ctx.getString(R.string.review_finished), title());
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(TestWorld.nextStarted().getBooleanExtra("is_new", true));
    }

    // Job 2
    @Test
    public void studyShowsTheRightAnswerAndWrapsAround() {
        StudyActivity study = study();
        // 48 is the 12 questions per topic of one level across the 4 topics.
        assertEquals("1/48", study.counterView.getText().toString());
        // the score bar is laid out wide enough for its 48 spots before anything draws it
        assertEquals(49 * 72, study.progressView.scoreBar.getWidth());
        TextView right = study.findViewById(R.id.textViewAnswer0);
        assertEquals(study.currentQuestion.options.get(0), right.getText().toString());
        assertTrue(right.getText().toString().startsWith("Right"));

        // Back from question 1 wraps to 48; forward twice then goes 48 to 1 to 2, so the current
        // question is index 1.
        arrows(study).getChildAt(0).performClick();
        assertEquals("48/48", study.counterView.getText().toString());
        arrows(study).getChildAt(1).performClick();
        arrows(study).getChildAt(1).performClick();
        assertEquals("2/48", study.counterView.getText().toString());
        assertSame(study.questions.get(1), study.currentQuestion);
    }

    // Job 3
    @Test
    public void reportFromStudyReachesTheCloud() {
        StudyActivity study = study();
        study.findViewById(R.id.layout_reports).performClick();
        LinearLayout form = (LinearLayout) shadowOf(dialog()).getView();
        ((EditText) form.getChildAt(form.getChildCount() - 1)).setText("Answer is outdated");
        // The text goes into the form's last child, its EditText, and confirming sends the report.
        press(DialogInterface.BUTTON_POSITIVE);
        // Waits up to about 10 s for the r node to appear, then takes the first report under it.
        for (int i = 0; i < 100 && TestWorld.read("r") == null; i++) TestWorld.settle(100);
        Map<String, Object> report = (Map<String, Object>) ((Map<String, Object>) TestWorld.read("r")).values().iterator().next();
        // The id is compared as a long because the report's value comes back as a Long.
        assertEquals((long) study.currentQuestion.id, report.get("i"));
        assertEquals("Answer is outdated", report.get("c"));
    }

    // Job 4
    @Test
    public void leavingKeepsTheSessionForTheNextStudy() {
        StudyActivity study = study();
        // Back asks for confirmation; yes returns to the Quiz tab and keeps the session, so a
        // later Study touch offers to resume it and its positive button gives the same list.
        study.onBackPressed();
        assertEquals(ctx.getString(R.string.exit), title());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SelectQuizActivity.class.getName(), TestWorld.nextStarted().getComponent().getClassName());

        touchStudy();
        press(DialogInterface.BUTTON_POSITIVE);
        StudyActivity again = (StudyActivity) TestWorld.open(TestWorld.nextStarted());
        assertEquals(study.questions, again.questions);
    }

    // Rule: a session resumes as it was; a new one serves the review list first, then unstudied questions
    @Test
    public void sessionOrderIsResumedThenReviewThenNew() {
        // 60 per topic and level puts ids 0 to 59 in Red level 1, so review ids 5 and 3 are level
        // 1 questions among 240 at that level.
        TestWorld.questions(60);
        AppUtils.addReviewQuestion(ctx, 5);
        AppUtils.addReviewQuestion(ctx, 3);
        Intent intent = new Intent(ctx, StudyActivity.class)
                .putExtra("array_chapter", SelectQuizActivity.DEFAULT_CHAPTERS).putExtra("level", 1);
        ArrayList<QuizItem> first = ((StudyActivity) TestWorld.open(intent)).questions;
        // A session holds 100 questions; the review ids come first in the order they were added,
        // and the review list is emptied once served.
        assertEquals(100, first.size());
        assertEquals(5, first.get(0).id);
        assertEquals(3, first.get(1).id);
        assertTrue(AppUtils.loadReviewList(ctx).questionIds.isEmpty());

        // The same intent starts a new session of level 1 questions, none of them from the first.
        ArrayList<QuizItem> second = ((StudyActivity) TestWorld.open(intent)).questions;
        for (QuizItem q : second) assertTrue(q.level == 1 && !first.contains(q));

        // is_new false resumes the saved session, so the list equals the second one.
        intent.putExtra("is_new", false);
        assertEquals(second, ((StudyActivity) TestWorld.open(intent)).questions);
    }
}
