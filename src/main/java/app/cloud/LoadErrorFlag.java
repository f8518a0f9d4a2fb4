package app.cloud;

import android.util.Log;

/**
 * Sets finished, not done, and leaves success untouched.
 */
public class LoadErrorFlag implements d.f.a.b.k.d_2 {
    public final CloudRecordStore store;

    public LoadErrorFlag(CloudRecordStore cloudRecordStore) {
        this.store = cloudRecordStore;
    }

    @Override
    public void d(Exception e) {
        this.store.finished = true;
        Log.w("DB", "Error updating document", e);
    }
}
