package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database's DatabaseError. The in-memory tree has no access
 * rules or network, so it cancels no read and makes none of these; the listeners only name it.
 */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public RuntimeException toException() {
        return new RuntimeException(message);
    }
}
