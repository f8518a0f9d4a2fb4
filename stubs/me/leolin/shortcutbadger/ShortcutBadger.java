package me.leolin.shortcutbadger;

import android.content.Context;

/**
 * Stand-in for ShortcutBadger, the launcher icon badge: applyCount(context, n) sets the count
 * shown on the app's launcher icon, removeCount(context) clears it. There is no launcher here, so
 * the count is kept in the app's preferences under "badge_count".
 */
public class ShortcutBadger {

    public static boolean applyCount(Context context, int count) {
        context.getSharedPreferences("launcher_badge", Context.MODE_PRIVATE).edit().putInt("badge_count", count).apply();
        return true;
    }

    public static boolean removeCount(Context context) {
        return applyCount(context, 0);
    }
}
