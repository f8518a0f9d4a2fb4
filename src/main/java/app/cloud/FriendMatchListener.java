package app.cloud;

import android.util.Log;

import java.util.Iterator;
import java.util.Map;

/**
 * Scans the document for the entry whose "shr" equals shareId and stores that Friend in
 * store.friend.
 */
public class FriendMatchListener implements d.f.a.b.k.c_2<d.f.c.p.g_2> {
    public final String shareId;
    public final CloudRecordStore store;

    public FriendMatchListener(CloudRecordStore cloudRecordStore, String str) {
        this.store = cloudRecordStore;
        this.shareId = str;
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
                    // Entries without "shr" are skipped. When several entries match, the last one
                    // in iteration order wins.
                    if (obj != null && obj.containsKey("shr")) {
                        String shareId = (String) obj.get("shr");
                        if (!this.shareId.equals(shareId)) {
                            continue;
                        } else {
                            // Level falls back to "0" when "e" is absent, and "b" marks blocked by
                            // presence alone.
                            this.store.friend = new Friend(uid, (String) obj.get("user"), (String) obj.get("img"), (String) obj.get("co"), shareId, obj.get("score"), obj.containsKey("e") ? obj.get("e") : "0", ((Boolean) obj.get("join")).booleanValue(), obj.containsKey("b"));
                        }
                    }
                }
                // When nothing matches, store.friend is left unchanged. No completion flag is set
                // on any path.
                this.store.loading = false;
            } else {
                Log.d("DB", "No such document");
            }
        } else {
            Log.d("DB", "get failed with ", task.k());
        }
    }
}
