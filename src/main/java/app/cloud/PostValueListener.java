/*
 * Reads one Realtime Database value as a date string into store.dateInfo through SimpleDate.parse;
 * when the value is absent, the earlier dateInfo is kept.
 */
package app.cloud;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.statistics.SimpleDate;

public class PostValueListener implements ValueEventListener {
    public final CloudRecordStore store;

    public PostValueListener(CloudRecordStore cloudRecordStore) {
        this.store = cloudRecordStore;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        this.store.loading = true;
        if (snapshot.getValue() != null) {
            this.store.dateInfo = SimpleDate.parse((String) snapshot.getValue());
        }
        // done is set on both success and cancellation, so a caller waiting on it stops either
        // way.
        this.store.done = true;
        this.store.loading = false;
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // loading is cleared here as well, so a cancelled read does not leave it set.
        this.store.done = true;
        this.store.loading = false;
        Log.w("DB", "loadPost:onCancelled", databaseError.toException());
    }
}
