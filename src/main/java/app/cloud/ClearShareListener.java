package app.cloud;

import app.util.AppUtils;
import android.util.Log;

public class ClearShareListener implements com.google.android.gms.tasks.OnSuccessListener {
    public final CloudRecordStore store;
    public final String shareId;

    public ClearShareListener(CloudRecordStore cloudRecordStore, String str) {
        this.store = cloudRecordStore;
        this.shareId = str;
    }

    @Override
    public void onSuccess(Object aVoid) {
        // success is set before done, so a poller that sees done reads true.
        this.store.success = true;
        this.store.done = true;
        // setPendingShareId is called with null only when shareId equals the value getPendingShareId returns for the store
        // context.
        if (this.shareId.equals(AppUtils.getPendingShareId(this.store.context))) {
            AppUtils.setPendingShareId(this.store.context, null);
        }
        Log.d("DB", "DocumentSnapshot successfully updated!");
    }
}
