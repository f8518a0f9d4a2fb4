package app.cloud;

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
        // E1 is called with null only when shareId equals the value n0 returns for the store
        // context.
        if (this.shareId.equals(d.f.a.c.a.n0(this.store.context))) {
            d.f.a.c.a.E1(this.store.context, null);
        }
        Log.d("DB", "DocumentSnapshot successfully updated!");
    }
}
