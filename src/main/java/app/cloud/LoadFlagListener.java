/*
 * Sets done on the shared CloudRecordStore when a read returns or is cancelled. It ignores the
 * snapshot and leaves success and loading untouched.
 */
package app.cloud;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class LoadFlagListener implements ValueEventListener {
    public final CloudRecordStore store;
    public LoadFlagListener(CloudRecordStore store) {
        this.store = store;
    }

    @Override
    public void onCancelled(DatabaseError cVar) {
        store.done = true;
    }

    @Override
    public void onDataChange(DataSnapshot bVar) {
        store.done = true;
    }
}
