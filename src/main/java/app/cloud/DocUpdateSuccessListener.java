package app.cloud;

import android.util.Log;

import d.f.a.b.k.e_2;

/**
 * Success callback: records success and marks the operation finished.
 */
public class DocUpdateSuccessListener implements e_2<Void> {

    public final CloudRecordStore store;
    public DocUpdateSuccessListener(CloudRecordStore store) {
        this.store = store;
    }

    @Override
    public void c(Void aVoid) {
        store.success = true;
        store.done = true;
        Log.d("DB", "DocumentSnapshot successfully updated!");
    }
}
