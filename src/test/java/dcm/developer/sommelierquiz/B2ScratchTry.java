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
        org.robolectric.shadows.ShadowLog.stream = System.out;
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
        System.out.println("lim " + qa.limitReached + " logged " + qa.loggedIn + " unl " + qa.levelUnlocked + " date " + qa.todayDate + " holder " + qa.levelResultHolder + " pts " + qa.levelStore.points + " user " + qa.currentUser + " data " + StartActivity.quizData.data);
        AlertDialog end = latest();
        for (int w : new int[]{-1, -2, -3}) { android.widget.Button b = end.getButton(w); System.out.println("button " + w + " " + (b != null && b.getVisibility()==View.VISIBLE ? b.getText() : null)); }
        press(DialogInterface.BUTTON_NEUTRAL);
        TestWorld.settle(3000);
        dump("after neutral");
        System.out.println("next " + TestWorld.nextStarted() + " finishing " + qa.isFinishing() + " ShowShare " + PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("ShowShare", true));
    }

    QuizActivity runQuiz() {
        QuizActivity qa = (QuizActivity) TestWorld.open(new Intent(ctx, QuizActivity.class)
                .putExtra("array_chapter", new boolean[]{true, true, true, false}).putExtra("user_logged", false).putExtra("level", 1));
        for (int n = 0; n < 10; n++) {
            for (TextView t : qa.answerViews) if (t.getText().toString().startsWith("Right")) { t.performClick(); break; }
            org.robolectric.shadows.ShadowLooper.idleMainLooper(qa.questionTimeLimit + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        TestWorld.settle(1500);
        dump("end");
        return qa;
    }

    void pressAndSee(QuizActivity qa, int which) {
        android.widget.Button b = latest().getButton(which);
        System.out.println("PRESS " + b.getText());
        b.performClick();
        TestWorld.settle(2500);
        Intent n = TestWorld.nextStarted();
        System.out.println("  -> next " + n + (n != null ? " " + n.getExtras() : "") + " finishing " + qa.isFinishing());
        dump("  after");
    }

    @Test
    public void tryButtons() {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("QuestionTimer", 1).commit();
        StartActivity.quizData = null;
        pressAndSee(runQuiz(), DialogInterface.BUTTON_NEGATIVE); // OK
        TestWorld.signIn("u1", "Ann");
        java.util.HashMap<String, Object> u = new java.util.HashMap<>(); u.put("n", "Ann"); u.put("p", 100);
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("users/u1").setValue(u);
        StartActivity.quizData = new app.cloud.PostHolder(new app.cloud.Friend("u1", "Ann", null, "ita", null, 100, 0, true, false), null);
        pressAndSee(runQuiz(), DialogInterface.BUTTON_POSITIVE); // share yes
        System.out.println("cloud " + read("users"));
        pressAndSee(runQuiz(), DialogInterface.BUTTON_NEGATIVE); // share no
        System.out.println("cloud " + read("users"));
        pressAndSee(runQuiz(), DialogInterface.BUTTON_NEUTRAL); // don't show again
        pressAndSee(runQuiz(), DialogInterface.BUTTON_POSITIVE); // ranking
        TestWorld.settle(3000); dump("ranking later"); Intent n = TestWorld.nextStarted(); System.out.println("  -> " + n);
        pressAndSee(runQuiz(), DialogInterface.BUTTON_NEUTRAL); // home
        pressAndSee(runQuiz(), DialogInterface.BUTTON_NEGATIVE); // share
        app.statistics.VisitTracker vt = new app.statistics.VisitTracker(ctx);
        for (int k = 0; k < 12; k++) vt.recordDay(app.statistics.SimpleDate.today());
        QuizActivity qa = runQuiz();
        pressAndSee(qa, DialogInterface.BUTTON_POSITIVE); // continue
        pressAndSee(runQuiz(), DialogInterface.BUTTON_NEGATIVE); // stop
        System.out.println("cloud " + read("users"));
    }

    @Test
    public void tryLeaveProposeStudy() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("QuestionTimer", 1).commit();
        StartActivity.quizData = null;
        QuizActivity qa = (QuizActivity) TestWorld.open(new Intent(ctx, QuizActivity.class)
                .putExtra("array_chapter", new boolean[]{true, true, true, false}).putExtra("user_logged", false).putExtra("level", 1));
        // 3 wrong answers
        java.util.List<Integer> wrongIds = new java.util.ArrayList<>();
        for (int n = 0; n < 3; n++) {
            wrongIds.add(qa.currentQuestion.id);
            for (TextView t : qa.answerViews) if (t.getText().toString().startsWith("Wrong")) { t.performClick(); break; }
            org.robolectric.shadows.ShadowLooper.idleMainLooper(qa.questionTimeLimit + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        System.out.println("wrong " + wrongIds + " review " + d.f.a.c.a.P0(ctx).questionIds);
        // volume
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(ctx);
        qa.onCreateOptionsMenu(menu);
        System.out.println("menu items " + menu.size() + " " + menu.getItem(0).getTitle() + " VolOn " + d.f.a.c.a.H0(ctx));
        qa.onOptionsItemSelected(menu.getItem(0));
        System.out.println("VolOn after " + d.f.a.c.a.H0(ctx));
        qa.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_exit));
        System.out.println("exit -> " + TestWorld.nextStarted());
        qa.onBackPressed();
        dump("back");
        press(DialogInterface.BUTTON_POSITIVE);
        TestWorld.settle(2000);
        System.out.println("back yes -> " + TestWorld.nextStarted() + " finishing " + qa.isFinishing());
        // propose
        TestWorld.signIn("u1", "Ann");
        java.util.HashMap<String, Object> u = new java.util.HashMap<>(); u.put("n", "Ann"); u.put("p", 100);
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("users/u1").setValue(u);
        SelectQuizActivity sq = (SelectQuizActivity) TestWorld.open(new Intent(ctx, SelectQuizActivity.class));
        sq.findViewById(R.id.layout_create_quiz).performClick();
        dump("create"); press(DialogInterface.BUTTON_POSITIVE);
        AlertDialog ad = latest();
        ((android.widget.EditText) ad.findViewById(R.id.editTextQuestion)).setText("Which grape makes Barolo?");
        ((android.widget.EditText) ad.findViewById(R.id.editTextAnswer1)).setText("Nebbiolo");
        ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dump("empty field"); press(DialogInterface.BUTTON_POSITIVE);
        ((android.widget.EditText) ad.findViewById(R.id.editTextAnswer2)).setText("Barbera");
        ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestWorld.settle(3000);
        dump("sent"); System.out.println("add dialog showing " + ad.isShowing());
        System.out.println("cloud " + read(""));
        TestWorld.resetCloud();
        // study
        sq = (SelectQuizActivity) TestWorld.open(new Intent(ctx, SelectQuizActivity.class));
        View study = sq.findViewById(R.id.buttonStudy);
        study.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        study.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        TestWorld.settle(2000);
        dump("study");
        Intent si = TestWorld.nextStarted();
        System.out.println("study -> " + si + " " + (si != null ? si.getExtras() : null));
        StudyActivity sa = (StudyActivity) TestWorld.open(si);
        StringBuilder sb = new StringBuilder(); texts(sa.getWindow().getDecorView(), sb); System.out.println("SA: " + sb);
        System.out.println("first ids " + sa.questions.subList(0, 5) + " size " + sa.questions.size());
        android.view.ViewGroup nav = (android.view.ViewGroup) sa.mainLayout.getChildAt(1);
        nav.getChildAt(0).performClick(); System.out.println("prev -> " + sa.questionIndex + " " + sa.counterView.getText());
        nav.getChildAt(1).performClick(); nav.getChildAt(1).performClick(); System.out.println("next next -> " + sa.questionIndex + " " + sa.counterView.getText() + " cur " + sa.currentQuestion);
        // report from study
        sa.findViewById(R.id.layout_reports).performClick();
        AlertDialog rd = latest();
        android.widget.LinearLayout lay = (android.widget.LinearLayout) shadowOf(rd).getView();
        ((android.widget.EditText) lay.getChildAt(lay.getChildCount() - 1)).setText("bad answer");
        press(DialogInterface.BUTTON_POSITIVE);
        TestWorld.settle(1500);
        System.out.println("r " + read("r"));
        sa.onBackPressed(); dump("back"); press(DialogInterface.BUTTON_POSITIVE);
        System.out.println("back -> " + TestWorld.nextStarted() + " finishing " + sa.isFinishing());
        java.util.List<app.cellar.data.QuizItem> first = new java.util.ArrayList<>(sa.questions);
        // again
        sq = (SelectQuizActivity) TestWorld.open(new Intent(ctx, SelectQuizActivity.class));
        study = sq.findViewById(R.id.buttonStudy);
        study.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        TestWorld.settle(2000);
        dump("study again");
        press(DialogInterface.BUTTON_POSITIVE);
        si = TestWorld.nextStarted();
        System.out.println("study2 -> " + si + " " + (si != null ? si.getExtras() : null));
        StudyActivity sa2 = (StudyActivity) TestWorld.open(si);
        System.out.println("same session " + sa2.questions.equals(first) + " idx " + sa2.questionIndex);
    }

    QuizActivity startFrom(SelectQuizActivity sq) {
        sq.findViewById(R.id.buttonStart).performClick();
        TestWorld.settle(3000);
        Intent i = TestWorld.nextStarted();
        System.out.println("start -> " + i + (i != null ? i.getExtras() : ""));
        return i == null ? null : (QuizActivity) TestWorld.open(i);
    }

    @Test
    public void tryChaptersLevelUpStudy2() {
        org.robolectric.shadows.ShadowLog.stream = null;
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("QuestionTimer", 1).putBoolean("notLoggedQuiz", false).commit();
        StartActivity.quizData = null;
        new app.statistics.PointsStore(ctx).saveOfflinePoints(2500);
        SelectQuizActivity sq = (SelectQuizActivity) TestWorld.open(new Intent(ctx, SelectQuizActivity.class));
        QuizActivity qa = startFrom(sq);
        System.out.println("q1 " + qa.questions);
        sq = (SelectQuizActivity) TestWorld.open(new Intent(ctx, SelectQuizActivity.class));
        sq.chapter4Switch.performClick(); press(DialogInterface.BUTTON_POSITIVE);
        sq.chapter1Switch.performClick(); sq.chapter2Switch.performClick(); sq.chapter3Switch.performClick();
        qa = startFrom(sq);
        System.out.println("q2 " + qa.questions);
        // level up: 1995 offline points
        new app.statistics.PointsStore(ctx).saveOfflinePoints(1995);
        qa = (QuizActivity) TestWorld.open(new Intent(ctx, QuizActivity.class).putExtra("array_chapter", new boolean[]{true, true, true, false}).putExtra("level", 1));
        for (TextView t : qa.answerViews) if (t.getText().toString().startsWith("Right")) { t.performClick(); break; }
        org.robolectric.shadows.ShadowLooper.idleMainLooper(qa.questionTimeLimit + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        dump("levelup");
        System.out.println("idx " + qa.questionIndex + " cur " + qa.currentQuestion);
        press(DialogInterface.BUTTON_POSITIVE);
        System.out.println("after ok idx " + qa.questionIndex + " cur " + qa.currentQuestion);
        // study signed in level 2
        TestWorld.signIn("u1", "Ann");
        java.util.HashMap<String, Object> u = new java.util.HashMap<>(); u.put("n", "Ann"); u.put("p", 100);
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("users/u1").setValue(u);
        sq = (SelectQuizActivity) TestWorld.open(new Intent(ctx, SelectQuizActivity.class));
        View study = sq.findViewById(R.id.buttonStudy);
        study.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        TestWorld.settle(4000);
        dump("study");
        Intent si = TestWorld.nextStarted();
        System.out.println("study -> " + si + " " + (si != null ? si.getExtras() : null) + " cloud " + read("users"));
        StudyActivity sa = (StudyActivity) TestWorld.open(si);
        System.out.println("size " + sa.questions.size() + " " + sa.questions.subList(0, 12));
    }
}
