/*
 * Tests AppUtils' preference helpers: the restart flags, the pending share id and the
 * failed-question line, which are cleared by passing null. It also tests option shuffling and the
 * review list of wrongly answered questions, which keeps first-seen order and ignores duplicates.
 */
package app.util;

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
public class AppUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void restartFlagsRoundTripAndKeepIsLogged() {
        AppUtils.setLastActivity(context, "activity.HomeActivity");
        AppUtils.setHadQuizData(context, true);
        AppUtils.setHadRanking(context, false);
        // Besides its own getter, this flag is stored under the IsLogged key that the activities
        // read directly.
        AppUtils.setHadUser(context, true);
        assertEquals("activity.HomeActivity", AppUtils.getLastActivity(context));
        assertTrue(AppUtils.hadQuizData(context));
        assertFalse(AppUtils.hadRanking(context));
        // the restart checks of the activities read this key themselves
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IsLogged", false));
    }

    @Test
    public void pendingValuesAreSetAndCleared() {
        AppUtils.setPendingShareId(context, "uid-7");
        AppUtils.saveFailedQuestion(context, "3;uid;text;en;true;false;false;true");
        assertEquals("uid-7", AppUtils.getPendingShareId(context));
        assertEquals("3;uid;text;en;true;false;false;true", AppUtils.readFailedQuestion(context));
        // Passing null removes the value, so the getters then return null rather than an empty
        // string.
        AppUtils.setPendingShareId(context, null);
        AppUtils.saveFailedQuestion(context, null);
        assertNull(AppUtils.getPendingShareId(context));
        assertNull(AppUtils.readFailedQuestion(context));
    }

    @Test
    public void shuffleReturnsTheCorrectOption() {
        // Shuffling is random, so twenty runs make it likely that the correct option lands at
        // several positions; the returned index must follow it every time.
        for (int i = 0; i < 20; i++) {
            ArrayList<String> options = new ArrayList<>(Arrays.asList("right", "w1", "w2", "w3"));
            int index = AppUtils.shuffleOptions(options);
            assertEquals("right", options.get(index));
            assertEquals(4, options.size());
        }
    }

    @Test
    public void wrongAnswersAreQueuedForStudy() {
        assertTrue(AppUtils.loadReviewList(context).questionIds.isEmpty());
        AppUtils.addReviewQuestion(context, 12);
        AppUtils.addReviewQuestion(context, 5);
        // Adding 12 a second time changes nothing: the list stays [12, 5] in first-added order.
        AppUtils.addReviewQuestion(context, 12);
        assertEquals(Arrays.asList(12, 5), AppUtils.loadReviewList(context).questionIds);
        // Saving a new, empty ReviewList is how the queue is cleared.
        AppUtils.saveReviewList(context, new ReviewList());
        assertTrue(AppUtils.loadReviewList(context).questionIds.isEmpty());
    }
}
