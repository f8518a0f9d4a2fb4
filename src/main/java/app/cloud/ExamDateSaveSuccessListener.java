/*
 * Success callback for a Tasks API operation; it marks the shared CloudRecordStore as finished and
 * successful for whatever code polls its flags.
 */
package app.cloud;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Success callback: records success and marks the operation finished.
 */
public class ExamDateSaveSuccessListener implements OnSuccessListener<Void> {
    public final CloudRecordStore store;
    public ExamDateSaveSuccessListener(CloudRecordStore store) {
        this.store = store;
    }

    @Override
    public void onSuccess(Void aVoid) {
        // Set before done, so a poller that sees done already reads true.
        store.success = true;
        store.done = true;
        Log.d("DB", "DocumentSnapshot successfully read!");
    }
}
