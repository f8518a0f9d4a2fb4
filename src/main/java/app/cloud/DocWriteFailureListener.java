/*
 * Handles a failed document write by clearing success and setting done on the shared
 * CloudRecordStore, then logs the exception as a warning under "DB".
 */
package app.cloud;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

public class DocWriteFailureListener implements OnFailureListener {
    public final CloudRecordStore store;
    public DocWriteFailureListener(CloudRecordStore store) {
        this.store = store;
    }
    @Override
    public void onFailure(Exception exception) {
        store.success = false;
        store.done = true;
        Log.w("DB", "Error updating document", exception);
    }
}
