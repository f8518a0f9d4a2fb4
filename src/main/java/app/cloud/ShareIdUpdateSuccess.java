/*
 * Only logs a successful write; the store given to the constructor is not kept, so no flag is set.
 */
package app.cloud;

import android.util.Log;

public class ShareIdUpdateSuccess implements com.google.android.gms.tasks.OnSuccessListener {
    public ShareIdUpdateSuccess(CloudRecordStore cloudRecordStore) {
    }

    @Override
    public void onSuccess(Object aVoid) {
        Log.d("DB", "Share ID successfully updated!");
    }
}
