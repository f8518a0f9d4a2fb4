package dcm.developer.sommelierquiz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import app.statistics.PointsStore;
import dcm.developer.sommelierquiz.activity.*;

@RunWith(RobolectricTestRunner.class)
public class B3ScratchTry {
    Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestWorld.resetCloud();
        TestWorld.questions(34);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().clear().commit();
        for (String f : ctx.fileList()) ctx.deleteFile(f);
        StartActivity.quizData = null;
        TestWorld.signIn("u1", "Ann");
        Map<String, Object> user = new HashMap<>();
        user.put("n", "Ann");
        user.put("p", 3000);
        user.put("ed", "1-0-2020");
        FirebaseDatabase.getInstance().getReference().child("users").child("u1").setValue(user);
        PointsStore ps = new PointsStore(ctx);
        ps.points = 3000;
        ps.savePoints();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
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
    public void tryExam() {
        HomeActivity home = (HomeActivity) TestWorld.open(new Intent(ctx, HomeActivity.class));
        TestWorld.settle(300);
        while (TestWorld.nextStarted() != null) {}
        home.navigationView.setSelectedItemId(R.id.navigation_exam);
        Intent i = TestWorld.nextStarted();
        System.out.println("next: " + i);
        long t = System.currentTimeMillis();
        ExamActivity ea = (ExamActivity) TestWorld.open(i);
        System.out.println("open took " + (System.currentTimeMillis() - t));
        TestWorld.settle(3000);
        dump("J1");
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (!e.getKey().getName().startsWith("AsyncTask") && !e.getKey().getName().contains("main")) continue;
            System.out.println("THREAD " + e.getKey().getName());
            for (StackTraceElement el : e.getValue()) if (el.getClassName().startsWith("app.") || el.getClassName().startsWith("dcm.")|| el.getClassName().startsWith("android.graphics")) System.out.println("   " + el);
        }
        ImageView iv1 = ea.findViewById(R.id.ivCertificate1);
        System.out.println("cf1=" + iv1.getColorFilter() + " examLevel=" + ea.examLevel + " quizData=" + StartActivity.quizData);
        iv1.performClick();
        dump("J2");
        ea.findViewById(R.id.buttonStartExam).performClick();
        TestWorld.settle(7000);
        dump("J3");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestWorld.settle(1500);
        System.out.println("ed=" + FirebaseDatabase.getInstance().get("/users/u1/ed") + " finishing=" + ea.isFinishing());
        Intent qi = TestWorld.nextStarted();
        System.out.println("next: " + qi + " level=" + qi.getIntExtra("ExamLevel", -1));
        ExamQuizActivity q = (ExamQuizActivity) TestWorld.open(qi);
        System.out.println("questions=" + q.questions.size());
        for (int n = 0; n < q.questions.size(); n++) {
            View right = null;
            for (TextView tv : q.answerViews) if (tv.getText().toString().startsWith("Right")) right = tv;
            if (n < 62) right.performClick(); else if (n == 62) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31)); }
            else q.answerViews.get((q.correctIndex + 1) % q.answerViews.size()).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
            if (n == 0) { StringBuilder sb = new StringBuilder(); texts(q.getWindow().getDecorView(), sb); System.out.println("Q1 " + sb); }
        }
        System.out.println("correct=" + q.correctCount + " results0=" + q.answerResults[0] + " r62=" + q.answerResults[62]);
        dump("J6a");
        TestWorld.settle(2000);
        dump("J6b");
        AlertDialog nd = (AlertDialog) ShadowDialog.getLatestDialog();
        nd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dump("J6 empty");
        System.out.println("toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        q.nameInput.setText("Ann Smith");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent ei = TestWorld.nextStarted();
        System.out.println("next: " + ei + " name=" + ei.getStringExtra("nameSurname") + " e=" + FirebaseDatabase.getInstance().get("/users/u1/e"));
        ExamActivity ea2 = (ExamActivity) TestWorld.open(ei);
        TestWorld.settle(3000);
        dump("J6c");
        System.out.println("files=" + java.util.Arrays.toString(ctx.fileList()) + " level=" + ea2.examLevel + " cf1=" + ((ImageView) ea2.findViewById(R.id.ivCertificate1)).getColorFilter());
    }
}
