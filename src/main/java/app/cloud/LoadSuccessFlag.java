package app.cloud;

import android.util.Log;

/**
 * Sets only finished; done and success stay unchanged.
 */
public class LoadSuccessFlag implements com.google.android.gms.tasks.OnSuccessListener {
    public final CloudRecordStore store;

    public LoadSuccessFlag(CloudRecordStore cloudRecordStore) {
        this.store = cloudRecordStore;
    }

    @Override
    public void onSuccess(Object aVoid) {
        this.store.finished = true;
        Log.d("DB", "DocumentSnapshot successfully updated!");
    }
}
