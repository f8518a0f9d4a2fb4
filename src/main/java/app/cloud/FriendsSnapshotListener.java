/*
 * Reads one Firestore document mapping user ids to user maps and appends every non-null entry to
 * store.records as a Friend. rankLoaded is set after every outcome, whether success, missing
 * document or failed task, so a waiter on it always stops; loading is cleared only when the task
 * succeeded.
 */
package app.cloud;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.Iterator;
import java.util.Map;

public class FriendsSnapshotListener implements OnCompleteListener<DocumentSnapshot> {
    public final CloudRecordStore store;

    public FriendsSnapshotListener(CloudRecordStore cloudRecordStore) {
        this.store = cloudRecordStore;
    }

    @Override
    public void onComplete(Task<DocumentSnapshot> task) {
        if (task.isSuccessful()) {
            CloudRecordStore cloudRecordStore = this.store;
            cloudRecordStore.loading = true;
            DocumentSnapshot document = task.getResult();
            if (document.exists()) {
                Map<String, Object> data = document.getData();
                Log.d("DB", "DocumentSnapshot data: " + data);
                Iterator it = data.keySet().iterator();
                while (it.hasNext()) {
                    String uid = (String) it.next();
                    Map<String, Object> obj = (Map) data.get(uid);
                    if (obj != null) {
                        // Entries without shr get a null share; e defaults to the string 0, b
                        // counts as blocked by presence alone, and join must be a Boolean.
                        String shareId = null;
                        if (obj.containsKey("shr")) {
                            shareId = (String) obj.get("shr");
                        }
                        this.store.records.add(new Friend(uid, (String) obj.get("user"), (String) obj.get("img"), (String) obj.get("co"), shareId, obj.get("score"), obj.containsKey("e") ? obj.get("e") : "0", ((Boolean) obj.get("join")).booleanValue(), obj.containsKey("b")));
                    }
                }
                this.store.loading = false;
            } else {
                this.store.loading = false;
                Log.d("DB", "No such document");
            }
        } else {
            Log.d("DB", "get failed with ", task.getException());
        }
        // Placed outside the success branch, so a failed task also ends the wait.
        this.store.rankLoaded = true;
    }
}
