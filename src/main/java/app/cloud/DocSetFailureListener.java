package app.cloud;

import android.util.Log;

import d.f.a.b.k.d_2;

/**
 * Failure callback: records that the operation failed and marks it finished.
 */
public class DocSetFailureListener implements d_2 {

    public final CloudRecordStore store;

    public DocSetFailureListener(CloudRecordStore store) {
        this.store = store;
    }

    @Override
    public void d(Exception exception) {
        store.success = false;
        store.done = true;
        Log.w("DB", "Error updating document", exception);
    }
}
