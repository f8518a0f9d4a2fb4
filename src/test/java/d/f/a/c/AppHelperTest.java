package d.f.a.c;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import app.quiz.core.data.ReviewList;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void restartFlagsRoundTripAndKeepIsLogged() {
        a.D1(context, "activity.HomeActivity");
        a.B1(context, true);
        a.C1(context, false);
        a.A1(context, true);
        assertEquals("activity.HomeActivity", a.l0(context));
        assertTrue(a.i0(context));
        assertFalse(a.j0(context));
        // the restart checks of the activities read this key themselves
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IsLogged", false));
    }

    @Test
    public void pendingValuesAreSetAndCleared() {
        a.E1(context, "uid-7");
        a.F1(context, "3;uid;text;en;true;false;false;true");
        assertEquals("uid-7", a.n0(context));
        assertEquals("3;uid;text;en;true;false;false;true", a.p0(context));
        a.E1(context, null);
        a.F1(context, null);
        assertNull(a.n0(context));
        assertNull(a.p0(context));
    }

    @Test
    public void shuffleReturnsTheCorrectOption() {
        for (int i = 0; i < 20; i++) {
            ArrayList<String> options = new ArrayList<>(Arrays.asList("right", "w1", "w2", "w3"));
            int index = a.J1(options);
            assertEquals("right", options.get(index));
            assertEquals(4, options.size());
        }
    }

    @Test
    public void wrongAnswersAreQueuedForStudy() {
        assertTrue(a.P0(context).questionIds.isEmpty());
        a.d(context, 12);
        a.d(context, 5);
        a.d(context, 12);
        assertEquals(Arrays.asList(12, 5), a.P0(context).questionIds);
        a.q1(context, new ReviewList());
        assertTrue(a.P0(context).questionIds.isEmpty());
    }
}
