package dcm.developer.sommelierquiz;

import static dcm.developer.sommelierquiz.QuizTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cloud.CloudRecordStore;
import app.statistics.SimpleDate;
import app.statistics.VisitTracker;
import dcm.developer.sommelierquiz.activity.*;

@RunWith(RobolectricTestRunner.class)
public class B2ScratchTry {
    Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void tryBonusAndRetry() {
        TestWorld.resetCloud();
        TestWorld.questions(12);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().clear().putBoolean("notLoggedQuiz", false).commit();
        CloudRecordStore.questionCount = 2;
        SelectQuizActivity sq = (SelectQuizActivity) TestWorld.open(new Intent(ctx, SelectQuizActivity.class));
        sq.findViewById(R.id.buttonStart).performClick();
        for (int i = 0; i < 50 && sq.loading; i++) TestWorld.settle(100);
        System.out.println("DIALOG " + title() + " | " + (dialog() != null ? shadowOf(dialog()).getMessage() : null));
        press(DialogInterface.BUTTON_POSITIVE);
        System.out.println("-> " + TestWorld.nextStarted());
        CloudRecordStore.questionCount = 0;
        TestWorld.signIn("u1", "Ann");
        VisitTracker day = new VisitTracker(ctx);
        for (int i = 0; i < 12; i++) day.recordDay(SimpleDate.today());
        sq = (SelectQuizActivity) TestWorld.open(new Intent(ctx, SelectQuizActivity.class));
        sq.findViewById(R.id.buttonStart).performClick();
        for (int i = 0; i < 50 && sq.loading; i++) TestWorld.settle(100);
        System.out.println("DIALOG " + title() + " | " + (dialog() != null ? shadowOf(dialog()).getMessage() : null));
        press(DialogInterface.BUTTON_POSITIVE);
        TestWorld.settle(500);
        Intent n = TestWorld.nextStarted();
        System.out.println("-> " + n + " " + (n != null ? n.getExtras() : null));
    }
}
