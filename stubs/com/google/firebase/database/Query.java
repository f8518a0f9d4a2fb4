package com.google.firebase.database;

import com.google.android.gms.tasks.TaskExecutors;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Firebase Realtime Database's Query: the children of a path, ordered by one
 * child's value (nulls, false, true, numbers, strings, nodes; ties by key) and cut to a range.
 * Listeners are called later on the main looper with the data as it is then.
 */
public class Query {
    final String path;
    private final String orderBy;
    private final Object start;
    private final Object end;

    Query(String path, String orderBy, Object start, Object end) {
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
    }

    public Query orderByChild(String child) {
        return new Query(path, child, start, end);
    }

    public Query startAt(String value) {
        return new Query(path, orderBy, value, end);
    }

    public Query endAt(String value) {
        return new Query(path, orderBy, start, value);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        TaskExecutors.MAIN_THREAD.execute(() -> listener.onDataChange(read()));
    }

    /** Reports the children there are now, each as added; later changes are not followed. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        TaskExecutors.MAIN_THREAD.execute(() -> {
            String previous = null;
            for (DataSnapshot child : read().getChildren()) {
                listener.onChildAdded(child, previous);
                previous = child.getKey();
            }
        });
        return listener;
    }

    private DataSnapshot read() {
        List<String> keys = FirebaseDatabase.segments(path);
        Object value = FirebaseDatabase.getInstance().get(path);
        if (orderBy != null && value instanceof Map) {
            List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) value).entrySet());
            children.removeIf(child -> (start != null && compare(orderValue(child), start) < 0)
                    || (end != null && compare(orderValue(child), end) > 0));
            // The sort is stable, so ties keep the stored map's plain string order of keys,
            // putting key "10" before "9"; Firebase puts keys that parse as 32-bit integers first,
            // in numeric order.
            children.sort((a, b) -> compare(orderValue(a), orderValue(b)));
            Map<String, Object> ordered = new LinkedHashMap<>();
            for (Map.Entry<String, Object> child : children) {
                ordered.put(child.getKey(), child.getValue());
            }
            value = ordered.isEmpty() ? null : ordered;
        }
        return new DataSnapshot(keys.isEmpty() ? null : keys.get(keys.size() - 1), value);
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        // orderBy is looked up as a single key, so a path such as "a/b" gives null for every
        // child, whereas Firebase follows the path.
        return child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(orderBy) : null;
    }

    private static int compare(Object a, Object b) {
        int rankA = rank(a), rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        return value instanceof Number ? 3 : value instanceof String ? 4 : 5;
    }
}
