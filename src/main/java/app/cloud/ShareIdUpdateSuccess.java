package app.cloud;

import android.util.Log;

/**
 * Success callback that only logs; the store argument is ignored.
 */
public class ShareIdUpdateSuccess implements d.f.a.b.k.e_2 {
    public ShareIdUpdateSuccess(CloudRecordStore cloudRecordStore) {
    }

    @Override
    public void c(Object aVoid) {
        Log.d("DB", "Share ID successfully updated!");
    }
}
