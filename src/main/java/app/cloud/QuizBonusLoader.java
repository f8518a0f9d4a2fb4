/*
 * Turns a Realtime Database list of notices, plus the pending counters and message on the record
 * in StartActivity.quizData.data, into NotificationItem entries in store.bonusItems, merges them
 * into StartActivity.storage, and clears the shown counters from that record's /users node. The
 * snapshot callback hands the work to a new thread. load fills bonusItems, fires one
 * updateChildren write whose listeners set store.done, polls done until the write ends or time
 * runs out, and finally sets done and clears loading. onCancelled only sets done.
 */
package app.cloud;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import app.notifications.NotificationItem;
import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.StartActivity;

import java.util.HashMap;
import java.util.Map;

public class QuizBonusLoader implements ValueEventListener {
    public final CloudRecordStore store;

    public QuizBonusLoader(CloudRecordStore cloudRecordStore) {
        this.store = cloudRecordStore;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // The load waits for write callbacks, which arrive on the main thread, so it runs off it.
        new Thread(() -> load(snapshot)).start();
    }

    public void load(DataSnapshot snapshot) {
        this.store.loading = true;
        NotificationItem _item;
        if (snapshot.getValue() != null) {
            // Each child's key becomes the title, with dashes turned into dots, and carries its
            // optional it and en texts as a type 0 item.
            for (DataSnapshot child : snapshot.getChildren()) {
                String refId = child.getKey();
                if (refId != null) {
                    String _it = null;
                    if (child.hasChild("it")) {
                        _it = (String) child.child("it").getValue();
                    }
                    String _en = null;
                    if (child.hasChild("en")) {
                        _en = (String) child.child("en").getValue();
                    }
                    CloudRecordStore cloudRecordStore = this.store;
                    _item = new NotificationItem(refId.replace('-', '.'), _it, _en, 0);
                    cloudRecordStore.bonusItems.add(_item);
                }
            }
        }
        // Bonus items need that record; without quizData or its data, only the notices gathered
        // above are kept.
        if (StartActivity.quizData != null) {
            PostRecord post = StartActivity.quizData.data;
            if (post != null) {
                // The amount shown is the player's counter times 10, so 3 shows "30".
                if (post.score > 0) {
                    String note = this.store.context.getString(R.string.friends_bonus_quiz_it, new Object[]{String.valueOf(post.score * 10)});
                    this.store.bonusItems.add(new NotificationItem(this.store.context.getString(R.string.bonus), note, this.store.context.getString(R.string.friends_bonus_quiz_en, new Object[]{String.valueOf(post.score * 10)}), 2));
                }
                if (post.like > 0) {
                    String note = this.store.context.getString(R.string.report_bonus_quiz_it, new Object[]{String.valueOf(post.like * 10)});
                    this.store.bonusItems.add(new NotificationItem(this.store.context.getString(R.string.bonus), note, this.store.context.getString(R.string.report_bonus_quiz_en, new Object[]{String.valueOf(post.like * 10)}), 2));
                }
                if (post.through > 0) {
                    String note = this.store.context.getString(R.string.question_bonus_quiz_it, new Object[]{String.valueOf(post.through * 10)});
                    this.store.bonusItems.add(new NotificationItem(this.store.context.getString(R.string.bonus), note, this.store.context.getString(R.string.question_bonus_quiz_en, new Object[]{String.valueOf(post.through * 10)}), 2));
                }
                String msg = post.category;
                if (msg != null && !msg.isEmpty()) {
                    // "A;B;C" gives title A, message B, text C; "A;B" gives title A with B for
                    // both; text without a semicolon keeps the default title and uses the whole
                    // text for both.
                    String[] parts = msg.split(";");
                    String title = this.store.context.getString(R.string.message);
                    String message = msg;
                    String text = message;
                    if (parts.length > 1) {
                        title = parts[0];
                        message = parts[1];
                        text = message;
                        if (parts.length > 2) {
                            text = parts[2];
                        }
                    }
                    this.store.bonusItems.add(new NotificationItem(title, message, text, 3));
                }
                // Both flags are reset before the write so the loop below reacts to this write's
                // listeners, not to a done value left over from earlier.
                this.store.done = false;
                CloudRecordStore cloudRecordStore = this.store;
                cloudRecordStore.success = false;
                Map<String, Object> endItems = new HashMap();
                // In a Realtime Database update a key mapped to null deletes that child; each key
                // is added only when its item was shown above, so counters that were not shown
                // stay.
                if (post.score > 0) {
                    endItems.put("f", null);
                }
                if (post.like > 0) {
                    endItems.put("r", null);
                }
                if (post.through > 0) {
                    endItems.put("q", null);
                }
                if (msg != null && !msg.isEmpty()) {
                    endItems.put("m", null);
                }
                // When nothing was shown there is no write and no wait.
                if (!endItems.isEmpty()) {
                    String refId = post.title;
                    // ClearShareListener receives the title (user id) as its shareId.
                    FirebaseDatabase.getInstance().getReference().child("/users").child(refId).updateChildren(endItems).addOnSuccessListener(new ClearShareListener(cloudRecordStore, refId)).addOnFailureListener(new BonusClearFailureListener(cloudRecordStore));
                    // wait up to 50 * 200 ms for the update to complete
                    int count = 0;
                    // The check comes after each sleep, so the wait lasts at least 200 ms; an
                    // interrupt or a timeout moves on without knowing the write's result.
                    do {
                        try {
                            Thread.sleep(200);
                            ++count;
                            if (cloudRecordStore.done) {
                                break;
                            }
                            continue;
                        } catch (Exception e) {
                            break;
                        }
                    } while (count < 50);
                }
            }
        }
        // Merged only when something was gathered.
        if (this.store.bonusItems.size() > 0) {
            StartActivity.storage.merge(this.store.bonusItems);
        }
        // Reached on every path through load, including the no-data one, so a caller waiting on
        // done always stops.
        this.store.done = true;
        this.store.loading = false;
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // Only done is set; loading keeps whatever value it had.
        this.store.done = true;
        Log.w("DB", "loadPost:onCancelled", databaseError.toException());
    }
}
