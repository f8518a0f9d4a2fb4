package dcm.developer.sommelierquiz;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.cellar.data.QuestionLoader;
import app.cellar.data.QuizItem;

/**
 * What the tests share: a question set they write themselves (the shipped one is hidden), a clean
 * in-memory cloud, a signed-in account, and running the app's background work and main looper.
 */
public final class TestWorld {
    public static final String[] TOPICS = {"Red", "White", "Sparkling", "Dessert"};

    private TestWorld() {
    }

    /**
     * Fills QuestionLoader with perLevel questions for each topic and level 1-4, as the loader
     * would from its asset. Option 0 ("Right n") is the correct answer; ids start at 0.
     */
    public static ArrayList<QuizItem> questions(int perLevel) {
        QuestionLoader.topics = new ArrayList<>();
        QuestionLoader.answersByTopic = new ArrayList<>();
        QuestionLoader.questions = new ArrayList<>();
        int id = 0;
        for (String topic : TOPICS) {
            for (int level = 1; level <= 4; level++) {
                for (int n = 0; n < perLevel; n++, id++) {
                    String line = topic + ";Section " + (n % 3) + ";Title " + id + ";" + level + ";Question " + id
                            + "?;Right " + id + ";Wrong " + id + "a;Wrong " + id + "b;Wrong " + id + "c";
                    QuestionLoader.questions.add(QuestionLoader.parseQuestion(id, line.split(";")));
                }
            }
        }
        return QuestionLoader.questions;
    }

    /** Empties the in-memory cloud (database and Firestore) and signs out. */
    public static void resetCloud() {
        FirebaseDatabase.getInstance().getReference().setValue(null);
        try {
            java.lang.reflect.Field documents = FirebaseFirestore.class.getDeclaredField("documents");
            documents.setAccessible(true);
            ((java.util.Map<?, ?>) documents.get(FirebaseFirestore.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        FirebaseAuth.getInstance().signOut();
    }

    public static void signIn(String uid, String name) {
        FirebaseAuth.getInstance().signIn(uid, name, uid + "@example.com", Uri.parse("content://photos/" + uid), "google.com");
    }

    /** Runs the main looper while background work (AsyncTasks, cloud waits) goes on, for about ms. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until done holds or ms pass (a loaded machine runs the app's waits slowly). */
    public static boolean until(java.util.function.BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            settle(20);
        }
        return done.getAsBoolean();
    }

    /** The value stored at a path of the in-memory realtime database (a Map for a node), or null. */
    public static Object read(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        });
        shadowOf(getMainLooper()).idle();
        return value[0];
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity an intent names, as the system would. */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
