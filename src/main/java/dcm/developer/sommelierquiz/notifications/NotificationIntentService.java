/*
 * Shows the quiz or exam reminder that AlarmReceiver requests. The "Cod" extra picks the title and
 * text: 0 for quiz, 1 for exam. Any other code leaves them null, and then nothing is done. A badge
 * count of 1 is applied before the NotifyEnable preference is checked, so the badge appears even
 * when notifications are off. From API 26 the notification goes through a channel and
 * NotificationCompat, and below that through the framework Notification.Builder. Both paths post
 * under id 3, so a newer reminder replaces an older one, and tapping it opens StartActivity.
 */
package dcm.developer.sommelierquiz.notifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.StartActivity;

import app.quiz.ui.BaseQuizActivity;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NotificationIntentService extends IntentService {
    public NotificationIntentService() {
        super("NotificationIntentService");
    }
    @Override public void onHandleIntent(Intent i) {
        String t=null;String text=null;
        int cod=i.getIntExtra("Cod", -1);
        switch(cod) {
            case 0:
                t=getString(R.string.quiz_available);
                text=getString(R.string.dont_miss_quiz);
                break;
            case 1:
                t=getString(R.string.exam_available);
                text=getString(R.string.can_retry_exam);
                break;
        }
        if(t!=null) {
            {
                ShortcutBadger.applyCount(getApplicationContext(), 1);
                SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(this);
                // NotifyEnable defaults to true, so notifications show until the preference is set
                // to false.
                if(!prefs.getBoolean("NotifyEnable", true))return;
                if(Build.VERSION.SDK_INT>=26) {
                    String id = "WineLover";
                    CharSequence name = "WineLover Notifications";
                    String des = "WineLover available Quiz and Exam Notifications";
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    // The channel is created on every call; creating one with an id that already
                    // exists does not add a second channel.
                    NotificationChannel mChannel = new NotificationChannel(id, name, importance);
                    mChannel.setDescription(des);
                    NotificationManager mNotificationManager = getSystemService(NotificationManager.class);
                    mNotificationManager.createNotificationChannel(mChannel);
                    Intent notificationIntent = new Intent(this, StartActivity.class);
                    // Both variants start StartActivity in a fresh task; from API 31 CLEAR_TOP is
                    // added as well.
                    notificationIntent.setFlags(Build.VERSION.SDK_INT<31?Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK: Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    int requestID = 0;
                    // FLAG_IMMUTABLE is passed directly here, while the pre-26 branch takes its
                    // flags from BaseQuizActivity.
                    PendingIntent contentIntent =
                            PendingIntent.getActivity(this, requestID,
                                    notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this, id);
                    mBuilder.setContentTitle(t);
                    mBuilder.setContentText(text);
                    int NOTIFICATION_ID = 3;
                    mBuilder.setSmallIcon(getApplicationInfo().icon);
                    Resources res = getResources();
                    // decodeResource returns null when the resource cannot be decoded as a bitmap,
                    // and the large icon then stays null.
                    Bitmap bmp = BitmapFactory.decodeResource(res, getApplicationInfo().icon);
                    Bitmap icon=null;
                    if(bmp!=null)
                    {
                        icon = bmp;
                        // Scale the icon down to the requested dimensions so that it's not subject to
                        // re-scaling by Android.
                        if(Build.VERSION.SDK_INT<27) {
                            Resources resources = mBuilder.mContext.getResources();
                            int iconWidth = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
                            int iconHeight = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
                            // Both ratios are computed and the smaller one scales both sides,
                            // which keeps the shape. For example, a 200×100 bitmap with a 100×100
                            // limit gives ratios 0.5 and 1.0, so it becomes 100×50. Math.max(1,
                            // ...) avoids dividing by a zero width or height.
                            if (icon.getWidth() > iconWidth || icon.getHeight() > iconHeight) {
                                double viewportRatio = ((double) iconWidth) / (double) Math.max(1, icon.getWidth());
                                double aspectRatio = ((double) iconHeight) / (double) Math.max(1, icon.getHeight());
                                double ratioToFitViewport = Math.min(viewportRatio, aspectRatio);
                                int width = (int) Math.ceil(ratioToFitViewport * (double) icon.getWidth());
                                int height = (int) Math.ceil(ratioToFitViewport * (double) icon.getHeight());
                                icon = Bitmap.createScaledBitmap(icon, width, height, true);
                            }
                        }
                    }
                    mBuilder.setLargeIcon(icon);
                    // Priority 0 is the default priority, used by platforms that do not read it
                    // from the channel.
                    mBuilder.setPriority(0);
                    mBuilder.setContentIntent(contentIntent);
                    // Auto cancel removes the notification once the user taps it.
                    mBuilder.setAutoCancel(true);
                    mNotificationManager.notify(
                            NOTIFICATION_ID,
                            mBuilder.build());
                }
                else
                {
                    Notification.Builder builder=new Notification.Builder(this)
                            .setContentTitle(t)
                            .setContentText(text)
                            .setAutoCancel(true).setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
                    // Request code 2 for the content PendingIntent, distinct from the 0 used on
                    // the newer path; the notification id is still 3.
                    int id=2;
                    Intent notificationIntent = new Intent(this, StartActivity.class);
                    int pendingIntentFlags = BaseQuizActivity.getPendingIntentFlags();
                    PendingIntent contentIntent = PendingIntent.getActivity(this, id, notificationIntent, pendingIntentFlags);
                    builder.setContentIntent(contentIntent);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    Notification not = builder.build();

                    int NOTIFICATION_ID = 3;
                    notificationManager.notify(NOTIFICATION_ID, not);
                }
            }
        }
    }
}
