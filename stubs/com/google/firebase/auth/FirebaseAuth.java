package com.google.firebase.auth;

import android.net.Uri;

/**
 * Stand-in for Firebase Authentication's FirebaseAuth. No sign-in service is reached: there is no
 * user until the sign-in screen stand-in calls signIn with a local account, and signOut or the
 * account's delete ends it. The signed-in user lives as long as the process.
 */
public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs a local account in; called by the sign-in screen stand-in in place of a provider. */
    public FirebaseUser signIn(String uid, String displayName, String email, Uri photoUrl, String providerId) {
        currentUser = new FirebaseUser(uid, displayName, email, photoUrl, providerId);
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    void remove(FirebaseUser user) {
        if (currentUser == user) {
            currentUser = null;
        }
    }
}
