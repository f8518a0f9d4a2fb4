package app.cloud;

import static android.os.Looper.getMainLooper;
import static dcm.developer.sommelierquiz.TestWorld.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    public void pointsAreNotWrittenOverTotalsThatWereNotRead() throws Exception {
        db.child("users/u4/add").setValue(40);
        FutureTask<Boolean> task = new FutureTask<>(() -> store.addPoints("u4", 5, CloudRecordStore.RequestKind.Friend));
        new Thread(task).start();
        // the main looper does not run, so the stats read gets no answer within its wait
        assertFalse(task.get());
        assertEquals(40L, read("users/u4/add"));
    }

    @Test
    public void laterLoadsOnTheSameStoreReadTheirOwnUser() throws Exception {
        db.child("users/a1/n").setValue("Ann");
        db.child("users/b1/n").setValue("Bob");
        FirebaseUser ann = FirebaseAuth.getInstance().signIn("a1", "Ann", null, null, "google.com");
        FirebaseUser bob = FirebaseAuth.getInstance().signIn("b1", "Bob", null, null, "google.com");
        FirebaseUser cid = FirebaseAuth.getInstance().signIn("c1", "Cid", null, null, "google.com");

        assertEquals("Ann", call(() -> store.loadCloudRecord(ann)).post.name);
        assertEquals("Bob", call(() -> store.loadCloudRecord(bob)).post.name);
        // no profile in the cloud for this one
        assertNull(call(() -> store.loadRecord(cid)));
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
        assertEquals(1, CloudRecordStore.reports.size());
        Report listed = CloudRecordStore.reports.get(0);
        // the management screens show and sort by the time the key holds
        assertNotNull(listed.getTimestamp());
        assertEquals(7, listed.questionId);
        assertTrue(listed.wrongQuestion && !listed.wrongAnswer && listed.wrongImage);
    }
}
