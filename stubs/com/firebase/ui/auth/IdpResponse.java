package com.firebase.ui.auth;

import android.content.Intent;

/**
 * Stand-in for the sign-in UI library's response: fromResultIntent(data) holds the provider id
 * that the sign-in screen's result carries, or is null when the screen was left without signing
 * in.
 */
public class IdpResponse {
    private final String providerId;

    IdpResponse(String providerId) {
        this.providerId = providerId;
    }

    public static IdpResponse fromResultIntent(Intent data) {
        String providerId = data == null ? null : data.getStringExtra(KickoffActivity.EXTRA_RESPONSE);
        return providerId == null ? null : new IdpResponse(providerId);
    }
}
