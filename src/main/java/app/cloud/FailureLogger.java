package app.cloud;

import android.util.Log;

/**
 * Failure callback that only logs and changes no store flags.
 */
public class FailureLogger implements d.f.a.b.k.d_2 {
    public FailureLogger(CloudRecordStore cloudRecordStore) {
    }

    @Override
    public void d(Exception e) {
        Log.w("DB", "Error updating document", e);
    }
}
