package app.cloud;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import app.cellar.data.QuestionLine;
import app.cellar.data.Report;
import app.statistics.SimpleDate;

/**
 * The store's reads and writes through the in-memory cloud. Its calls block while they poll for
 * callbacks that arrive on the main looper, so they run on another thread here, as in the app's
 * AsyncTasks, while the test thread runs the looper.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudRecordStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final CloudRecordStore store = new CloudRecordStore(context);
    private final DatabaseReference db = FirebaseDatabase.getInstance().getReference();

    @Before
    public void clearCloud() {
        db.setValue(null);
        FirebaseAuth.getInstance().signOut();
    }

    private static <T> T call(Callable<T> blocking) throws Exception {
        FutureTask<T> task = new FutureTask<>(blocking);
        new Thread(task).start();
        while (!task.isDone()) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(5);
        }
        return task.get();
    }

    private Object read(String path) {
        Object[] value = new Object[1];
        db.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(getMainLooper()).idle();
        return value[0];
    }

    @Test
    public void uploadedRecordLoadsBackForTheSignedInUser() throws Exception {
        FirebaseAuth.getInstance().signIn("u1", "Ann", "ann@example.com", Uri.parse("https://example.com/a.png"), "google.com");
        Friend mine = new Friend("u1", "Ann", "https://example.com/a.png", "ita", "ABCDEFGH", 120, 2, true, false, -1);
        assertTrue(call(() -> store.uploadRecord(mine)));
        assertEquals("example.com/a.png", read("users/u1/i"));

        CloudRecordStore loader = new CloudRecordStore(context);
        PostHolder holder = call(() -> loader.loadCloudRecord(null));
        assertFalse(loader.fromCache);
        assertEquals("Ann", holder.post.name);
        assertEquals(120, holder.post.score);
        assertEquals(2, holder.post.level);
        assertEquals("https://example.com/a.png", holder.post.imageUrl);
        assertEquals("ABCDEFGH", holder.post.share);
        assertNotNull(holder.data);
    }

    @Test
    public void reportPointsStopAtTheWeeklyCap() throws Exception {
        CloudRecordStore.remoteCounter = -1;
        db.child("b/w").setValue(6);
        Map<String, Object> user = new HashMap<>();
        user.put("add", 10);
        user.put("tb", 3);
        user.put("r", 1);
        user.put("w", 5);
        user.put("z", SimpleDate.today().toString());
        db.child("users/u2").setValue(user);

        // 5 of 6 used: of the 2 points only 1 fits the week
        assertTrue(call(() -> store.applyPoints("u2", 2, CloudRecordStore.RequestKind.Report, true)));
        assertEquals(11L, read("users/u2/add"));
        assertEquals(5L, read("users/u2/tb"));
        assertEquals(3L, read("users/u2/r"));
        assertEquals(6L, read("users/u2/w"));

        // the week is full: nothing more is written
        assertTrue(call(() -> store.applyPoints("u2", 2, CloudRecordStore.RequestKind.Report, true)));
        assertEquals(11L, read("users/u2/add"));
        assertEquals(3L, read("users/u2/r"));
    }

    @Test
    public void uploadedReportIsListedUnderItsNewKey() throws Exception {
        QuestionLine report = new QuestionLine(7, "u3", "wrong vintage", "it", true, false, true, true);
        assertTrue(call(() -> store.uploadQuiz(report)));
        // the reporter is credited 2 points
        assertEquals(2L, read("users/u3/r"));

        CloudRecordStore loader = new CloudRecordStore(context);
        db.child("r").addListenerForSingleValueEvent(new ListingLoadListener(loader));
        shadowOf(getMainLooper()).idle();
        assertTrue(loader.done);
        assertEquals(1, CloudRecordStore.sharedQuizzes.size());
        Report listed = CloudRecordStore.sharedQuizzes.get(0);
        assertNotNull(listed.getWine());
        assertEquals(7, listed.number);
        assertEquals("u3", listed.explanation);
        assertEquals("wrong vintage", listed.text);
        assertEquals("it", listed.image);
        assertTrue(listed.shuffled && !listed.flagged && listed.reversed);
    }

    @Test
    public void rankingDocumentIsRead() throws Exception {
        Map<String, Object> entry = new HashMap<>();
        entry.put("n", "Bea");
        entry.put("i", "example.com/b.png");
        entry.put("c", "fra");
        entry.put("p", 900);
        entry.put("m", 40);
        Map<String, Object> users = new HashMap<>();
        users.put("u4", entry);
        Map<String, Object> thresholds = new HashMap<>();
        thresholds.put("1", 100000);
        thresholds.put("1000", 10000);
        Map<String, Object> rank = new HashMap<>();
        rank.put("m", 3);
        rank.put("p", thresholds);
        rank.put("u", users);
        FirebaseFirestore.getInstance().collection("rank").document("rank").set(rank, SetOptions.merge());

        ArrayList<PostEntry> ranking = call(store::loadRanking);
        assertEquals(1, ranking.size());
        PostEntry bea = ranking.get(0);
        assertEquals("u4", bea.key);
        assertEquals("Bea", bea.title);
        assertEquals("https://example.com/b.png", bea.description);
        assertEquals(900, bea.count);
        assertEquals(0, bea.level);
        assertEquals(40, bea.weight);
        assertEquals(3, CloudRecordStore.activeRound);
        assertEquals(2, CloudRecordStore.pointHistory.size());
    }
}
