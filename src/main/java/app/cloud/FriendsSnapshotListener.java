package app.cloud;

import android.util.Log;

import java.util.Iterator;
import java.util.Map;

/**
 * Adds one Friend to store.records for each non-null entry in the document, keyed by uid.
 */
public class FriendsSnapshotListener implements d.f.a.b.k.c_2<d.f.c.p.g_2> {
    public final CloudRecordStore store;

    public FriendsSnapshotListener(CloudRecordStore cloudRecordStore) {
        this.store = cloudRecordStore;
    }

    @Override
    public void a(d.f.a.b.k.g_2<d.f.c.p.g_2> task) {
        if (task.p()) {
            CloudRecordStore cloudRecordStore = this.store;
            cloudRecordStore.loading = true;
            d.f.c.p.g_2 document = task.l();
            if (document.a()) {
                Map<String, Object> data = document.b();
                Log.d("DB", "DocumentSnapshot data: " + data);
                Iterator it = data.keySet().iterator();
                while (it.hasNext()) {
                    String uid = (String) it.next();
                    Map<String, Object> obj = (Map) data.get(uid);
                    // Null entries are skipped. An entry without "join" throws when it is unboxed.
                    if (obj != null) {
                        String shareId = null;
                        if (obj.containsKey("shr")) {
                            shareId = (String) obj.get("shr");
                        }
                        // Level falls back to "0" when "e" is absent. The presence of "b" alone
                        // marks the friend as blocked, whatever its value.
                        this.store.records.add(new Friend(uid, (String) obj.get("user"), (String) obj.get("img"), (String) obj.get("co"), shareId, obj.get("score"), obj.containsKey("e") ? obj.get("e") : "0", ((Boolean) obj.get("join")).booleanValue(), obj.containsKey("b")));
                    }
                }
                this.store.loading = false;
            } else {
                Log.d("DB", "No such document");
            }
        } else {
            Log.d("DB", "get failed with ", task.k());
        }
        // Set on success, on a missing document and on failure alike, so it means finished, not
        // succeeded.
        this.store.rankLoaded = true;
    }
}
