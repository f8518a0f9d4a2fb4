/*
 * Tests the Exam tab, the exam itself, the certificates and the saving and sharing of them,
 * against an in-memory cloud under Robolectric. setUp clears the cloud, preferences and private
 * files, signs in user u1, stores 3000 points and grants storage permission. saveUser then writes
 * the user map to /users/u1 before a screen opens, and openTab waits for the tab's loading dialog
 * to close. The helpers drive the main looper: press clicks a button on the latest dialog and runs
 * whatever it posts, and next advances time so the following question appears. Results are checked
 * through values read back from the cloud, files, started intents and toasts.
 */
package dcm.developer.sommelierquiz;

import app.util.AppUtils;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.cellar.data.QuestionLine;
import app.quiz.ui.ExamReportSendTask;
import app.statistics.PointsStore;
import app.statistics.SimpleDate;
import app.storage.records.ResultStore;
import dcm.developer.sommelierquiz.activity.ExamActivity;
import dcm.developer.sommelierquiz.activity.ExamQuizActivity;
import dcm.developer.sommelierquiz.activity.FileSaveActivity;
import dcm.developer.sommelierquiz.activity.StartActivity;

/** The Exam tab, the exam, its certificates and saving and sharing them. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Each test fills this map, and saveUser pushes it whole, so keys must be put before saveUser
     * runs.
     */
    private final Map<String, Object> user = new HashMap<>();

    @Before
    public void setUp() {
        TestWorld.resetCloud();
        TestWorld.questions(34); // chapters 1-3 go into an exam: 102 questions a level
        // commit() writes synchronously, so stored settings such as the volume flag are already
        // gone before the activity reads them.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().clear().commit();
        // This also deletes the points and certificate files, so the points must be written after
        // this loop, never before it.
        for (String f : ctx.fileList()) ctx.deleteFile(f);
        // quizData is static and outlives a test, so it is cleared to make each screen load the
        // user again.
        StartActivity.quizData = null;
        TestWorld.signIn("u1", "Ann");
        user.put("n", "Ann");
        PointsStore points = new PointsStore(ctx);
        points.points = 3000; // enough for the level 1 exam
        points.savePoints();
        // Granted here so that sharing and saving reach storage; the denial test overrides it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void saveUser() {
        FirebaseDatabase.getInstance().getReference().child("users").child("u1").setValue(user);
    }

    /** Level 1 passed before: in the cloud and its certificate file. */
    private ExamActivity openTabWithLevel1() {
        user.put("e", 1);
        saveUser();
        // The 40 by 30 bitmap stands in for the earned certificate, and the share test checks for
        // the same width of 40.
        AppUtils.saveBitmap(ctx, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), "exam\\u1_lev_1.png", false);
        return openTab(new Intent(ctx, ExamActivity.class));
    }

    private ExamActivity openTab(Intent intent) {
        ExamActivity tab = (ExamActivity) TestWorld.open(intent);
        // The tab loads the user behind progressDialog2, so nothing on it can be trusted in a test
        // before that dialog closes.
        waitFor(() -> !tab.progressDialog2.isShowing());
        return tab;
    }

    private static void waitFor(BooleanSupplier done) {
        // Polls the main looper in 100 ms steps for up to 30 seconds; the assertTrue after it
        // turns a timeout into a test failure instead of a silent pass.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            TestWorld.settle(100);
        }
        assertTrue(done.getAsBoolean());
    }

    private static AlertDialog dialog() {
        // This takes the latest dialog of any kind, so it throws ClassCastException if that dialog
        // is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        // The click's handlers post work to the main looper, and idle() runs that work before the
        // test asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    private ExamQuizActivity openExam() {
        // Level 1 matches the 3000 points granted in setUp.
        return (ExamQuizActivity) TestWorld.open(new Intent(ctx, ExamQuizActivity.class).putExtra("ExamLevel", 1));
    }

    private static TextView answer(ExamQuizActivity exam, boolean right) {
        for (TextView view : exam.answerViews) {
            // Answers are told apart by whether their text starts with "Right"; the first match is
            // returned, or null when none matches.
            if (view.getText().toString().startsWith("Right") == right) {
                return view;
            }
        }
        return null;
    }

    private static void next() {
        // 2100 ms is enough for the next question to appear after an answer, as the counter moving
        // from 1/100 to 2/100 shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    @Test
    public void examTabShowsEarnedCertificatesInColourOthersGrey() {
        ExamActivity tab = openTabWithLevel1();
        // Level 1 was passed, so its certificate has no colour filter; the levels not passed get a
        // filter, which greys them.
        assertNull(((ImageView) tab.findViewById(R.id.ivCertificate1)).getColorFilter());
        assertNotNull(((ImageView) tab.findViewById(R.id.ivCertificate2)).getColorFilter());
        assertNotNull(((ImageView) tab.findViewById(R.id.ivCertificate4)).getColorFilter());
    }

    @Test
    public void certificateTapOpensZoomWithShareAndSaveOrNotAvailable() {
        ExamActivity tab = openTabWithLevel1();
        tab.findViewById(R.id.ivCertificate1).performClick();
        // Tapping opens the zoom dialog and then an alert over it, so the zoom is the
        // second-to-last dialog shown.
        Dialog zoom = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        assertTrue(zoom.findViewById(R.id.ivShare).isShown() && zoom.findViewById(R.id.ivSave).isShown());
        assertEquals(ctx.getString(R.string.share_your_progress), shadowOf(dialog()).getTitle().toString());
        tab.findViewById(R.id.ivCertificate2).performClick();
        // A level not yet passed shows a different title instead of the share prompt.
        assertEquals(ctx.getString(R.string.certificate_not_available), shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void startExamSavesTheDateAndOpensTheLevel() {
        saveUser();
        ExamActivity tab = openTab(new Intent(ctx, ExamActivity.class));
        tab.findViewById(R.id.buttonStartExam).performClick();
        // The info dialog only appears after the tab checks the user in the cloud, hence the wait
        // on both its title and its visibility.
        waitFor(() -> dialog().isShowing() && ctx.getString(R.string.exam_info_title).equals(shadowOf(dialog()).getTitle().toString()));
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(tab::isFinishing);
        Intent exam = TestWorld.nextStarted();
        assertEquals(ExamQuizActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals(1, exam.getIntExtra("ExamLevel", 0));
        // Starting the exam writes today's date to users/u1/ed, which the seven-day wait test
        // counts from.
        assertEquals(SimpleDate.today().toString(), TestWorld.read("users/u1/ed"));
    }

    @Test
    public void takingTheExamCountsDownAndScoresTimeOutAsWrong() {
        ExamQuizActivity exam = openExam();
        // The exam asks 100 questions.
        assertEquals(100, exam.questions.size());
        assertEquals("1/100", exam.questionCounter.getText().toString());
        answer(exam, true).performClick();
        next();
        assertEquals("2/100", exam.questionCounter.getText().toString());
        // No answer is given to question 2, so after 31 seconds its countdown has reached 0 and
        // the question counts as timed out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("0", exam.countdownText.getText().toString());
        // answerResults records 1 for a right answer and -1 for a timeout, and correctCount counts
        // only the right ones.
        assertEquals(1, exam.answerResults[0]);
        assertEquals(-1, exam.answerResults[1]);
        assertEquals(1, exam.correctCount);
    }

    @Test
    public void reportDuringTheExamAsksForDetailsThenUploadsAndTheTimerGoesOn() {
        ExamQuizActivity exam = openExam();
        // Five seconds pass first, so the countdown has already moved when the report opens and
        // stops it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        exam.findViewById(R.id.layout_reports).performClick();
        int stopped = exam.remainingSeconds;
        // With the comment left empty the first positive click only shows a warning; its OK then
        // reopens the report form.
        press(DialogInterface.BUTTON_POSITIVE); // nothing said: the warning
        assertEquals(ctx.getString(R.string.enter_info_about_problem), message());
        press(DialogInterface.BUTTON_POSITIVE); // its OK reopens the report
        findEdit(dialog().getWindow().getDecorView()).setText("typo");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !exam.loadingDialog.isShowing());
        // The report is stored under a generated key below /r, so the test takes the only entry
        // there.
        Map<String, Object> report = (Map<String, Object>) ((Map<String, Object>) TestWorld.read("r")).values().iterator().next();
        assertEquals("typo", report.get("c"));
        assertEquals("u1", report.get("u"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds after the upload the remaining time has dropped below the value saved when
        // the report opened, which shows the timer resumed.
        assertTrue(exam.remainingSeconds < stopped);
    }

    @Test
    public void reportThatCannotBeSentKeepsTheEarlierUnsentOne() {
        ExamQuizActivity exam = openExam();
        exam.findViewById(R.id.layout_reports).performClick();
        String earlier = new QuestionLine(7, "u1", "old", "en", true, false, false, true).toString();
        // An older report is stored as unsent first, so the test can check that the failed new one
        // does not replace it.
        AppUtils.saveFailedQuestion(ctx, earlier);
        // On the main thread no cloud answer arrives, so both sends time out as with no network.
        new ExamReportSendTask(exam, exam, new QuestionLine(8, "u1", "new", "en", true, false, false, true)).doInBackground();
        // The earlier line is still the stored one, so the new report that could not be sent did
        // not overwrite it.
        assertEquals(earlier, AppUtils.readFailedQuestion(ctx));
    }

    /**
     * A depth-first search that returns the first EditText in the view tree, or null when there is
     * none.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEdit(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void passedExamSavesTheLevelAndDrawsTheNamedCertificate() {
        saveUser();
        ExamQuizActivity exam = openExam();
        for (int n = 0; n < 100; n++) {
            // The first 60 answers are right and the last 40 wrong: exactly 60 of 100.
            answer(exam, n < 60).performClick();
            next();
        }
        // nameInput only exists once the pass dialog asking for a name has been built.
        waitFor(() -> exam.nameInput != null && dialog().isShowing());
        assertFalse(exam.loadingDialog.isShowing());
        // Pressing OK with the name field empty gives a toast and keeps the dialog open.
        press(DialogInterface.BUTTON_POSITIVE); // no name: refused
        assertEquals(ctx.getString(R.string.invalid_name), ShadowToast.getTextOfLatestToast());
        exam.nameInput.setText("Ann Smith");
        press(DialogInterface.BUTTON_POSITIVE);
        Intent tab = TestWorld.nextStarted();
        // The typed name is passed to the Exam tab in the nameSurname extra, and opening that tab
        // writes the certificate file.
        assertEquals("Ann Smith", tab.getStringExtra("nameSurname"));
        // The level in users/u1/e is raised to 1 when the name is confirmed.
        assertEquals(1, ((Number) TestWorld.read("users/u1/e")).intValue());
        openTab(tab);
        assertTrue(new File(ctx.getFilesDir(), "exam\\u1_lev_1.png").exists());
        // The local history for u1 now holds the level 1 entry.
        assertEquals("1;true;true|", new ResultStore(ctx).getHistory("u1").toString());
    }

    @Test
    public void firstShareWritesThePngForTheChooserAndGrantsTheBonusOnce() throws Exception {
        ExamActivity tab = openTabWithLevel1();
        // Sharing twice checks that the bonus is granted only once.
        for (int share = 0; share < 2; share++) {
            tab.findViewById(R.id.ivCertificate1).performClick();
            press(DialogInterface.BUTTON_POSITIVE);
            waitFor(() -> !tab.progressDialog2.isShowing());
        }
        // After two shares add is 25, not 50, and g is set to true.
        assertEquals(25, ((Number) TestWorld.read("users/u1/add")).intValue());
        assertEquals(true, TestWorld.read("users/u1/g"));
        Intent chooser = TestWorld.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, and the PNG's content URI is in that inner intent's
        // stream extra.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
            // Decoding the shared stream gives the 40-pixel-wide bitmap saved in
            // openTabWithLevel1.
            assertEquals(40, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void savingACertificateCopiesThePngIntoTheChosenFolder() throws Exception {
        ExamActivity tab = openTabWithLevel1();
        tab.findViewById(R.id.ivCertificate1).performClick();
        Dialog zoom = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        zoom.findViewById(R.id.ivSave).performClick();
        File folder = new File(Environment.getExternalStorageDirectory(), "Certs");
        // The folder is created before FileSaveActivity opens, so it appears in the list.
        folder.mkdirs();
        FileSaveActivity save = (FileSaveActivity) TestWorld.open(TestWorld.nextStarted());
        ListView list = (ListView) save.listLayout.getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            // The folder entry is found by its text ending in "Certs/" and then clicked to choose
            // it.
            if (list.getItemAtPosition(i).toString().endsWith("Certs/")) {
                list.performItemClick(null, i, i);
            }
        }
        // The typed name "mine" becomes mine.png in the chosen folder.
        save.nameFilter.setText("mine");
        save.saveButton.performClick();
        // The saved file must match the stored certificate byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(ctx.getFilesDir(), "exam\\u1_lev_1.png").toPath()),
                Files.readAllBytes(new File(folder, "mine.png").toPath()));
    }

    @Test
    public void sharingOrSavingWithoutStorageSaysSoAndSharesNothing() {
        ExamActivity tab = openTabWithLevel1();
        // External storage now points to a folder that was never created, so both writes fail.
        ShadowEnvironment.setExternalStorageDirectory(new File(ctx.getCacheDir(), "no-card").toPath());
        tab.findViewById(R.id.ivCertificate1).performClick();
        Dialog zoom = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !tab.progressDialog2.isShowing());
        assertEquals(ctx.getString(R.string.certificate_not_saved), ShadowToast.getTextOfLatestToast());
        // When the share fails, no chooser is started.
        assertNull(TestWorld.nextStarted());
        zoom.findViewById(R.id.ivSave).performClick();
        FileSaveActivity save = (FileSaveActivity) TestWorld.open(TestWorld.nextStarted());
        ShadowToast.reset();
        save.nameFilter.setText("mine");
        save.saveButton.performClick();
        assertEquals(ctx.getString(R.string.certificate_not_saved), ShadowToast.getTextOfLatestToast());
        // The save screen stays open after a failed save.
        assertFalse(save.isFinishing());
    }

    @Test
    public void deniedStoragePermissionIsNotAskedForAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ExamActivity tab = openTabWithLevel1();
        tab.findViewById(R.id.ivCertificate1).performClick();
        Dialog zoom = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        press(DialogInterface.BUTTON_POSITIVE); // share
        ShadowActivity.PermissionsRequest asked = shadowOf(tab).getLastRequestedPermission();
        // The share request is answered with a denial.
        tab.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The last request is still the same object, so the app did not ask again after the
        // denial.
        assertSame(asked, shadowOf(tab).getLastRequestedPermission());
        zoom.findViewById(R.id.ivSave).performClick();
        ActivityController<FileSaveActivity> save = Robolectric.buildActivity(FileSaveActivity.class, TestWorld.nextStarted()).setup();
        asked = shadowOf(save.get()).getLastRequestedPermission();
        save.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Closing the system permission dialog pauses and resumes the activity; the resume must
        // not trigger a new request.
        save.pause().resume(); // the permission dialog closes
        assertSame(asked, shadowOf(save.get()).getLastRequestedPermission());
    }

    @Test
    public void leavingTheExamAsksThenReturnsToTheExamTab() {
        ExamQuizActivity exam = openExam();
        // The volume menu item stores a preference that AppUtils.isVolumeOn reads back.
        exam.onOptionsItemSelected(new RoboMenuItem(R.id.action_volume_off));
        assertFalse(AppUtils.isVolumeOn(ctx));
        exam.onOptionsItemSelected(new RoboMenuItem(R.id.action_exit));
        // Exit starts the home screen.
        assertTrue(TestWorld.nextStarted().hasCategory(Intent.CATEGORY_HOME));
        // After this answer the next question is already scheduled when back is pressed.
        answer(exam, true).performClick(); // leaving while the next question is due
        exam.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ExamActivity.class.getName(), TestWorld.nextStarted().getComponent().getClassName());
        assertTrue(exam.isFinishing());
        next();
        // Once the exam is left, the scheduled step is dropped, so the counter stays at 1/100.
        assertEquals("1/100", exam.questionCounter.getText().toString());
    }

    // 60 right of 100 passes: passedExamSavesTheLevelAndDrawsTheNamedCertificate
    @Test
    public void passRuleNeedsTheLevelsShareOfRightAnswers() {
        saveUser();
        ExamQuizActivity exam = openExam();
        // Setting correctCount directly and calling finishExam skips answering 100 questions: 59
        // right of 100 is 59%, one point under the 60% minimum.
        exam.correctCount = 59;
        ExamQuizActivity.finishExam(exam);
        assertTrue(message().endsWith("59% (min 60%)."));
        press(DialogInterface.BUTTON_POSITIVE);
        // A failed exam sends the user back to the Exam tab.
        assertEquals(ExamActivity.class.getName(), TestWorld.nextStarted().getComponent().getClassName());
    }

    @Test
    public void sevenDayWaitCountsFromTheLastExamDate() {
        // The last exam was 6 days ago, so 1 day of the 7-day wait is left.
        user.put("ed", SimpleDate.today().plusDays(-6).toString());
        saveUser();
        ExamActivity tab = openTab(new Intent(ctx, ExamActivity.class));
        tab.findViewById(R.id.buttonStartExam).performClick();
        waitFor(() -> dialog().isShowing() && !tab.progressDialog2.isShowing());
        assertEquals(ctx.getString(R.string.waiting_for_exam) + " 1 " + ctx.getString(R.string.day) + ".", message());
        // Moving the date back to 7 days ago ends the wait; quizData is cleared below so the tab
        // reads the new date.
        FirebaseDatabase.getInstance().getReference().child("users/u1/ed").setValue(SimpleDate.today().plusDays(-7).toString());
        StartActivity.quizData = null;
        tab.findViewById(R.id.buttonStartExam).performClick();
        waitFor(() -> dialog().isShowing() && !tab.progressDialog2.isShowing());
        assertEquals(ctx.getString(R.string.exam_info_title), shadowOf(dialog()).getTitle().toString());
    }
}
