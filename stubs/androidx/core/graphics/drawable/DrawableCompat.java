package androidx.core.graphics.drawable;

import android.graphics.drawable.Drawable;

/** Stand-in for AndroidX core's DrawableCompat: the framework's tint. */
public class DrawableCompat {

    public static void setTint(Drawable drawable, int color) {
        drawable.setTint(color);
    }
}
