/*
 * Success callback for a write: sets success and then done to true on the shared store, so a
 * waiter polling done stops with a successful result, and writes a debug log line.
 */
package app.cloud;

import android.util.Log;

public class VisitDateSaveSuccessListener implements com.google.android.gms.tasks.OnSuccessListener {
    public final CloudRecordStore store;

    public VisitDateSaveSuccessListener(CloudRecordStore cloudRecordStore) {
        this.store = cloudRecordStore;
    }

    @Override
    public void onSuccess(Object aVoid) {
        this.store.success = true;
        this.store.done = true;
        Log.d("DB", "DocumentSnapshot successfully updated!");
    }
}
