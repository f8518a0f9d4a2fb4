package app.cloud;

import android.util.Log;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

/**
 * Receives the /users entries whose share code matched the query and keeps the match as
 * store.friend, read like any user node.
 */
public class FriendMatchChildListener implements ChildEventListener {
    public final CloudRecordStore store;

    public FriendMatchChildListener(CloudRecordStore cloudRecordStore) {
        this.store = cloudRecordStore;
    }

    @Override
    public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
        store.loading = true;
        store.friend = CloudRecordStore.parseRecord(store, snapshot);
        store.loading = false;
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        store.loading = false;
        Log.w("DB", "loadPost:onCancelled", databaseError.toException());
    }
}
