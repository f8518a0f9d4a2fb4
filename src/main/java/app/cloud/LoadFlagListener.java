package app.cloud;

import d.f.c.n.b_2;
import d.f.c.n.c_2;
import d.f.c.n.q;

/**
 * Marks the operation finished whether the read completes or is cancelled. The data itself is
 * ignored.
 */
public class LoadFlagListener implements q {
    public final CloudRecordStore store;
    public LoadFlagListener(CloudRecordStore store) {
        this.store = store;
    }

    @Override
    public void a(c_2 cVar) {
        store.done = true;
    }

    @Override
    public void b(b_2 bVar) {
        store.done = true;
    }
}
