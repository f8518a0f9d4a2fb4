package c.x.a.a;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/** Stand-in for AndroidX's vector drawable loader (obfuscated name c.x.a.a.g_2): the framework's themed drawable. */
public class g_2 {

    public static Drawable a(Resources res, int id, Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }
}
