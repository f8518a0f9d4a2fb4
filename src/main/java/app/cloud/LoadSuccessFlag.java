package app.cloud;

import android.util.Log;

/**
 * Sets only finished; done and success stay unchanged.
 */
public class LoadSuccessFlag implements d.f.a.b.k.e_2 {
    public final CloudRecordStore store;

    public LoadSuccessFlag(CloudRecordStore cloudRecordStore) {
        this.store = cloudRecordStore;
    }

    @Override
    public void c(Object aVoid) {
        this.store.finished = true;
        Log.d("DB", "DocumentSnapshot successfully updated!");
    }
}
