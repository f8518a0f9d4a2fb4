/*
 * Robolectric tests for the background parts of the app: reminder alarms, the notification
 * service, the boot receiver, and the notices and bonus handled when the app starts. Alarm tests
 * read the AlarmManager shadow and fire each alarm's saved intent by hand at AlarmReceiver, and
 * notice runs the service with the same Cod. Start tests write a /users/u1 record, sign in, launch
 * the app as the launcher would, then check the popup, the cloud record and the shared
 * preferences. reset clears the cloud and the static ranking and quiz data before each test.
 */
package dcm.developer.sommelierquiz;

import app.util.AppUtils;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.notifications.NotificationItem;
import app.statistics.SimpleDate;
import dcm.developer.sommelierquiz.activity.SelectQuizActivity;
import dcm.developer.sommelierquiz.activity.StartActivity;
import dcm.developer.sommelierquiz.notifications.AlarmReceiver;
import dcm.developer.sommelierquiz.notifications.DeviceBootReceiver;
import dcm.developer.sommelierquiz.notifications.NotificationIntentService;

/**
 * The background parts: the reminder alarms, the service that posts their notifications, the boot
 * receiver that sets the alarms again, and the notices and bonus the start brings.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default shared preferences hold the reminder times (QuizNotify, ExamNotify), the
     * NotifyEnable switch and other flags the tests set or check.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void reset() {
        TestWorld.resetCloud();
        StartActivity.quizData = null;
        StartActivity.ranking = null;
    }

    /**
     * Every alarm currently held by the shadow AlarmManager, in the order the shadow returns them.
     */
    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** Starts the service with the receiver's Cod, as the receiver does below API 31. */
    private Notification notice(int cod) {
        Intent intent = new Intent(app, NotificationIntentService.class).putExtra("Cod", cod);
        // The service is built and onHandleIntent is called directly on the same thread, so any
        // notification is posted before the next line runs.
        Robolectric.buildIntentService(NotificationIntentService.class, intent).create().get().onHandleIntent(intent);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The last notification posted, or null when none was posted.
        return posted.isEmpty() ? null : posted.get(posted.size() - 1);
    }

    @Test
    public void quizAndExamRemindersPostNotifications() {
        TestWorld.questions(12);
        SelectQuizActivity tab = (SelectQuizActivity) TestWorld.open(new Intent(app, SelectQuizActivity.class));
        tab.findViewById(R.id.buttonStart).performClick();
        // "continue without account"
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestWorld.until(() -> !alarms().isEmpty(), 20000);
        ScheduledAlarm daily = alarms().get(0);
        // The quiz reminder repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
        Intent fired = shadowOf(daily.operation).getSavedIntent();
        // The alarm's saved intent is handed to the receiver by hand, as the alarm itself would
        // do.
        new AlarmReceiver().onReceive(app, fired);

        Notification quiz = notice(fired.getIntExtra("Cod", -1));
        assertEquals(app.getString(R.string.quiz_available), quiz.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.dont_miss_quiz), quiz.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(StartActivity.class.getName(), shadowOf(quiz.contentIntent).getSavedIntent().getComponent().getClassName());
        // Android 12 and later refuse a pending intent that does not state its mutability
        assertTrue(shadowOf(quiz.contentIntent).isImmutable());
        // Posting the quiz notice also raises the launcher badge counter to 1.
        assertEquals(1, app.getSharedPreferences("launcher_badge", Context.MODE_PRIVATE).getInt("badge_count", 0));

        // the exam reminder clears its saved time
        prefs.edit().putLong("ExamNotify", 12345L).commit();
        // Cod 1 is the exam reminder; receiving it sets the saved ExamNotify time to 0.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("Cod", 1));
        assertEquals(0L, prefs.getLong("ExamNotify", -1));
        assertEquals(app.getString(R.string.exam_available), notice(1).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void noNotificationWhenTurnedOff() {
        // With NotifyEnable false the service posts nothing, so notice returns null.
        prefs.edit().putBoolean("NotifyEnable", false).commit();
        assertNull(notice(0));
    }

    @Test
    public void bootSetsTheSavedAlarmsAgain() {
        long now = System.currentTimeMillis();
        long exam = now + 3600000L;
        // The quiz time is two days minus a minute in the past, so adding two days puts it one
        // minute from now.
        long quiz = now - 2 * AlarmManager.INTERVAL_DAY + 60000L;
        // UpdateRank true makes the boot receiver also set the Cod 2 alarm, the rank build, which
        // repeats every half hour.
        prefs.edit().putLong("ExamNotify", exam).putLong("QuizNotify", quiz).putBoolean("UpdateRank", true).commit();
        new DeviceBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        // Alarms are indexed by their Cod extra; if two alarms shared a Cod, only the last one
        // read would be kept.
        Map<Integer, ScheduledAlarm> byCod = new HashMap<>();
        for (ScheduledAlarm alarm : alarms()) {
            byCod.put(shadowOf(alarm.operation).getSavedIntent().getIntExtra("Cod", -1), alarm);
        }
        assertEquals(exam, byCod.get(1).getTriggerAtMs());
        // the daily quiz reminder keeps its time of day, moved to the next one to come
        assertEquals(quiz + 2 * AlarmManager.INTERVAL_DAY, byCod.get(0).getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, byCod.get(2).getIntervalMs());
    }

    /** Starts the app as the launcher does and returns the screen it opens. */
    private Activity start() {
        // The launcher intent opens the first screen, and the wait of up to 60 seconds covers its
        // cloud work before it starts the next screen.
        TestWorld.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        TestWorld.until(() -> shadowOf(app).peekNextStartedActivity() != null, 60000);
        return TestWorld.open(TestWorld.nextStarted());
    }

    private Map<?, ?> player() {
        return (Map<?, ?>) TestWorld.read("users/u1");
    }

    /**
     * Signs u1 in and writes the given map, with the name and 3000 points added, as its cloud
     * record; the map is changed in place.
     */
    private void signedInPlayer(Map<String, Object> user) {
        TestWorld.signIn("u1", "Ann");
        user.put("n", "Ann");
        user.put("p", 3000);
        FirebaseDatabase.getInstance().getReference().child("users/u1").setValue(user);
    }

    /**
     * Walks the view tree depth first and collects the text of every TextView in it, the root
     * included.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void noticesReachTheAlertPopup() {
        Map<String, Object> notice = new HashMap<>();
        notice.put("it", "Novità");
        notice.put("en", "New questions");
        // The notice under up/1-5-0 has Italian and English texts, and the popup is expected to
        // show the English one.
        FirebaseDatabase.getInstance().getReference().child("up/1-5-0").setValue(notice);
        Map<String, Object> user = new HashMap<>();
        // r is a counter and m holds messages separated by semicolons; "Welcome" is expected among
        // the texts shown.
        user.put("r", 2);
        user.put("m", "Hello;Ciao;Welcome");
        // the exam was taken today: its reminder is set for a week on
        user.put("ed", SimpleDate.today().toString());
        signedInPlayer(user);
        // a friend still to be credited at start: the notice shows the player's own counter
        FirebaseDatabase.getInstance().getReference().child("users/u2/r").setValue(7);
        // u2 is the pending share id at start, and its own counter of 7 is set alongside.
        AppUtils.setPendingShareId(app, "u2");

        Activity home = start();
        shadowOf(home).clickMenuItem(R.id.action_alert);
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        List<String> shown = new ArrayList<>();
        // The popup is the last window added; only the texts inside its scroll layout are
        // collected.
        texts(windows.get(windows.size() - 1).findViewById(R.id.popupScrollLayout), shown);
        assertTrue(shown.contains(app.getString(R.string.new_version_available)));
        assertTrue(shown.contains("New questions"));
        assertTrue(shown.contains("Welcome"));
        assertTrue(shown.contains(app.getString(R.string.report_bonus_quiz_en, "20")));
        // Opening the popup marks every stored notification as read.
        for (NotificationItem item : StartActivity.storage.notifications) assertTrue(item.read);
        // the counters and the message are cleared in the cloud
        assertNull(player().get("r"));
        assertNull(player().get("m"));
        // Because the exam date is today, the exam reminder is set more than six days from now.
        assertTrue(prefs.getLong("ExamNotify", 0) > System.currentTimeMillis() + 6 * AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void certificateShareBonusIsGrantedOnceAtStart() {
        // ShrCertificate holds the id of a player waiting for the certificate share bonus.
        prefs.edit().putString("ShrCertificate", "u1").commit();
        signedInPlayer(new HashMap<>());

        start();
        // At start the bonus is recorded with g set to true and add set to 25 on u1's record; the
        // preference is then removed, so the bonus is not granted again on the next start.
        assertEquals(true, player().get("g"));
        assertEquals(25L, player().get("add"));
        assertNull(prefs.getString("ShrCertificate", null));
        // The bonus is also added as the first stored notification, with type 4.
        assertEquals(4, StartActivity.storage.notifications.get(0).type);
    }
}
