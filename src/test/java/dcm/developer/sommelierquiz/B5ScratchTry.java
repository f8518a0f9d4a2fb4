package dcm.developer.sommelierquiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.firebase.ui.auth.KickoffActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import dcm.developer.sommelierquiz.activity.*;

@RunWith(RobolectricTestRunner.class)
public class B5ScratchTry {
    Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestWorld.resetCloud();
        TestWorld.questions(4);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().clear().commit();
        for (String f : ctx.fileList()) ctx.deleteFile(f);
        StartActivity.quizData = null; StartActivity.questions = null;
    }

    static void dump(String tag) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog) {
            System.out.println(tag + " DIALOG: " + shadowOf((AlertDialog) d).getTitle() + " | " + shadowOf((AlertDialog) d).getMessage() + " showing=" + d.isShowing());
        } else System.out.println(tag + " dialog: " + d + (d != null ? " showing=" + d.isShowing() : ""));
    }

    static String texts(View v) { StringBuilder sb = new StringBuilder(); texts(v, sb); return sb.toString(); }
    static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView && v.isShown()) sb.append("[").append(((TextView) v).getText()).append("]");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    @org.junit.Ignore @Test
    public void trySignIn() {
        HomeActivity home = (HomeActivity) TestWorld.open(new Intent(ctx, HomeActivity.class));
        TestWorld.settle(300);
        while (TestWorld.nextStarted() != null) {}
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Intent login = TestWorld.nextStarted();
        System.out.println(System.currentTimeMillis()%100000+" login intent: " + login);
        KickoffActivity k = (KickoffActivity) TestWorld.open(login);
        k.nameField.setText("Ann");
        ViewGroup root = (ViewGroup) ((ViewGroup) k.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) if (root.getChildAt(i) instanceof Button) { root.getChildAt(i).performClick(); break; }
        System.out.println("result " + shadowOf(k).getResultCode() + " finishing " + k.isFinishing());
        shadowOf(home).receiveResult(login, shadowOf(k).getResultCode(), shadowOf(k).getResultIntent());
        Intent ud = TestWorld.nextStarted();
        System.out.println("next: " + ud + " " + ud.getExtras());
        UserDataActivity u = (UserDataActivity) TestWorld.open(ud);
        TestWorld.settle(300);
        System.out.println(System.currentTimeMillis()%100000+" UDA: " + texts(u.getWindow().getDecorView()));
        u.userNameField.setText("Annie");
        u.onBackPressed();
        long t0=System.currentTimeMillis(); while (TestWorld.nextStarted()==null && System.currentTimeMillis()-t0<40000) TestWorld.settle(200); System.out.println("waited "+(System.currentTimeMillis()-t0));
        System.out.println(System.currentTimeMillis()%100000+"");dump("after back");
        Intent h = null;
        System.out.println("next: " + h + " " + (h != null ? h.getExtras() : null));
        System.out.println("pref User " + PreferenceManager.getDefaultSharedPreferences(ctx).getString("User", null));
        System.out.println("cloud: " + dbValue("users"));
    }

    static Intent waitNext(long ms) {
        long t0=System.currentTimeMillis(); Intent i;
        while ((i = TestWorld.nextStarted())==null && System.currentTimeMillis()-t0<ms) TestWorld.settle(200);
        System.out.println("waited "+(System.currentTimeMillis()-t0)+" -> "+i+" "+(i!=null?i.getExtras():null));
        return i;
    }

    static void seedUser(String uid, String name, long p, String share) {
        java.util.Map<String,Object> m = new java.util.HashMap<>();
        m.put("n", name); m.put("p", p); m.put("i", "example.com/" + uid + ".png"); m.put("c", "ita"); m.put("j", true);
        if (share != null) m.put("s", share);
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("users").child(uid).setValue(m);
    }

    UserDataActivity openProfile() {
        Activity start = TestWorld.open(new Intent(ctx, StartActivity.class));
        Intent home = waitNext(15000);
        HomeActivity h = (HomeActivity) TestWorld.open(home);
        TestWorld.settle(200);
        while (TestWorld.nextStarted() != null) {}
        h.findViewById(R.id.user_photo).performClick();
        return (UserDataActivity) TestWorld.open(waitNext(1000));
    }

    @org.junit.Ignore @Test
    public void tryBonus() {
        seedUser("friend1", "Bob", 500, "ABCD1234");
        seedUser("me1", "Ann", 2000, null);
        TestWorld.signIn("me1", "Ann");
        UserDataActivity u = openProfile();
        System.out.println("UDA: " + texts(u.getWindow().getDecorView()) + " quizData.post=" + StartActivity.quizData.post);
        u.bonusField.setText("ABCD1234");
        u.onBackPressed();
        Intent home = waitNext(90000);
        System.out.println("cloud me: " + dbValue("users/me1"));
        System.out.println("cloud friend: " + dbValue("users/friend1"));
        HomeActivity h = (HomeActivity) TestWorld.open(home);
        TestWorld.settle(200);
        dump("home");
        System.out.println("HOME: " + texts(h.getWindow().getDecorView()));
        // again: already used
        while (TestWorld.nextStarted() != null) {}
        h.findViewById(R.id.user_photo).performClick();
        u = (UserDataActivity) TestWorld.open(waitNext(1000));
        u.bonusField.setText("ABCD1234");
        u.onBackPressed();
        home = waitNext(40000);
        // unknown code
        seedUser("me2", "Cid", 100, null);
        TestWorld.signIn("me2", "Cid");
        StartActivity.quizData = null; StartActivity.questions = null;
        u = openProfile();
        u.bonusField.setText("ZZZZ9999");
        u.onBackPressed();
        home = waitNext(40000);
        h = (HomeActivity) TestWorld.open(home);
        dump("home2");
    }

    static AlertDialog lastAlert() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    @org.junit.Ignore @Test
    public void trySettings() throws Exception {
        seedUser("me1", "Ann", 2000, null);
        TestWorld.signIn("me1", "Ann");
        UserDataActivity u = openProfile();
        // switches
        u.leaderboardSwitch.performClick();
        u.notificationsSwitch.performClick();
        // start page
        u.findViewById(R.id.imageViewMainActivity).performClick();
        u.radioCellar.setChecked(true);
        lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); TestWorld.settle(10);
        // timer
        u.findViewById(R.id.editTextTimer).performClick();
        u.timerButtons[4].setChecked(true);
        lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); TestWorld.settle(10);
        // language
        u.findViewById(R.id.imageViewLanguage).performClick();
        u.radioItaliano.setChecked(true);
        lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); TestWorld.settle(10);
        System.out.println("UDA: " + texts(u.getWindow().getDecorView()));
        // photo
        u.profileImage.performClick();
        Intent pick = shadowOf(u).getNextStartedActivityForResult().intent; TestWorld.nextStarted();
        System.out.println("pick: " + pick);
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
        bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, bo);
        android.net.Uri uri = android.net.Uri.parse("content://media/external/images/media/7");
        shadowOf(ctx.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(bo.toByteArray()));
        shadowOf(u).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        u.onBackPressed();
        Intent home = waitNext(40000);
        android.content.SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(ctx);
        System.out.println("prefs: " + pr.getAll());
        System.out.println("files: " + java.util.Arrays.toString(ctx.fileList()));
        System.out.println("cloud me: " + dbValue("users/me1"));
        HomeActivity h = (HomeActivity) TestWorld.open(home);
        System.out.println("HOME: " + texts(h.getWindow().getDecorView()));
        // logout
        while (TestWorld.nextStarted() != null) {}
        h.findViewById(R.id.user_photo).performClick();
        u = (UserDataActivity) TestWorld.open(waitNext(1000));
        u.findViewById(R.id.imageViewEditLogin).performClick();
        clickPopup(R.id.optionLogOut);
        home = waitNext(20000);
        System.out.println("after logout user=" + FirebaseAuth.getInstance().getCurrentUser() + " prefs " + PreferenceManager.getDefaultSharedPreferences(ctx).getAll() + " files " + java.util.Arrays.toString(ctx.fileList()) + " quizData " + StartActivity.quizData);
        // sign in again and delete
        TestWorld.signIn("me1", "Ann");
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("StartActivity", 0).commit();
        u = openProfile();
        u.findViewById(R.id.imageViewEditLogin).performClick();
        clickPopup(R.id.optionDelete);
        dump("confirm");
        lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); TestWorld.settle(10);
        home = waitNext(40000);
        System.out.println("after delete user=" + FirebaseAuth.getInstance().getCurrentUser() + " cloud " + dbValue("users/me1"));
    }

    static void clickPopup(int itemId) {
        android.widget.PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListView lv = findList(pw.getContentView());
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            android.view.MenuItem mi = (android.view.MenuItem) lv.getAdapter().getItem(i);
            if (mi.getItemId() == itemId) { lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i); return; }
        }
        throw new AssertionError("no item");
    }

    static android.widget.ListView findList(View v) {
        if (v instanceof android.widget.ListView) return (android.widget.ListView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { android.widget.ListView l = findList(((ViewGroup) v).getChildAt(i)); if (l != null) return l; }
        return null;
    }

    static void seedPlayer(String uid, String name, long p, long base, String c) {
        java.util.Map<String,Object> m = new java.util.HashMap<>();
        m.put("n", name); m.put("p", p); m.put("i", "example.com/" + uid + ".png"); m.put("c", c); m.put("j", true);
        if (base >= 0) m.put(String.valueOf(app.statistics.SimpleDate.today().month), base);
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("users").child(uid).setValue(m);
    }

    static void touch(View v) {
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    static void swipe(View v, float dx) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 300, 300, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 300 + dx / 2, 300, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, 300 + dx, 300, 0));
    }

    static String rows(Activity a) { return texts(a.findViewById(R.id.leaderboardList)); }

    @org.junit.Ignore @Test
    public void tryRanking() {
        seedPlayer("p1", "Ann", 5000, 4000, "ita");  // gain 1000
        seedPlayer("p2", "Bob", 9000, 8900, "fra");  // gain 100
        seedPlayer("p3", "Cid", 3000, 500, "deu");   // gain 2500
        seedPlayer("p4", "Dan", 7000, -1, "esp");     // no baseline
        seedPlayer("p5", "Eve", 1000, 900, "gbr");   // gain 100
        ctx.sendBroadcast(new Intent(ctx, dcm.developer.sommelierquiz.notifications.AlarmReceiver.class).putExtra("Cod", 2));
        long t0 = System.currentTimeMillis();
        TestWorld.settle(15000);
        System.out.println("l: " + dbValue("l"));
        System.out.println("users: " + dbValue("users"));
        System.out.println("rank: " + com.google.firebase.firestore.FirebaseFirestore.getInstance().collection("rank").document("rank").get().getResult().getData());
        TestWorld.signIn("p1", "Ann");
        Activity start = TestWorld.open(new Intent(ctx, StartActivity.class));
        HomeActivity h = (HomeActivity) TestWorld.open(waitNext(15000));
        System.out.println("HOME: " + texts(h.getWindow().getDecorView()));
        while (TestWorld.nextStarted() != null) {}
        touch(h.findViewById(R.id.tvPlacingsNumber));
        Activity lb = TestWorld.open(waitNext(1000));
        System.out.println("MONTHLY: " + rows(lb));
        ((com.google.android.material.bottomnavigation.BottomNavigationView) lb.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_general_ranking);
        Activity lb2 = TestWorld.open(waitNext(1000));
        System.out.println("GENERAL: " + rows(lb2));
        swipe(lb2.findViewById(R.id.layout_main), -300);
        Intent back = waitNext(1000);
        Activity lb3 = TestWorld.open(back);
        System.out.println("SWIPED: " + rows(lb3));
        lb3.onBackPressed();
        System.out.println("back: " + waitNext(500));
    }

    @Test
    public void tryAfterQuiz() {
        seedPlayer("p1", "Ann", 5000, 4000, "ita");
        seedPlayer("p2", "Bob", 9000, 8900, "fra");
        TestWorld.signIn("p1", "Ann");
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("ShowShare", false).commit();
        Activity start = TestWorld.open(new Intent(ctx, StartActivity.class));
        HomeActivity home = (HomeActivity) TestWorld.open(waitNext(15000));
        while (TestWorld.nextStarted() != null) {}
        home.navigationView.setSelectedItemId(R.id.navigation_quiz);
        SelectQuizActivity sq = (SelectQuizActivity) TestWorld.open(TestWorld.nextStarted());
        sq.findViewById(R.id.buttonStart).performClick();
        TestWorld.settle(4000);
        dump("after start");
        QuizActivity qa = (QuizActivity) TestWorld.open(waitNext(20000));
        for (int n = 0; n < 10; n++) {
            for (TextView t : qa.answerViews) if (t.getText().toString().startsWith("Right")) { t.performClick(); break; }
            TestWorld.settle(20);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(qa.questionTimeLimit + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        TestWorld.settle(4000);
        dump("end");
        System.out.println("cloud " + dbValue("users/p1") + " local " + new app.statistics.PointsStore(ctx).loadTotal());
        lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent lb = waitNext(30000);
        System.out.println("cloud " + dbValue("users/p1"));
        System.out.println("GENERAL: " + rows(TestWorld.open(lb)));
    }

    static Object dbValue(String path) {
        final Object[] out = new Object[1];
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            public void onDataChange(com.google.firebase.database.DataSnapshot s) { out[0] = s.getValue(); }
            public void onCancelled(com.google.firebase.database.DatabaseError e) {}
        });
        TestWorld.settle(50);
        return out[0];
    }
}
