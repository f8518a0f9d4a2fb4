package com.google.firebase.firestore;

/** Stand-in for Cloud Firestore's CollectionReference. */
public class CollectionReference {
    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        // The name is joined without any check, unlike Firestore, which throws for a null or empty
        // document path.
        return new DocumentReference(path + "/" + documentPath);
    }
}
