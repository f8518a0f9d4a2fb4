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

    static Object read(String path) {
        final Object[] v = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            public void onDataChange(com.google.firebase.database.DataSnapshot s) { v[0] = s.getValue(); }
            public void onCancelled(com.google.firebase.database.DatabaseError e) { }
        });
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return v[0];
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
        final Thread mainT = Thread.currentThread();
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
        System.out.println("ed=" + read("users/u1/ed") + " finishing=" + ea.isFinishing());
        Intent qi = TestWorld.nextStarted();
        System.out.println("next: " + qi + " level=" + qi.getIntExtra("ExamLevel", -1));
        ExamQuizActivity q = (ExamQuizActivity) TestWorld.open(qi);
        System.out.println("questions=" + q.questions.size());
        long tq = System.currentTimeMillis();
        for (int n = 0; n < q.questions.size(); n++) {
            View right = null;
            for (TextView tv : q.answerViews) if (tv.getText().toString().startsWith("Right")) right = tv;
            if (n < 62) right.performClick(); else if (n == 62) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31)); }
            else q.answerViews.get((q.correctIndex + 1) % q.answerViews.size()).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
            if (n == 0) { StringBuilder sb = new StringBuilder(); texts(q.getWindow().getDecorView(), sb); System.out.println("Q1 " + sb); }
        }
        System.out.println("J4 loop ms=" + (System.currentTimeMillis() - tq) + " correct=" + q.correctCount + " results0=" + q.answerResults[0] + " r62=" + q.answerResults[62]);
        dump("J6a");
        TestWorld.settle(2000);
        dump("J6b");
        AlertDialog nd = (AlertDialog) ShadowDialog.getLatestDialog();
        nd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        dump("J6 empty");
        System.out.println("toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        q.nameInput.setText("Ann Smith");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent ei = TestWorld.nextStarted();
        System.out.println("next: " + ei + " name=" + ei.getStringExtra("nameSurname") + " e=" + read("users/u1/e"));
        ExamActivity ea2 = (ExamActivity) TestWorld.open(ei);
        TestWorld.settle(3000);
        dump("J6c");
        System.out.println("files=" + java.util.Arrays.toString(ctx.fileList()) + " level=" + ea2.examLevel + " cf1=" + ((ImageView) ea2.findViewById(R.id.ivCertificate1)).getColorFilter());
        // J7 share from the prompt
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestWorld.settle(2000);
        Intent ch = TestWorld.nextStarted();
        System.out.println("J7 chooser=" + ch + " g=" + read("users/u1/g") + " add=" + read("users/u1/add") + " pref=" + PreferenceManager.getDefaultSharedPreferences(ctx).getString("ShrCertificate", "-"));
        Intent inner = ch.getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri uri = inner.getParcelableExtra(Intent.EXTRA_STREAM);
        try (java.io.InputStream in = ctx.getContentResolver().openInputStream(uri)) {
            android.graphics.Bitmap b = android.graphics.BitmapFactory.decodeStream(in);
            System.out.println("J7 uri=" + uri + " type=" + inner.getType() + " bmp=" + b.getWidth() + "x" + b.getHeight());
        } catch (Exception e) { System.out.println("J7 read failed " + e); }
        // J2 tap certificate 1: zoom dialog
        ea2.findViewById(R.id.ivCertificate1).performClick();
        TestWorld.settle(200);
        System.out.println("J2 shown=" + ShadowDialog.getShownDialogs().size());
        dump("J2 prompt");
        AlertDialog zoom = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.ivSave) != null) zoom = (AlertDialog) d;
        System.out.println("J2 zoom=" + zoom + " path=" + ea2.sharedCertificatePath);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Certs").mkdirs();
        zoom.findViewById(R.id.ivSave).performClick();
        Intent fi = TestWorld.nextStarted();
        System.out.println("J8 next=" + fi + " path=" + fi.getStringExtra("CertFilePath"));
        FileSaveActivity fs = (FileSaveActivity) TestWorld.open(fi);
        android.widget.ListView lv = (android.widget.ListView) fs.listLayout.getChildAt(0);
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < lv.getAdapter().getCount(); k++) sb.append("[").append(lv.getAdapter().getItem(k)).append("]");
        System.out.println("J8 list=" + sb);
        for (int k = 0; k < lv.getAdapter().getCount(); k++) if (lv.getAdapter().getItem(k).toString().contains("Certs")) lv.performItemClick(null, k, k);
        lv = (android.widget.ListView) fs.listLayout.getChildAt(0);
        sb = new StringBuilder();
        for (int k = 0; k < lv.getAdapter().getCount(); k++) sb.append("[").append(lv.getAdapter().getItem(k)).append("]");
        System.out.println("J8 list2=" + sb + " cur=" + fs.currentPath);
        fs.nameFilter.setText("my_cert");
        fs.saveButton.performClick();
        java.io.File copy = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Certs/my_cert.png");
        System.out.println("J8 copy=" + copy + " exists=" + copy.exists() + " len=" + copy.length() + " finishing=" + fs.isFinishing());
    }

    @Test
    public void tryExam2() {
        ExamQuizActivity q = (ExamQuizActivity) TestWorld.open(new Intent(ctx, ExamQuizActivity.class).putExtra("ExamLevel", 1));
        android.os.Looper ml = android.os.Looper.getMainLooper();
        shadowOf(ml).idleFor(java.time.Duration.ofSeconds(5));
        System.out.println("J5 remaining before=" + q.remainingSeconds + " text=" + q.countdownText.getText());
        q.findViewById(R.id.layout_reports).performClick();
        shadowOf(ml).idleFor(java.time.Duration.ofSeconds(5));
        System.out.println("J5 remaining in dialog=" + q.remainingSeconds);
        dump("J5 report");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(ml).idle();
        dump("J5 warn");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(ml).idle();
        dump("J5 again");
        AlertDialog rd = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.EditText et = null;
        java.util.ArrayList<View> out = new java.util.ArrayList<>();
        rd.getWindow().getDecorView().findViewsWithText(out, "", 0);
        et = findEdit(rd.getWindow().getDecorView());
        et.setText("typo in question");
        rd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestWorld.settle(1500);
        System.out.println("J5 r=" + read("r") + " remaining after=" + q.remainingSeconds + " pending=" + PreferenceManager.getDefaultSharedPreferences(ctx).getString("MissQuestion", "-"));
        shadowOf(ml).idleFor(java.time.Duration.ofSeconds(3));
        System.out.println("J5 remaining later=" + q.remainingSeconds);
        // J9 volume
        org.robolectric.fakes.RoboMenuItem vol = new org.robolectric.fakes.RoboMenuItem(R.id.action_volume_off);
        q.onOptionsItemSelected(vol);
        System.out.println("J9 VolOn=" + PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("VolOn", true));
        q.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_exit));
        System.out.println("J9 exit next=" + TestWorld.nextStarted());
        q.onBackPressed();
        dump("J9 back");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(ml).idle();
        System.out.println("J9 next=" + TestWorld.nextStarted() + " finishing=" + q.isFinishing());
        // fail
        ExamQuizActivity q2 = (ExamQuizActivity) TestWorld.open(new Intent(ctx, ExamQuizActivity.class).putExtra("ExamLevel", 1));
        long tq = System.currentTimeMillis();
        for (int n = 0; n < q2.questions.size(); n++) {
            q2.answerViews.get(n < 10 ? q2.correctIndex : (q2.correctIndex + 1) % q2.answerViews.size()).performClick();
            shadowOf(ml).idleFor(java.time.Duration.ofMillis(2100));
        }
        System.out.println("J6 fail loop ms=" + (System.currentTimeMillis() - tq));
        dump("J6 fail");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(ml).idle();
        System.out.println("J6 fail next=" + TestWorld.nextStarted() + " finishing=" + q2.isFinishing());
    }

    static android.widget.EditText findEdit(View v) {
        if (v instanceof android.widget.EditText) return (android.widget.EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { android.widget.EditText e = findEdit(((ViewGroup) v).getChildAt(i)); if (e != null) return e; }
        return null;
    }
}
