package androidx.vectordrawable.graphics.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/** Stand-in for AndroidX's vector drawable loader: create gives the framework's themed drawable. */
public class VectorDrawableCompat {

    public static Drawable create(Resources res, int id, Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }
}
