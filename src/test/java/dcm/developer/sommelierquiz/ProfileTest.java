/*
 * Drives the profile screen end to end under Robolectric, reaching it the way a player does:
 * StartActivity opens Home, Home's photo opens UserDataActivity, and each test then acts on the
 * profile and checks what it left in shared preferences and in the cloud records TestWorld holds.
 * player() seeds a record under /users, profile() signs in and walks the screens, and next() polls
 * TestWorld for the screen the app starts after background work. setUp() resets the cloud and
 * StartActivity's static quizData and ranking before each test, since a new test instance does not
 * reset static fields.
 */
package dcm.developer.sommelierquiz;

import app.util.AppUtils;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.ui.auth.KickoffActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import dcm.developer.sommelierquiz.activity.HomeActivity;
import dcm.developer.sommelierquiz.activity.StartActivity;
import dcm.developer.sommelierquiz.activity.UserDataActivity;

/** Signing in and the profile screen, each job tried from the app's start or Home. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Default preferences, where the profile writes the name under "User", the notification switch
     * under "NotifyEnable" and the choices under "StartActivity", "QuestionTimer" and "Language".
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        TestWorld.resetCloud();
        StartActivity.quizData = null;
        StartActivity.ranking = null;
    }

    /** A player's record in the cloud, as the app writes it. */
    private static void player(String uid, String name, long points, String shareCode, boolean bonusUsed) {
        // The share code under "s" and the used-bonus flag under "b" are left out unless given;
        // bonusCodeNotFoundAlreadyUsedOrMistyped relies on u1 having "b" and u2 lacking it.
        Map<String, Object> record = new HashMap<>();
        record.put("n", name);
        record.put("p", points);
        record.put("c", "ita");
        // "j" starts true so the switch and delete tests can see it turn false.
        record.put("j", true);
        if (shareCode != null) record.put("s", shareCode);
        if (bonusUsed) record.put("b", true);
        FirebaseDatabase.getInstance().getReference().child("/users").child(uid).setValue(record);
    }

    /** Starts the app signed in as uid, and opens the profile from Home's photo. */
    private static UserDataActivity profile(String uid, String name) {
        TestWorld.signIn(uid, name);
        return profile();
    }

    private static UserDataActivity profile() {
        TestWorld.open(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
        // Waits up to 20 s for StartActivity's background work to start its next screen, opened
        // here as Home.
        Activity home = TestWorld.open(next(20000));
        home.findViewById(R.id.user_photo).performClick();
        // The photo click's intent is taken straight after the click, with no polling.
        return (UserDataActivity) TestWorld.open(TestWorld.nextStarted());
    }

    /** Waits for the next screen the app opens. */
    private static Intent next(long ms) {
        Intent next = null;
        // Polls in 50 ms steps, letting TestWorld run pending work each round, until an intent
        // appears or ms passes; for 20000 that is about 400 rounds. Returns null if nothing
        // started in time.
        for (long end = System.currentTimeMillis() + ms; next == null && System.currentTimeMillis() < end; ) {
            TestWorld.settle(50);
            next = TestWorld.nextStarted();
        }
        return next;
    }

    private static AlertDialog dialog() {
        // The latest dialog Robolectric recorded, whether or not it is still showing.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The 10 ms settle lets work started by the button run before the test checks its effects.
        TestWorld.settle(10);
    }

    /** Picks an item of the sign-in row's popup menu. */
    private static void loginMenu(UserDataActivity profile, int itemId) {
        profile.findViewById(R.id.imageViewEditLogin).performClick();
        // The popup menu's items sit in a ListView inside the latest popup window; each adapter
        // item is a MenuItem, and only the one with a matching id is clicked, so an id absent from
        // the menu clicks nothing.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId)
                list.performItemClick(null, i, i);
    }

    private static Object cloud(String uid, String key) {
        // The record must exist, since the read is cast to Map before the key lookup.
        return ((Map<?, ?>) TestWorld.read("users/" + uid)).get(key);
    }

    @Test
    public void signInFromHomeOpensTheProfile() {
        Activity home = TestWorld.open(new Intent(app, HomeActivity.class));
        // Settings on Home starts the sign-in screen for a result, which the test hands back
        // itself through receiveResult.
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
        KickoffActivity signIn = (KickoffActivity) TestWorld.open(login);
        signIn.nameField.setText("Ann");
        android.view.ViewGroup screen = (android.view.ViewGroup) signIn.nameField.getParent();
        // Clicks the view placed right after the name field in the same parent.
        screen.getChildAt(screen.indexOfChild(signIn.nameField) + 1).performClick();

        // Delivers the sign-in result code and intent to Home as the system would; Home then
        // starts the profile.
        shadowOf(home).receiveResult(login, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        UserDataActivity profile = (UserDataActivity) TestWorld.open(TestWorld.nextStarted());

        assertEquals("Ann", profile.userNameField.getText().toString());
        assertEquals("Google", ((TextView) profile.findViewById(R.id.textViewLogin)).getText().toString());
    }

    @Test
    public void editedNameIsKeptAndSyncedOnBack() {
        player("u1", "Ann", 2000, null, false);
        UserDataActivity profile = profile("u1", "Ann");
        // The profile fills the e-mail field from the signed-in account.
        assertEquals("u1@example.com", ((TextView) profile.findViewById(R.id.editTextEmail)).getText().toString());

        profile.userNameField.setText("Annie");
        // Back saves the edited name both locally under "User" and in the cloud under "n" before
        // Home opens; the 30 s wait covers the cloud write.
        profile.onBackPressed();

        assertEquals(HomeActivity.class.getName(), next(30000).getComponent().getClassName());
        assertEquals("Annie", prefs.getString("User", null));
        assertEquals("Annie", cloud("u1", "n"));
    }

    @Test
    public void bonusCodeOfAFriendRewardsBoth() {
        player("f1", "Bob", 500, "ABCD1234", false);
        player("u1", "Ann", 2000, null, false);
        UserDataActivity profile = profile("u1", "Ann");

        profile.bonusField.setText("ABCD1234");
        // On back the profile looks the code up among the cloud records; found and unused, it
        // rewards both players and starts the next screen with "bonusApply" set.
        profile.onBackPressed();

        assertTrue(next(40000).getBooleanExtra("bonusApply", false));
        // Ann's points go from 2000 to 3000, and her "b" flag marks a code as used; Bob receives 5
        // under both "f" and "add".
        assertEquals(3000L, cloud("u1", "p"));
        assertEquals(true, cloud("u1", "b"));
        assertEquals(5L, cloud("f1", "f"));
        assertEquals(5L, cloud("f1", "add"));
    }

    @Test
    public void bonusCodeNotFoundAlreadyUsedOrMistyped() {
        player("u1", "Ann", 2000, null, true);
        UserDataActivity profile = profile("u1", "Ann");
        // ABC is rejected at once: the code_error dialog shows and no screen starts, so the same
        // profile can try again.
        profile.bonusField.setText("ABC");
        profile.onBackPressed();
        assertEquals(app.getString(R.string.code_error), shadowOf(dialog()).getMessage());
        assertNull(TestWorld.nextStarted());

        // A well-formed code now, but Ann's "b" flag ends it with "bonusAlready".
        profile.bonusField.setText("ABCD1234");
        profile.onBackPressed();
        assertTrue(next(30000).getBooleanExtra("bonusAlready", false));

        player("u2", "Cid", 100, null, false);
        TestWorld.signIn("u2", "Cid");
        // quizData is cleared, as setUp does, before this profile is opened directly rather than
        // through Start and Home.
        StartActivity.quizData = null;
        profile = (UserDataActivity) TestWorld.open(new Intent(app, UserDataActivity.class));
        profile.bonusField.setText("ZZZZ9999");
        profile.onBackPressed();
        // No record carries ZZZZ9999, so the app answers "wrongCode" and u2 keeps its 100 points.
        assertTrue(next(60000).getBooleanExtra("wrongCode", false));
        assertEquals(100L, cloud("u2", "p"));
    }

    @Test
    public void switchesAreSavedAndSyncedOnUp() {
        player("u1", "Ann", 2000, null, false);
        UserDataActivity profile = profile("u1", "Ann");

        // One click each flips the two switches; the up button (android.R.id.home) then saves the
        // leaderboard choice to the cloud "j" and the notification choice to "NotifyEnable".
        profile.leaderboardSwitch.performClick();
        profile.notificationsSwitch.performClick();
        shadowOf(profile).clickMenuItem(android.R.id.home);

        assertEquals(HomeActivity.class.getName(), next(30000).getComponent().getClassName());
        assertEquals(false, cloud("u1", "j"));
        assertFalse(prefs.getBoolean("NotifyEnable", true));
    }

    @Test
    public void startPageAnswerTimeAndLanguage() {
        player("u1", "Ann", 2000, null, false);
        UserDataActivity profile = profile("u1", "Ann");

        // Each choice is made in a dialog and kept once ok() presses its positive button: the
        // cellar start page is stored as 2, the fifth timer button (index 4) as 5 seconds shown as
        // "5s", and Italian as "it".
        profile.findViewById(R.id.imageViewMainActivity).performClick();
        profile.radioCellar.setChecked(true);
        ok();
        profile.findViewById(R.id.editTextTimer).performClick();
        profile.timerButtons[4].setChecked(true);
        ok();
        profile.findViewById(R.id.imageViewLanguage).performClick();
        profile.radioItaliano.setChecked(true);
        ok();
        assertEquals(2, prefs.getInt("StartActivity", 0));
        assertEquals(5, prefs.getInt("QuestionTimer", 0));
        assertEquals("it", prefs.getString("Language", null));
        assertEquals("5s", profile.timerText.getText().toString());

        profile.onBackPressed();
        // Home, opened after back, shows its placings title in Italian, so the language reaches
        // later screens.
        Activity home = TestWorld.open(next(30000));
        assertEquals("Classifica mensile", ((TextView) home.findViewById(R.id.tvPlacings)).getText().toString());
    }

    /**
     * Encodes a blank square bitmap of the given side as PNG; the tests tell the saved images
     * apart only by width.
     */
    private static byte[] png(int size) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    @Test
    public void accountPhotoIsDownloadedAndAPickedPhotoIsSaved() throws Exception {
        player("u1", "Ann", 2000, null, false);
        File accountPhoto = new File(app.getCacheDir(), "account.png");
        java.nio.file.Files.write(accountPhoto.toPath(), png(2));
        // The 2-pixel PNG is given as the account photo URI with provider google.com; after 200 ms
        // of settling the profile has written it to the login image, recognised by width 2.
        FirebaseAuth.getInstance().signIn("u1", "Ann", null, Uri.fromFile(accountPhoto), "google.com");
        UserDataActivity profile = profile();
        TestWorld.settle(200);
        assertEquals(2, AppUtils.loadBitmap(app, "user\\user_login_image.bmp").getWidth());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        // A 4-pixel PNG is registered for a content URI; tapping the photo starts an
        // ACTION_GET_CONTENT pick, and its OK result carries that URI.
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png(4)));
        profile.profileImage.performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        profile.onBackPressed();

        // The intent is ignored; the wait only lets the saving done on back finish, after which
        // the profile image has width 4.
        next(30000);
        assertEquals(4, AppUtils.loadProfileImage(app).getWidth());
    }

    @Test
    public void logOutSignsOutAndWipesLocalData() {
        player("u1", "Ann", 2000, null, false);
        UserDataActivity profile = profile("u1", "Ann");

        // Log out is picked with no confirm step: Home opens, the signed-in user and quizData are
        // cleared, the stored name returns to "User Name", and the cloud record keeps its 2000
        // points.
        loginMenu(profile, R.id.optionLogOut);

        assertEquals(HomeActivity.class.getName(), next(20000).getComponent().getClassName());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(StartActivity.quizData);
        assertEquals("User Name", prefs.getString("User", null));
        assertEquals(2000L, cloud("u1", "p"));
    }

    @Test
    public void deleteAccountBlanksTheCloudRecord() {
        player("u1", "Ann", 2000, null, false);
        UserDataActivity profile = profile("u1", "Ann");

        // Unlike log out, delete asks first; after confirming, the record stays but is blanked to
        // an empty name, 0 points and "j" false.
        loginMenu(profile, R.id.optionDelete);
        ok();

        assertEquals(HomeActivity.class.getName(), next(30000).getComponent().getClassName());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("", cloud("u1", "n"));
        assertEquals(0L, cloud("u1", "p"));
        assertEquals(false, cloud("u1", "j"));
    }
}
