package com.google.firebase.firestore;

/** Stand-in for Cloud Firestore's SetOptions: merge() makes a set merge into the stored fields. */
public final class SetOptions {
    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
