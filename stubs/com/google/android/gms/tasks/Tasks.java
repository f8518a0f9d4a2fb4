package com.google.android.gms.tasks;

/**
 * Stand-in for the Play services Tasks API's Tasks: makes the finished task that the cloud
 * stand-ins return once their in-memory work is done.
 */
public final class Tasks {
    private Tasks() {
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result);
    }
}
