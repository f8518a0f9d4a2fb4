package d.e.a.a;

import android.content.Context;
import android.content.Intent;

import com.firebase.ui.auth.KickoffActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the sign-in UI library's entry point (obfuscated name d.e.a.a.c_2):
 * createSignInIntent makes the intent of the sign-in screen (KickoffActivity) for the given
 * providers, theme, logo and privacy link; b(context) signs the user out; delete(context) deletes
 * the account.
 */
public class c_2 {
    static final c_2 instance = new c_2();

    public static c_2 a() {
        return instance;
    }

    public Intent createSignInIntent(Context context, List<c_3> providers, int theme, int logo, String privacyPolicyUrl) {
        ArrayList<String> providerIds = new ArrayList<>();
        for (c_3 provider : providers) {
            providerIds.add(provider.c);
        }
        return new Intent(context, KickoffActivity.class)
                .putStringArrayListExtra(KickoffActivity.EXTRA_PROVIDERS, providerIds)
                .putExtra(KickoffActivity.EXTRA_THEME, theme)
                .putExtra(KickoffActivity.EXTRA_LOGO, logo)
                .putExtra(KickoffActivity.EXTRA_PRIVACY_URL, privacyPolicyUrl);
    }

    public Task<Void> b(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    /** Deletes the signed-in account, which also signs it out. */
    public Task<Void> delete(Context context) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user != null ? user.delete() : Tasks.forResult(null);
    }

    /** A sign-in provider, by id; d_2 and e_2 build the Google and the Facebook one. */
    public static class c_3 {
        private final String c;

        c_3(String providerId) {
            c = providerId;
        }

        public static class d_2 {
            public c_3 a() {
                return new c_3("google.com");
            }
        }

        public static class e_2 {
            public c_3 a() {
                return new c_3("facebook.com");
            }
        }
    }
}
