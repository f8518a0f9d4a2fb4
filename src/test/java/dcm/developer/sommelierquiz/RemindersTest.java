package dcm.developer.sommelierquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import dcm.developer.sommelierquiz.activity.StartActivity;
import dcm.developer.sommelierquiz.notifications.AlarmReceiver;
import dcm.developer.sommelierquiz.notifications.DeviceBootReceiver;
import dcm.developer.sommelierquiz.notifications.NotificationIntentService;

/**
 * The background parts: the reminder alarms, the service that posts their notifications, and the
 * boot receiver that sets the alarms again.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private Notification notice(int cod) {
        Intent intent = new Intent(app, NotificationIntentService.class).putExtra("Cod", cod);
        Robolectric.buildIntentService(NotificationIntentService.class, intent).create().get().onHandleIntent(intent);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(posted.size() - 1);
    }

    @Test
    public void examAlarmClearsItsTimeAndTheServicePostsTheReminders() {
        prefs.edit().putLong("ExamNotify", 12345L).commit();
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("Cod", 1));
        assertEquals(0L, prefs.getLong("ExamNotify", -1));

        Notification quiz = notice(0);
        assertEquals(app.getString(R.string.quiz_available), quiz.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.dont_miss_quiz), quiz.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(quiz.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());

        Notification exam = notice(1);
        assertEquals(app.getString(R.string.exam_available), exam.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, app.getSharedPreferences("launcher_badge", Context.MODE_PRIVATE).getInt("badge_count", 0));
    }

    @Test
    public void noNotificationWhenTurnedOff() {
        prefs.edit().putBoolean("NotifyEnable", false).commit();
        assertNull(notice(0));
    }

    @Test
    public void bootSetsTheSavedAlarmsAgain() {
        long now = System.currentTimeMillis();
        prefs.edit().putLong("ExamNotify", now + 3600000L).putLong("QuizNotify", now - 2 * AlarmManager.INTERVAL_DAY + 60000L)
                .putBoolean("UpdateRank", true).commit();
        new DeviceBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(3, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            System.out.println("ALARM " + alarm.getTriggerAtMs() + " every " + alarm.getInterval() + " cod " + shadowOf(alarm.getOperation()).getSavedIntent().getIntExtra("Cod", -1) + " now " + now);
        }
    }
}
