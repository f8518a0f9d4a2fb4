package d.e.a.a;

import android.content.Intent;

import com.firebase.ui.auth.KickoffActivity;

/**
 * Stand-in for the sign-in UI library's response (obfuscated name d.e.a.a.g_2): b(data) is the
 * provider id that the sign-in screen's result carries, or null when the screen was left without
 * signing in.
 */
public class g_2 {

    public static String b(Intent data) {
        return data == null ? null : data.getStringExtra(KickoffActivity.EXTRA_RESPONSE);
    }
}
