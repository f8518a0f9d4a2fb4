package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Firebase Authentication's FirebaseUser: the local account that FirebaseAuth.signIn
 * made, with one provider entry.
 */
public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final String email;
    private final Uri photoUrl;
    private final String providerId;

    FirebaseUser(String uid, String displayName, String email, Uri photoUrl, String providerId) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
        this.providerId = providerId;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public List<? extends UserInfo> getProviderData() {
        return Collections.<UserInfo>singletonList(() -> providerId);
    }

    /** Deletes the account, which signs it out. */
    public Task<Void> delete() {
        // This always succeeds at once and calls no server, unlike Firebase, whose delete can
        // fail, for instance when the last sign-in is not recent enough.
        FirebaseAuth.getInstance().remove(this);
        return Tasks.forResult(null);
    }
}
