package app.cloud;

import android.util.Log;

/**
 * Sets finished, not done, and leaves success untouched.
 */
public class LoadErrorFlag implements com.google.android.gms.tasks.OnFailureListener {
    public final CloudRecordStore store;

    public LoadErrorFlag(CloudRecordStore cloudRecordStore) {
        this.store = cloudRecordStore;
    }

    @Override
    public void onFailure(Exception e) {
        this.store.finished = true;
        Log.w("DB", "Error updating document", e);
    }
}
