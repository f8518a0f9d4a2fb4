/*
 * Searches one Firestore document, whose fields map user ids to user maps, for the entry whose shr
 * value equals the wanted share code, and stores that entry as store.friend. loading is true while
 * the document is read and cleared afterwards; a failed task only logs and leaves loading and
 * friend as they were.
 */
package app.cloud;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.Iterator;
import java.util.Map;

public class FriendMatchListener implements OnCompleteListener<DocumentSnapshot> {
    public final String shareId;
    public final CloudRecordStore store;

    public FriendMatchListener(CloudRecordStore cloudRecordStore, String str) {
        this.store = cloudRecordStore;
        this.shareId = str;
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
                // The loop does not stop at a match, so if several entries hold the same code the
                // last one iterated wins.
                Iterator it = data.keySet().iterator();
                while (it.hasNext()) {
                    String uid = (String) it.next();
                    Map<String, Object> obj = (Map) data.get(uid);
                    if (obj != null && obj.containsKey("shr")) {
                        String shareId = (String) obj.get("shr");
                        if (!this.shareId.equals(shareId)) {
                            continue;
                        } else {
                            // A missing e field becomes the string 0, which the Object constructor
                            // parses; the mere presence of b marks the friend blocked, and join
                            // must be a Boolean because it is unboxed.
                            this.store.friend = new Friend(uid, (String) obj.get("user"), (String) obj.get("img"), (String) obj.get("co"), shareId, obj.get("score"), obj.containsKey("e") ? obj.get("e") : "0", ((Boolean) obj.get("join")).booleanValue(), obj.containsKey("b"));
                        }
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
    }
}
