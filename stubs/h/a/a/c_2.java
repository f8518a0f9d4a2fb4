package h.a.a;

import android.content.Context;

/**
 * Stand-in for a launcher icon badge (obfuscated name h.a.a.c_2): a(context, n) sets the count
 * shown on the app's launcher icon, c(context) clears it. There is no launcher here, so the count
 * is kept in the app's preferences under "badge_count".
 */
public class c_2 {

    public static boolean a(Context context, int count) {
        context.getSharedPreferences("launcher_badge", Context.MODE_PRIVATE).edit().putInt("badge_count", count).apply();
        return true;
    }

    public static boolean c(Context context) {
        return a(context, 0);
    }
}
