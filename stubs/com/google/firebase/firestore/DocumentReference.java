package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Cloud Firestore's DocumentReference. A write is applied before its task is handed
 * out, and a read copies the document as it is. Whole numbers are stored as Long, others as Double.
 */
public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        Map<String, Map<String, Object>> documents = FirebaseFirestore.getInstance().documents;
        synchronized (documents) {
            Map<String, Object> data = documents.get(path);
            return Tasks.forResult(new DocumentSnapshot(data == null ? null : copy(data, new HashMap<>())));
        }
    }

    /** With SetOptions.merge(), fields are merged into the stored ones, nested maps included. */
    public Task<Void> set(Object data, SetOptions options) {
        Map<String, Map<String, Object>> documents = FirebaseFirestore.getInstance().documents;
        synchronized (documents) {
            Map<String, Object> stored = documents.get(path);
            if (stored == null || !options.merge) {
                stored = new HashMap<>();
                documents.put(path, stored);
            }
            copy((Map<?, ?>) data, stored);
        }
        return Tasks.forResult(null);
    }

    /** Copies each field of from into to, merging into maps already there. */
    private static Map<String, Object> copy(Map<?, ?> from, Map<String, Object> to) {
        for (Map.Entry<?, ?> entry : from.entrySet()) {
            Object value = entry.getValue();
            String key = String.valueOf(entry.getKey());
            if (value instanceof Map) {
                Object old = to.get(key);
                value = copy((Map<?, ?>) value, old instanceof Map ? (Map<String, Object>) old : new HashMap<>());
            } else if (value instanceof Double || value instanceof Float) {
                value = ((Number) value).doubleValue();
            } else if (value instanceof Number) {
                value = ((Number) value).longValue();
            }
            to.put(key, value);
        }
        return to;
    }
}
