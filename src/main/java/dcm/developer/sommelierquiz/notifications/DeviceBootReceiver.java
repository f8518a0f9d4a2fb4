/*
 * After a device boot, re-registers the alarms that AlarmReceiver handles, since AlarmManager
 * alarms do not survive a reboot. The stored exam and quiz times and the UpdateRank preference
 * decide which of the three codes get an alarm. Each alarm uses its code as the PendingIntent
 * request code, which keeps the three apart.
 */
package dcm.developer.sommelierquiz.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import app.quiz.ui.BaseQuizActivity;

import java.util.Calendar;

public class DeviceBootReceiver extends BroadcastReceiver{
    @Override public void onReceive(Context context, Intent intent)
    {
        if("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            // A stored time of 0 or less, including the -1 default when nothing was saved, means
            // no alarm for that kind.
            long timePastExam = PreferenceManager.getDefaultSharedPreferences(context).getLong("ExamNotify", -1);
            long timePastQuiz = PreferenceManager.getDefaultSharedPreferences(context).getLong("QuizNotify", -1);
            if (timePastExam > 0)//Re-Register Exam Notification
            {
                int code = 1;
                Intent notificationIntent = new Intent(context, AlarmReceiver.class);
                notificationIntent.putExtra("Cod", code);
                int requestID = code;
                PendingIntent contentIntent = PendingIntent.getBroadcast(context, requestID, notificationIntent, BaseQuizActivity.getPendingIntentFlags());
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The exam alarm fires once at the stored time; from API 23 setAndAllowWhileIdle
                // lets it fire during Doze.
                if(Build.VERSION.SDK_INT>=23)
                    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timePastExam, contentIntent);
                else
                    am.set(AlarmManager.RTC_WAKEUP, timePastExam, contentIntent);
            }
            if (timePastQuiz > 0) {
                //Re-Register Quiz Notification
                long toSchedule = timePastQuiz;
                long current = Calendar.getInstance().getTimeInMillis();
                // Moves a past start forward in whole days so the daily alarm keeps its time of
                // day. For example, a time stored 73 hours ago gets a day added four times, giving
                // 23 hours from now.
                while (toSchedule < current) {
                    toSchedule += AlarmManager.INTERVAL_DAY;
                }
                int code = 0;
                Intent notificationIntent = new Intent(context, AlarmReceiver.class);
                notificationIntent.putExtra("Cod", code);
                int requestID = code;
                PendingIntent contentIntent = PendingIntent.getBroadcast(context, requestID, notificationIntent, BaseQuizActivity.getPendingIntentFlags());
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                am.setRepeating(AlarmManager.RTC_WAKEUP, toSchedule, AlarmManager.INTERVAL_DAY, contentIntent);
            }
            boolean updateRank = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("UpdateRank", false);
            if (updateRank)
            {
                int code = 2;
                Intent notificationIntent = new Intent(context, AlarmReceiver.class);
                notificationIntent.putExtra("Cod", code);
                int requestID = code;
                PendingIntent contentIntent = PendingIntent.getBroadcast(context, requestID, notificationIntent, BaseQuizActivity.getPendingIntentFlags());
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // Starts the rank refresh at once and repeats it every half hour.
                am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, contentIntent);
            }
        }
    }
}
