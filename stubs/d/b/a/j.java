package d.b.a;

import android.content.res.Resources;

/** Stand-in for the image picker's size helper (obfuscated name d.b.a.j): e(dp) gives pixels on this screen. */
public class j {

    public static int e(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
