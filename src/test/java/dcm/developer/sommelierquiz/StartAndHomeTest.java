package dcm.developer.sommelierquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import dcm.developer.sommelierquiz.activity.HomeActivity;
import dcm.developer.sommelierquiz.activity.SelectQuizActivity;
import dcm.developer.sommelierquiz.activity.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestWorld.resetCloud();
        FirebaseFirestore.getInstance().collection("rank").document("rank").set(new HashMap<>(), SetOptions.merge());
        StartActivity.quizData = null;
        StartActivity.questions = null;
    }

    /** Launches the app as the launcher would and returns the intent the start screen opens. */
    Intent launch() {
        TestWorld.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            TestWorld.settle(200);
            next = TestWorld.nextStarted();
        }
        return next;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void startRunsItsWorkAndOpensTheChosenTab() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("StartActivity", 1)
                .putString("MissQuestion", "7;;Typo;en;false;false;false").commit();
        Map<String, Object> notice = new HashMap<>();
        notice.put("en", "New questions");
        FirebaseDatabase.getInstance().getReference().child("/up").child("1-5").setValue(notice);

        Intent next = launch();

        assertEquals(SelectQuizActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, app.getSharedPreferences(app.getPackageName(), 0).getInt("accessCount", 0));
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("MissQuestion", null));
        assertEquals("1.5", StartActivity.storage.notifications.get(0).version);
    }

    @Test
    public void homeShowsTheSignedInPlayer() {
        TestWorld.signIn("u1", "Ann");
        Map<String, Object> record = new HashMap<>();
        record.put("n", "Ann");
        record.put("p", 2500);
        record.put("c", "ita");
        record.put("add", 3);
        record.put("7", 2460);
        FirebaseDatabase.getInstance().getReference().child("/users").child("u1").setValue(record);
        Map<String, Object> rank = new HashMap<>();
        rank.put("m", 7);
        Map<String, Object> users = new HashMap<>();
        users.put("u2", Map.of("n", "Bob", "i", "x", "c", "fra", "p", 900, "m", 90));
        users.put("u3", Map.of("n", "Cy", "i", "x", "c", "deu", "p", 300, "m", 10));
        rank.put("u", users);
        FirebaseFirestore.getInstance().collection("rank").document("rank").set(rank, SetOptions.merge());

        Activity home = TestWorld.open(launch());

        assertEquals("2\u00b0", text(home, R.id.tvPlacingsNumber));
        assertEquals("40 points", text(home, R.id.tvPoints));
        assertEquals("2500 total points", text(home, R.id.tvTotPoints));
        assertEquals("30 Quiz Bonus", text(home, R.id.tvQuizBonus));
        assertEquals("2500 points to the next medal", text(home, R.id.tvMissingPoints));
        assertEquals("Ann", text(home, R.id.textViewUserName));
    }
}
