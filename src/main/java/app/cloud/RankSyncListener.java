/*
 * Reads a snapshot of ranked users and builds Friend objects for the current month. It merges in
 * caller-supplied friends, may push records through CloudRecordStore.pushRecords, and writes the
 * selected users into the Firestore document "rank/rank" with a merge. Control passes from
 * onDataChange to sync on a new thread. It ends either in a write callback or in a fallback
 * branch, and each of these calls store.uploadSettings(false, ...), sets done and clears loading.
 * items is filled and then refilled in place, so the caller's list ends up holding the final
 * selection.
 */
package app.cloud;

import android.os.AsyncTask;
import android.util.Log;

import app.statistics.SimpleDate;
import app.statistics.TimeStamp;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class RankSyncListener implements ValueEventListener {
    public final CloudRecordStore store;
    /**
     * Caller-supplied friends. These fill gaps in items and may receive a baseScore from a user's
     * month entry.
     */
    public final ArrayList<Friend> existing;
    /**
     * Output list. sync appends the parsed users, then clears it and refills it with the selected
     * users.
     */
    public final ArrayList<Friend> items;
    /**
     * When true, every item is pushed; when false, only items with a negative scoreGain are
     * pushed.
     */
    public final boolean merge;

    public RankSyncListener(CloudRecordStore store, ArrayList<Friend> existing, ArrayList<Friend> items, boolean merge) {
        this.store = store;
        this.existing = existing;
        this.items = items;
        this.merge = merge;
    }

    @Override
    public void onCancelled(DatabaseError cVar) {
        // On cancel, the settings upload receives null, the same as after a failed write.
        store.uploadSettings(false, null);
        store.done = true;
        store.loading = false;
        Log.w("DB", "loadPost:onCancelled", cVar.toException());
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // The sync waits for write callbacks, which arrive on the main thread, so it runs off it.
        new Thread(() -> sync(snapshot)).start();
    }

    public void sync(DataSnapshot bVar) {
        // loading stays true until a write callback or an else branch below clears it.
        store.loading = true;

        if(bVar.getValue() != null) {
            for (DataSnapshot child : bVar.getChildren()) {

                String id = child.getKey();
                // Defaults are joined true, score 0 and level 0, with null text fields, so a
                // sparse child still yields a Friend.
                boolean j = true;
                int p = 0;
                boolean noScore = false;
                String n=null;
                String i=null;
                String c=null;
                int e = 0;
                int monthScore = 0;

                if (child.hasChild("j")) {
                    j = (boolean) child.child("j").getValue();
                }

                if (child.hasChild("p")) {
                    p = ((Long) child.child("p").getValue()).intValue();
                }

                // A missing, zero or negative "p" counts as no score, which chooses the branch
                // taken at the month lookup.
                if (p < 1) noScore = true;

                if (child.hasChild("n")) {
                    n = (String) child.child("n").getValue();
                }

                if (child.hasChild("i")) {
                    i = (String) child.child("i").getValue();
                }

                if (child.hasChild("c")) {
                    c = (String) child.child("c").getValue();
                }

                if (child.hasChild("e")) {
                    e = ((Long) child.child("e").getValue()).intValue();
                }

                // The month child is keyed by the month number as text, so month 5 looks up child
                // "5".
                String month = String.valueOf(SimpleDate.today().month);
                if (child.hasChild(month)) {
                    monthScore = ((Long) child.child(month).getValue()).intValue();

                    // A user with no positive score but with a month entry is not added. Its month
                    // score instead becomes the baseScore of the existing friend with the same id,
                    // if there is one.
                    if(noScore) {
                        for(Friend exists : existing) {
                            if(exists.id.equals(id)) {
                                exists.baseScore = monthScore;
                                break;
                            }
                        }
                        continue;
                    }
                } else {
                    // -1 marks a missing month entry and is passed to Friend as its last argument.
                    monthScore = -1;
                }

                items.add(new Friend(id, n, i, c, null, p, e, j, true, monthScore));

            }

            // Existing friends are merged, and anything is written, only when the snapshot yielded
            // at least one entry. Otherwise it ends as a snapshot without data does.
            if(items.size() > 0) {

                // Each existing friend whose id is not yet in items is appended, so snapshot data
                // wins over caller data for the same id.
                if(existing!=null && existing.size()>0) {
                    for(Friend exists : existing) {
                        boolean added = false;
                        for (Friend item : items) {
                            if (item.id.equals(exists.id)) {
                                added = true;
                                break;
                            }
                        }
                        if(!added) {
                            items.add(exists);
                        }
                    }
                }

                // Without merge, only items with a negative scoreGain are pushed, with true, and
                // nothing is pushed when none qualify.
                if(merge) {
                    CloudRecordStore.pushRecords(store, items, false);
                } else {
                    ArrayList<Friend> missing = new ArrayList<>();
                    for (Friend post : items) {
                        if (post.scoreGain() < 0) {
                            missing.add(post);
                        }
                    }
                    if (missing.size() > 0) {
                        CloudRecordStore.pushRecords(store, missing, true);
                    }
                }

                FirebaseFirestore db = FirebaseFirestore.getInstance();

                Map<String, Object> noteUpdates = new HashMap<>();

                // Separate copies are sorted so the selection can take up to 1000 users in score
                // order and up to 1000 in base-score order.
                ArrayList<Friend> scoreList = new ArrayList<>(items);
                ArrayList<Friend> baseList = new ArrayList<>(items);

                Collections.sort(scoreList, Friend.byScore);
                Collections.sort(baseList, Friend.byBaseScore);

                // The sublists view the copies, not items, so clearing items here leaves them
                // intact.
                items.clear();
                final List<Friend> topList = scoreList.subList(0, Math.min(1000, scoreList.size()));
                final List<Friend> topBase = baseList.subList(0, Math.min(1000, baseList.size()));

                items.addAll(topList);

                // Example: with 1500 users, items gets the first 1000 by score plus any of the
                // first 1000 by base score not already among them. It therefore ends with between
                // 1000 and 2000 entries.
                for(Friend exists : topBase) {
                    boolean added = false;
                    for (Friend top : topList) {
                        if (exists.id.equals(top.id)) {
                            added = true;
                            break;
                        }
                    }
                    if(!added) {
                        items.add(exists);
                    }
                }

                for (Friend post : items) {

                    // Only joined users with a score of at least 1 are written, each as a map
                    // under its id inside "u".
                    if(!post.joined) continue;
                    if(post.score <1) continue;

                    Map<String, Object> userUpdates = new HashMap<>();
                    userUpdates.put("n",post.name);
                    userUpdates.put("i",post.imageUrl == null ? null : post.imageUrl.replace("https://",""));
                    userUpdates.put("c",post.country);
                    userUpdates.put("p",post.score);
                    userUpdates.put("e",post.level);
                    userUpdates.put("m",post.scoreGain());

                    noteUpdates.put(post.id, userUpdates);
                }

                Map<String, Object> userRootUpdates = new HashMap<>();
                // The root also carries the current month number as "m", and as "p" a fixed map
                // from "1" to 100000 and from "1000" to 10000.
                userRootUpdates.put("m", SimpleDate.today().month);

                Map<String, Object> pointUpdates = new HashMap<>();
                pointUpdates.put(String.valueOf(1), 100000);
                pointUpdates.put(String.valueOf(1000), 10000);

                userRootUpdates.put("p",pointUpdates);
                userRootUpdates.put("u",noteUpdates);

                DocumentReference userRef = db.collection("rank").document("rank");

                // merge the map into the document
                Task<Void> writeTask = userRef.set(userRootUpdates, SetOptions.merge());

                // Both callbacks run on the same executor. Success passes the current time to
                // uploadSettings, failure passes null. Both set done and clear loading.
                // uploadSettings waits for callbacks that arrive on the main thread, so these run
                // off it.
                Executor background = AsyncTask.THREAD_POOL_EXECUTOR;
                writeTask.addOnSuccessListener(background, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        store.uploadSettings(false, TimeStamp.now());
                        store.done = true;
                        store.loading = false;
                        Log.d("DB", "DocumentSnapshot successfully written!");
                    }
                });
                writeTask.addOnFailureListener(background, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        store.uploadSettings(false, null);
                        store.done = true;
                        store.loading = false;
                        Log.w("DB", "Error writing document", e);
                    }
                });


            } else {
                // When no entry was produced, nothing is written and the settings upload receives
                // null.
                store.uploadSettings(false, null);
                store.done = true;
                store.loading = false;
            }

        } else {
            // A snapshot without a value ends the same way as one that produced no entries.
            store.uploadSettings(false, null);
            store.done = true;
            store.loading = false;
        }    }
}
