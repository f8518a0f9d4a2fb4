package com.google.android.gms.tasks;

/** Stand-in for the Play services Tasks API's completion callback. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
