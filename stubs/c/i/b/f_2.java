package c.i.b;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

/** Stand-in for AndroidX core's compat helpers (obfuscated name c.i.b.f_2): a text appearance and a tint. */
public class f_2 {

    public static void k0(TextView textView, int style) {
        textView.setTextAppearance(style);
    }

    public static void l0(Drawable drawable, int color) {
        drawable.setTint(color);
    }
}
