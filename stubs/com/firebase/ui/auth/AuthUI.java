package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the sign-in UI library's entry point: createSignInIntent makes the intent of the
 * sign-in screen (KickoffActivity) for the given providers, theme, logo and privacy link;
 * signOut(context) signs the user out; delete(context) deletes the account.
 */
public class AuthUI {
    static final AuthUI instance = new AuthUI();

    public static AuthUI getInstance() {
        return instance;
    }

    public Intent createSignInIntent(Context context, List<IdpConfig> providers, int theme, int logo, String privacyPolicyUrl) {
        ArrayList<String> providerIds = new ArrayList<>();
        for (IdpConfig provider : providers) {
            providerIds.add(provider.providerId);
        }
        return new Intent(context, KickoffActivity.class)
                .putStringArrayListExtra(KickoffActivity.EXTRA_PROVIDERS, providerIds)
                .putExtra(KickoffActivity.EXTRA_THEME, theme)
                .putExtra(KickoffActivity.EXTRA_LOGO, logo)
                .putExtra(KickoffActivity.EXTRA_PRIVACY_URL, privacyPolicyUrl);
    }

    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    /** Deletes the signed-in account, which also signs it out. */
    public Task<Void> delete(Context context) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user != null ? user.delete() : Tasks.forResult(null);
    }

    /** A sign-in provider, by id; GoogleBuilder and FacebookBuilder build the Google and the Facebook one. */
    public static class IdpConfig {
        private final String providerId;

        IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }

        public static class FacebookBuilder {
            public IdpConfig build() {
                return new IdpConfig("facebook.com");
            }
        }
    }
}
