/*
 * Marks a failed database write on the shared store by clearing success before setting done, so
 * code polling done reads the failure, then logs the exception.
 */
package app.cloud;

import android.util.Log;

public class BonusClearFailureListener implements com.google.android.gms.tasks.OnFailureListener {
    public final CloudRecordStore store;

    public BonusClearFailureListener(CloudRecordStore cloudRecordStore) {
        this.store = cloudRecordStore;
    }

    @Override
    public void onFailure(Exception e) {
        this.store.success = false;
        this.store.done = true;
        Log.w("DB", "Error updating document", e);
    }
}
