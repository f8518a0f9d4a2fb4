package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database's ChildEventListener, with the events the in-memory
 * query raises.
 */
public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
