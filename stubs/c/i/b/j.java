package c.i.b;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for AndroidX core's notification builder (obfuscated name c.i.b.j). The code fills its
 * fields: {@code d} title, {@code e} text, {@code g} large icon, {@code h} priority, {@code f}
 * content intent and {@code o.icon} the small icon; {@code a()} builds the framework Notification
 * on the channel given to the constructor.
 */
public class j {
    public final Context a;
    private final String channelId;
    public CharSequence d;
    public CharSequence e;
    public PendingIntent f;
    public Bitmap g;
    public int h;
    public final Notification o = new Notification();
    private boolean autoCancel;

    public j(Context context, String channelId) {
        this.a = context;
        this.channelId = channelId;
    }

    /** Long texts are cut to 5120 characters. */
    public static CharSequence b(CharSequence text) {
        return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
    }

    public j c(boolean autoCancel) {
        this.autoCancel = autoCancel;
        return this;
    }

    public Notification a() {
        return new Notification.Builder(a, channelId)
                .setContentTitle(d)
                .setContentText(e)
                .setLargeIcon(g)
                .setPriority(h)
                .setContentIntent(f)
                .setAutoCancel(autoCancel)
                .setSmallIcon(o.icon)
                .build();
    }
}
