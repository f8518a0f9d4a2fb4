/*
 * Only logs a failed write; the store passed to the constructor is not kept, so no store flag
 * changes.
 */
package app.cloud;

import android.util.Log;

public class FailureLogger implements com.google.android.gms.tasks.OnFailureListener {
    public FailureLogger(CloudRecordStore cloudRecordStore) {
    }

    @Override
    public void onFailure(Exception e) {
        Log.w("DB", "Error updating document", e);
    }
}
