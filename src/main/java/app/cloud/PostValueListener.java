package app.cloud;

import android.util.Log;

import d.f.c.n.b_2;
import d.f.c.n.c_2;
import d.f.c.n.q;

import app.statistics.SimpleDate;

/**
 * Parses the snapshot value into store.dateInfo with SimpleDate.parse.
 */
public class PostValueListener implements q {
    public final CloudRecordStore store;

    public PostValueListener(CloudRecordStore cloudRecordStore) {
        this.store = cloudRecordStore;
    }

    @Override
    public void b(b_2 snapshot) {
        this.store.loading = true;
        // A null value keeps the previous dateInfo. done is still set, so waiters stop.
        if (snapshot.d() != null) {
            this.store.dateInfo = SimpleDate.parse((String) snapshot.d());
        }
        this.store.done = true;
        this.store.loading = false;
    }

    @Override
    public void a(c_2 databaseError) {
        this.store.done = true;
        this.store.loading = false;
        Log.w("DB", "loadPost:onCancelled", databaseError.b());
    }
}
