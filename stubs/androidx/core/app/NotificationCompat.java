/*
 * Builds a framework Notification from values collected by a chained Builder: each setter stores
 * its argument and returns the builder, and build() hands them all to Notification.Builder on the
 * channel given to the constructor.
 */
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/** Stand-in for AndroidX core's NotificationCompat: its Builder. */
public class NotificationCompat {

    /**
     * The notification builder: title, text, large icon, priority, content intent, auto-cancel and
     * small icon; {@code build()} builds the framework Notification on the channel given to the
     * constructor. Long texts are cut to 5120 characters.
     */
    public static class Builder {
        public final Context mContext;
        private final String channelId;
        private CharSequence contentTitle;
        private CharSequence contentText;
        private PendingIntent contentIntent;
        private Bitmap largeIcon;
        private int priority;
        private int smallIcon;
        private boolean autoCancel;

        public Builder(Context context, String channelId) {
            this.mContext = context;
            this.channelId = channelId;
        }

        static CharSequence limitCharSequenceLength(CharSequence text) {
            return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
        }

        public Builder setContentTitle(CharSequence title) {
            contentTitle = limitCharSequenceLength(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            contentText = limitCharSequenceLength(text);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            smallIcon = icon;
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            largeIcon = icon;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            contentIntent = intent;
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            this.autoCancel = autoCancel;
            return this;
        }

        public Notification build() {
            return new Notification.Builder(mContext, channelId)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setLargeIcon(largeIcon)
                    .setPriority(priority)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(autoCancel)
                    .setSmallIcon(smallIcon)
                    .build();
        }
    }
}
