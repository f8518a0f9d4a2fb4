package dcm.developer.sommelierquiz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.cellar.data.StatisticsStore;
import dcm.developer.sommelierquiz.activity.*;

@RunWith(RobolectricTestRunner.class)
public class B2ScratchTry {
    Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestWorld.resetCloud();
        TestWorld.questions(12);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().clear().commit();
        for (String f : ctx.fileList()) ctx.deleteFile(f);
        StatisticsStore.questionPool = null; StatisticsStore.lastChapter = -1; StatisticsStore.chapterFlags = null;
    }

    static void dump(String tag) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog) {
            System.out.println(tag + " DIALOG: " + shadowOf((AlertDialog) d).getTitle() + " | " + shadowOf((AlertDialog) d).getMessage() + " showing=" + d.isShowing());
        } else System.out.println(tag + " dialog: " + d + (d != null ? " showing=" + d.isShowing() : ""));
    }

    static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility()==View.VISIBLE) sb.append("[").append(((TextView) v).getText()).append("]");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    @Test
    public void tryQuiz() {
        HomeActivity home = (HomeActivity) TestWorld.open(new Intent(ctx, HomeActivity.class));
        TestWorld.settle(200);
        while (TestWorld.nextStarted() != null) {}
        home.navigationView.setSelectedItemId(R.id.navigation_quiz);
        Intent i = TestWorld.nextStarted();
        System.out.println("next: " + i);
        SelectQuizActivity sq = (SelectQuizActivity) TestWorld.open(i);
        StringBuilder sb = new StringBuilder(); texts(sq.getWindow().getDecorView(), sb); System.out.println("SQ: " + sb);
        dump("after open");
        sq.findViewById(R.id.buttonStart).performClick();
        dump("after start");
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestWorld.settle(3000);
        dump("after continue");
        Intent q = TestWorld.nextStarted();
        System.out.println("next: " + q + " " + (q != null ? q.getExtras() : null));
        QuizActivity qa = (QuizActivity) TestWorld.open(q);
        sb = new StringBuilder(); texts(qa.getWindow().getDecorView(), sb); System.out.println("QA: " + sb);
        System.out.println("questions " + qa.questions.size() + " " + qa.questions);
        for (int n = 0; n < 10; n++) {
            TextView right = null;
            for (TextView t : qa.answerViews) if (t.getText().toString().startsWith("Right")) right = t;
            TextView wrong = null;
            for (TextView t : qa.answerViews) if (t.getText().toString().startsWith("Wrong")) wrong = t;
            if (n % 3 == 0) right.performClick(); else if (n % 3 == 1) wrong.performClick(); else qa.countDownTimer.onFinish();
            TestWorld.settle(50);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(qa.questionTimeLimit + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
            dump("after answer " + n);
        }
        TestWorld.settle(3000);
        dump("end");
        System.out.println("points " + qa.levelStore.points + " correct " + qa.correctCount + " review " + d.f.a.c.a.P0(ctx).questionIds);
    }

    static Object read(String path) {
        final Object[] v = new Object[1];
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            public void onDataChange(com.google.firebase.database.DataSnapshot s) { v[0] = s.getValue(); }
            public void onCancelled(com.google.firebase.database.DatabaseError e) {}
        });
        TestWorld.settle(50);
        return v[0];
    }

    Object follow(Intent i, int max) {
        Object last = null;
        for (int n = 0; n < max && i != null; n++) {
            System.out.println("open " + i.getComponent().getShortClassName());
            long t0 = System.currentTimeMillis();
            last = TestWorld.open(i);
            System.out.println("opened in " + (System.currentTimeMillis() - t0));
            for (int k = 0; k < 30 && (i = TestWorld.nextStarted()) == null; k++) TestWorld.settle(1000);
            System.out.println("settled in " + (System.currentTimeMillis() - t0));
            dump("on " + last.getClass().getSimpleName());
        }
        return last;
    }

    @Test
    public void trySignedIn() {
        TestWorld.signIn("u1", "Ann");
        Object a = follow(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()), 4);
        System.out.println("quizData " + StartActivity.quizData + " " + (StartActivity.quizData != null ? StartActivity.quizData.post + " " + StartActivity.quizData.data : ""));
        System.out.println("cloud " + read(""));
        HomeActivity home = (HomeActivity) a;
        home.navigationView.setSelectedItemId(R.id.navigation_quiz);
        SelectQuizActivity sq = (SelectQuizActivity) TestWorld.open(TestWorld.nextStarted());
        sq.findViewById(R.id.buttonStart).performClick();
        TestWorld.settle(4000);
        dump("after start");
        QuizActivity qa = (QuizActivity) TestWorld.open(TestWorld.nextStarted());
        for (int n = 0; n < 10; n++) {
            for (TextView t : qa.answerViews) if (t.getText().toString().startsWith("Right")) { t.performClick(); break; }
            TestWorld.settle(20);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(qa.questionTimeLimit + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        TestWorld.settle(4000);
        dump("end");
        System.out.println("cloud " + read(""));
        System.out.println("points " + qa.levelStore.points + " data " + StartActivity.quizData.data + " post " + StartActivity.quizData.post.score);
    }

    static AlertDialog latest() { return (AlertDialog) ShadowDialog.getLatestDialog(); }
    static void press(int which) { latest().getButton(which).performClick(); TestWorld.settle(300); }

    @Test
    public void tryLevel2() {
        // questions with an image
        TestWorld.questions(12);
        for (app.cellar.data.QuizItem q : app.cellar.data.QuestionLoader.questions) if (q.id % 2 == 0) q.note = "wine_barolo";
        TestWorld.signIn("u1", "Ann");
        java.util.HashMap<String, Object> u = new java.util.HashMap<>(); u.put("n", "Ann"); u.put("p", 2500);
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("users/u1").setValue(u);
        StartActivity.quizData = new app.cloud.PostHolder(new app.cloud.Friend("u1", "Ann", null, "ita", null, 2500, 0, true, false), null);
        new app.statistics.PointsStore(ctx).saveOfflinePoints(2500);
        SelectQuizActivity sq = (SelectQuizActivity) TestWorld.open(new Intent(ctx, SelectQuizActivity.class));
        dump("open");
        System.out.println("startLevel " + sq.startLevel + " progress " + sq.levelSeekBar.getProgress() + " sel " + sq.getSelectedLevel());
        sq.findViewById(R.id.buttonLevel4).performClick(); dump("level4 icon"); press(DialogInterface.BUTTON_POSITIVE);
        sq.findViewById(R.id.buttonLevel2).performClick(); System.out.println("after L1 icon progress " + sq.levelSeekBar.getProgress());
        sq.findViewById(R.id.buttonLevel3).performClick(); System.out.println("after L2 icon progress " + sq.levelSeekBar.getProgress());
        sq.levelSeekBar.setProgress(80); dump("drag"); press(DialogInterface.BUTTON_POSITIVE);
        shadowOf(sq.levelSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(sq.levelSeekBar);
        dump("drop at 80"); System.out.println("progress " + sq.levelSeekBar.getProgress());
        sq.chapter4Switch.performClick(); dump("ch4"); press(DialogInterface.BUTTON_POSITIVE);
        System.out.println("ch4 " + sq.chapter4Switch.isChecked());
        sq.chapter1Switch.performClick(); sq.chapter2Switch.performClick(); sq.chapter3Switch.performClick(); sq.chapter4Switch.performClick();
        System.out.println("switches " + sq.chapter1Switch.isChecked() + sq.chapter2Switch.isChecked() + sq.chapter3Switch.isChecked() + sq.chapter4Switch.isChecked());
        sq.findViewById(R.id.buttonStart).performClick();
        TestWorld.settle(6000);
        dump("start none");
        System.out.println("DEFAULT " + java.util.Arrays.toString(SelectQuizActivity.DEFAULT_CHAPTERS) + " sel " + java.util.Arrays.toString(SelectQuizActivity.chapterSelection));
        System.out.println("cloud " + read(""));
        sq.chapter1Switch.performClick(); sq.chapter4Switch.performClick(); press(DialogInterface.BUTTON_POSITIVE);
        sq.findViewById(R.id.buttonStart).performClick();
        TestWorld.settle(6000);
        dump("start");
        Intent qi = TestWorld.nextStarted();
        System.out.println("next " + qi + " " + (qi != null ? qi.getExtras() : null));
        QuizActivity qa = (QuizActivity) TestWorld.open(qi);
        System.out.println("questions " + qa.questions);
        // report
        qa.findViewById(R.id.layout_reports).performClick();
        AlertDialog rd = latest();
        System.out.println("report dialog " + shadowOf(rd).getTitle());
        press(DialogInterface.BUTTON_POSITIVE); dump("empty report");
        press(DialogInterface.BUTTON_POSITIVE); dump("after ok");
        rd = latest();
        android.widget.LinearLayout lay = (android.widget.LinearLayout) shadowOf(rd).getView();
        ((android.widget.CheckBox) lay.getChildAt(1)).setChecked(true);
        ((android.widget.EditText) lay.getChildAt(lay.getChildCount() - 1)).setText("typo; here");
        press(DialogInterface.BUTTON_POSITIVE);
        TestWorld.settle(1500);
        System.out.println("r " + read("r") + " timer " + qa.countDownTimer + " secs " + qa.secondsLeft);
        // image
        View img = qa.findViewById(R.id.imageViewQuestion);
        System.out.println("img " + img + " note " + qa.currentQuestion.note);
        if (img != null) { img.performClick(); System.out.println("imgdialog " + qa.imageDialog + " showing " + qa.imageDialog.isShowing()); qa.imageDialog.findViewById(R.id.imageClose).performClick(); System.out.println("closed " + !qa.imageDialog.isShowing()); }
        // volume
        System.out.println("VolOn " + d.f.a.c.a.H0(ctx) + " mp " + qa.mediaPlayer);
        for (int n = 0; n < 10; n++) {
            for (TextView t : qa.answerViews) if (t.getText().toString().startsWith("Right")) { t.performClick(); break; }
            if (n == 0) System.out.println("mp after tap " + qa.mediaPlayer + " " + (qa.mediaPlayer != null && qa.mediaPlayer.isPlaying()));
            TestWorld.settle(20);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(qa.questionTimeLimit + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        TestWorld.settle(6000);
        dump("end");
        System.out.println("cloud " + read(""));
        AlertDialog end = latest();
        for (int w : new int[]{-1, -2, -3}) { android.widget.Button b = end.getButton(w); System.out.println("button " + w + " " + (b != null && b.getVisibility()==View.VISIBLE ? b.getText() : null)); }
        press(DialogInterface.BUTTON_NEUTRAL);
        TestWorld.settle(3000);
        dump("after neutral");
        System.out.println("next " + TestWorld.nextStarted() + " finishing " + qa.isFinishing() + " ShowShare " + PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("ShowShare", true));
    }
}
