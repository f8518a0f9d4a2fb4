package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Firebase Realtime Database's DatabaseReference: a path in the in-memory tree.
 * A write is applied before its task is handed out.
 */
public class DatabaseReference extends Query {
    DatabaseReference(String path) {
        super(path, null, null, null);
    }

    /** pathString may hold several keys split by '/'. */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path + "/" + pathString);
    }

    public Task<Void> setValue(Object value) {
        FirebaseDatabase.getInstance().set(Collections.singletonMap(path, value));
        return Tasks.forResult(null);
    }

    /** Each key is a path below this one; its value replaces that location, and null deletes it. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> values = new HashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            values.put(path + "/" + entry.getKey(), entry.getValue());
        }
        FirebaseDatabase.getInstance().set(values);
        return Tasks.forResult(null);
    }
}
