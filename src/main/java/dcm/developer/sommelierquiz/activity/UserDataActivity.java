/*
 * Settings screen where a signed-in player edits name, photo, bonus code, leaderboard membership,
 * notifications, start page, question timer and language. onCreate fills the views from the intent
 * extras, StartActivity.quizData, default SharedPreferences and the current FirebaseAuth user. It
 * wires each row to a dialog whose button listeners receive this activity. The public fields are
 * shared state: dialogs keep their radio buttons and the open dialog in them, and saveSettings
 * reads the edit fields, switches and image flags. Leaving through back or the home arrow runs
 * saveSettings, which validates the bonus code, stores the photo and preferences, then starts
 * UserDataSyncTask.
 */
package dcm.developer.sommelierquiz.activity;

import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuInflater;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import com.google.firebase.auth.FirebaseAuth;

import app.util.AppUtils;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.auth.FirebaseUser;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.notifications.AlarmReceiver;
import dcm.developer.sommelierquiz.views.frame.CircularImageView;

import app.chooser.ImageLoadTask;
import app.quiz.ui.UserDataSyncTask;
import app.quiz.ui.UserDataMenuListener;
import app.quiz.ui.UserDataDialogListener;
import app.quiz.ui.UserDataStartPageListener;
import app.quiz.ui.UserDataDismissClickListener;
import app.quiz.ui.UserDataLanguageListener;
import app.quiz.ui.UserDataDismissListener;
import app.quiz.ui.QuestionTimerListener;
import app.quiz.ui.UserDataCancelListener;

import java.io.File;
import java.io.FileOutputStream;

public class UserDataActivity extends AppCompatActivity {
    /**
     * Baseline name shown when the screen opened; saveSettings compares the edited field against
     * it to decide whether user data changed.
     */
    public String userName;
    /**
     * Non-null means a photo is waiting to be stored by saveSettings; it holds either a gallery
     * pick or, for an account photo, a parsed file name.
     */
    public Uri selectedImageUri = null;
    public CircularImageView profileImage;
    public RadioButton[] timerButtons;
    public TextView startActivityText;
    public TextView languageText;
    public RadioButton radioEnglish, radioItaliano;
    public RadioButton radioHome, radioQuiz, radioCellar, radioExam;
    public Switch notificationsSwitch, leaderboardSwitch;
    public TextView timerText;
    public EditText userNameField, bonusField;
    public TextView emailText;
    public AlertDialog dialog;
    public ProgressDialog progressDialog;
    /**
     * Chooses the saveSettings branch: true renames the downloaded login image file, false decodes
     * selectedImageUri and writes it.
     */
    public boolean imageFromUrl;
    /**
     * syncRequested is reset to false in onCreate and whenever the no-internet dialog is shown.
     */
    public boolean syncRequested, syncPending;
    public boolean userDataChanged, bonusAlreadyUsed;
    public boolean languageChanged, bonusCodeValid, bonusApplied;

    /**
     * Request code passed to startActivityForResult for the gallery pick and checked again in
     * onActivityResult.
     */
    public static final int IMAGE_REQUEST = 0;

    /**
     * Static helper that takes the activity explicitly. It records this screen as the last
     * activity and clears the pending sync request before showing the warning. The OK listener
     * receives forceSync unchanged.
     */
    public static void showNoInternetDialog(final UserDataActivity activity, final boolean forceSync)
    {
        AppUtils.setLastActivity(activity,activity.getLocalClassName());
        activity.syncRequested = false;
        Resources res = activity.getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialog);
        builder.setTitle(res.getString(R.string.internet_not_available))
            .setMessage(res.getString(R.string.active_for_synchronize))
            .setPositiveButton(activity.getString(R.string.ok),
                new UserDataDialogListener(activity, forceSync))
            .setIcon(R.drawable.ic_warning).show();
    }

    /**
     * super is not called, so pressing back only starts the save and sync path; the activity is
     * not finished here.
     */
    @Override
    public void onBackPressed(){ saveSettings(); }

    /**
     * Cancels the alarm whose PendingIntent has the same request code and an equal intent aimed at
     * AlarmReceiver. If no such alarm was scheduled, cancel has nothing to remove. FLAG_IMMUTABLE
     * is added on Android 12 and later, where PendingIntents must declare their mutability.
     */
    public final void cancelReminderAlarm(int requestCode)
    {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmReceiver.class);
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), requestCode, intent, flags);
        am.cancel(pendingIntent);
    }

    /**
     * Clears every reminder trace: the UpdateRank flag, the QuizNotify time, the exam notify time,
     * and the alarms with request codes 0, 1 and 2.
     */
    public final void resetReminders()
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("UpdateRank", false);
        editor.apply();
        editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putLong("QuizNotify", 0);
        editor.apply();
        AppUtils.setExamNotifyTime(this, 0L);
        cancelReminderAlarm(0);
        cancelReminderAlarm(1);
        cancelReminderAlarm(2);
    }

    /**
     * Runs when the screen is left. The bonus code must be empty or exactly 8 characters. For
     * example, "ABC12" has length 5, so the error dialog appears and the method returns before
     * anything is saved or synced.
     */
    public final void saveSettings()
    {
        String bonusCode = bonusField.getText().toString();
        if (!bonusCode.isEmpty() && bonusCode.length()!= 8) {
            Resources res = getResources();
            new AlertDialog.Builder(this, R.style.AlertDialog)
                .setTitle(res.getString(R.string.code_not_found))
                .setMessage(res.getString(R.string.code_error))
                .setPositiveButton(getString(R.string.ok),null)
                .setIcon(R.drawable.ic_warning).show();
            return;
        }
        // An account photo is already on disk as the login image, so it is only renamed to the
        // profile image name. A gallery pick is decoded and written as JPEG at quality 100.
        if (selectedImageUri!=null) {
            if (imageFromUrl) {
                String userPath = getFilesDir().getAbsolutePath() + "/";
                File oldImageFile = new File(userPath + "user\\user_login_image.bmp");
                File newImageFile = new File(userPath + "user\\user_img.bmp");
                oldImageFile.renameTo(newImageFile);
            } else {
                try {
                    String fileName = "user\\user_img.bmp";
                    FileOutputStream outputStream;
                    outputStream = openFileOutput(fileName, Context.MODE_PRIVATE);
                    try {
                        AppUtils.decodeImage(selectedImageUri, this)
                            .compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        boolean isNotificationEnable = notificationsSwitch.isChecked();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("NotifyEnable", isNotificationEnable);
        editor.apply();
        editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // The |= keeps a true value set earlier, for example by onCreate after a fresh login, and
        // adds a change when the field differs from the baseline name.
        userDataChanged |= !userNameField.getText().toString().equals(userName);
        // Toggling the leaderboard switch away from the stored membership also counts as a change.
        // Without loaded quiz data this check is skipped.
        if (StartActivity.quizData!=null && StartActivity.quizData.post != null
            && StartActivity.quizData.post.joined != leaderboardSwitch.isChecked())
            userDataChanged = true;
        // The name is trimmed before storing, but the change test above compares the untrimmed
        // text.
        editor.putString("User", userNameField.getText().toString().trim());
        editor.apply();
        AppUtils.setLastActivity(this,getLocalClassName());
        isNotificationEnable = notificationsSwitch.isChecked();
        editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("NotifyEnable", isNotificationEnable);
        editor.apply();
        boolean activateLeaderboard = leaderboardSwitch.isChecked();
        // Everything remaining, including the bonus code and leaderboard choice, is handed to the
        // sync task with this activity as both context and owner.
        new UserDataSyncTask(this, this, activateLeaderboard, bonusCode).execute();
    }

    /**
     * Maps the stored start page to its label: 1 quiz, 2 cellar, 3 exam, and 0 or any other value
     * home. For example, a stored 7 shows the home label.
     */
    public final void updateStartActivityLabel(int startActivity){
        switch (startActivity){
            case 0:
            default:
                startActivityText.setText(R.string.title_home);
                break;
            case 1:
                startActivityText.setText(R.string.quiz);
                break;
            case 2:
                startActivityText.setText(R.string.cellar);
                break;
            case 3:
                startActivityText.setText(R.string.exam);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; only a non-null result intent is required. A cancelled picker
        // usually returns no data and leaves the current photo.
        if (requestCode == IMAGE_REQUEST && null != data) {
            selectedImageUri = data.getData();
            // A picked photo replaces the account's photo, so saveSettings writes it.
            imageFromUrl = false;
            Bitmap imageBitmap = null;
            // If decoding fails, the error is logged and the preview keeps the old image.
            // selectedImageUri stays set, so saveSettings will try to decode it again.
            try { imageBitmap = AppUtils.decodeImage(selectedImageUri, this); }
            catch (Exception e) { Log.d(getClass().getName(),"Error while loading image: " + e); }
            if (imageBitmap!=null) profileImage.setImageBitmap(imageBitmap);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        syncRequested = false;
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_USE_LOGO, ActionBar.DISPLAY_USE_LOGO);
        setContentView(R.layout.user_data_layout);
        Intent loginData = getIntent();
        userName = loginData.getStringExtra("login_name");
        String userImage = loginData.getStringExtra("login_photo_url");
        // A login name in the intent while no quiz data is loaded marks the data as changed, so
        // the first save after a fresh login syncs.
        userDataChanged = userName!=null && StartActivity.quizData==null;
        FirebaseUser user;
        profileImage = findViewById(R.id.user_photo);
        // The photo view starts the gallery pick that onActivityResult handles.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), IMAGE_REQUEST);
            }
        });
        Bitmap imageBitmap = null;
        user = FirebaseAuth.getInstance().getCurrentUser();
        // Without a photo URL extra, the locally saved profile image is tried first. A URL extra
        // skips this, leaving imageBitmap null so the URL branch below runs.
        if (userImage == null || userImage.isEmpty()) {
            imageFromUrl = false;
            imageBitmap = AppUtils.loadProfileImage(UserDataActivity.this);
            if (imageBitmap!=null) profileImage.setImageBitmap(imageBitmap);
        }
        if (imageBitmap==null) {
            // With no saved image and no URL extra, the Firebase user's photo URL is used instead.
            if (userImage == null && user != null && user.getPhotoUrl()!=null)
                userImage = user.getPhotoUrl().toString();
            if (userImage != null) {
                imageFromUrl = true;
                // ask Facebook for a larger profile picture
                if (userImage.contains("facebook"))
                    userImage += "?height=500";
                // The image is fetched asynchronously into profileImage.
                ImageLoadTask imageLoadTask = new ImageLoadTask(this, profileImage, null);
                imageLoadTask.execute(userImage);
                // Setting a non-null URI makes saveSettings enter its image branch. With
                // imageFromUrl true, that branch renames user_login_image.bmp rather than decoding
                // this URI.
                selectedImageUri = Uri.parse("user\\user_login_image.bmp");
            }
        }
        leaderboardSwitch = findViewById(R.id.switchLeaderboard);
        // Without membership data from the server, the switch defaults to joined.
        if (StartActivity.quizData!=null && StartActivity.quizData.post != null)
            leaderboardSwitch.setChecked(StartActivity.quizData.post.joined);
        else leaderboardSwitch.setChecked(true);
        notificationsSwitch = findViewById(R.id.switchNotifications);
        notificationsSwitch.setChecked(PreferenceManager.getDefaultSharedPreferences(this)
            .getBoolean("NotifyEnable", true));
        userNameField = findViewById(R.id.editTextUserName);
        emailText = findViewById(R.id.editTextEmail);
        bonusField = findViewById(R.id.editTextBonus);
        ImageView imageViewEditBonus = findViewById(R.id.imageViewEditBonus);
        // Limits the editable name to 30 characters.
        userNameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        // A blocked post makes the bonus field read-only. Both the field and its edit icon then
        // show the bonus-already-used dialog instead of opening the keyboard.
        if (StartActivity.quizData!=null && StartActivity.quizData.post != null
            && StartActivity.quizData.post.blocked) {
            bonusField.setFocusable(false);
            bonusField.setClickable(true);
            View.OnClickListener onClickListener = new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Resources res = getResources();
                    new AlertDialog.Builder(UserDataActivity.this, R.style.AlertDialog)
                        .setTitle(res.getString(R.string.bonus_already))
                        .setMessage(res.getString(R.string.bonus_already_share))
                        .setPositiveButton(getString(R.string.ok),null)
                        .setIcon(R.drawable.ic_warning).show();
                }
            };
            bonusField.setOnClickListener(onClickListener);
            imageViewEditBonus.setOnClickListener(onClickListener);
        }
        else imageViewEditBonus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bonusField.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(bonusField, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        // The name from loaded quiz data overrides the login name from the intent.
        if (StartActivity.quizData!=null && StartActivity.quizData.post!=null)
            userName = StartActivity.quizData.post.name;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Fallback order for an empty name: stored "User" preference, then the Firebase display
        // name, then the literal "User Name" when there is no signed-in user.
        if (userName==null || userName.isEmpty())
            userName = prefs.getString("User", user!=null ? user.getDisplayName() : "User Name");
        userNameField.setText(userName);
        emailText.setText(user!=null && user.getEmail()!=null ? user.getEmail() : "");
        findViewById(R.id.imageViewEditUserName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userNameField.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(userNameField, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        // Builds a fresh dialog on every click. The radio buttons go into public fields so code
        // holding this activity, such as the OK listener, can read the choice after this method
        // returns.
        View.OnClickListener startActivityListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int startActivity = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getInt("StartActivity", 0);
                dialog = new AlertDialog.Builder(UserDataActivity.this, R.style.AlertDialog).create();
                LayoutInflater inflater = UserDataActivity.this.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_select_start_activity_layout, null);
                radioHome = dialogView.findViewById(R.id.radioHome);
                radioQuiz = dialogView.findViewById(R.id.radioQuiz);
                radioCellar = dialogView.findViewById(R.id.radioCellar);
                radioExam = dialogView.findViewById(R.id.radioExam);
                dialog.setView(dialogView);
                dialog.setTitle(R.string.app_open);
                // Uses the same mapping as updateStartActivityLabel: an unknown stored value
                // checks Home.
                switch (startActivity){
                    case 0:
                        radioHome.setChecked(true);
                        break;
                    case 1:
                        radioQuiz.setChecked(true);
                        break;
                    case 2:
                        radioCellar.setChecked(true);
                        break;
                    case 3:
                        radioExam.setChecked(true);
                        break;
                    default:
                        radioHome.setChecked(true);
                }
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, UserDataActivity.this.getString(R.string.ok),
                        new UserDataStartPageListener(UserDataActivity.this, UserDataActivity.this));
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, UserDataActivity.this.getString(R.string.cancel),
                        new UserDataDismissClickListener(UserDataActivity.this));
                dialog.show();
            }
        };
        startActivityText = findViewById(R.id.editTextCurMainActivity);
        startActivityText.setOnClickListener(startActivityListener);
        findViewById(R.id.imageViewMainActivity).setOnClickListener(startActivityListener);
        updateStartActivityLabel(prefs.getInt("StartActivity", 0));
        View.OnClickListener timerListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int timerValue = AppUtils.getQuestionTimer(getApplicationContext());
                dialog = new AlertDialog.Builder(UserDataActivity.this, R.style.AlertDialog).create();
                LayoutInflater inflater = UserDataActivity.this.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_select_question_timer_layout, null);
                Resources resources = getResources();
                // The ten buttons are found by resource name, rbTimer0 to rbTimer9, in the dialog
                // layout.
                timerButtons = new RadioButton[10];
                for (int i =0;i<10;i++){
                    timerButtons[i] = dialogView.findViewById(resources.getIdentifier("rbTimer"+i, "id", getPackageName()));
                }
                dialog.setView(dialogView);
                dialog.setTitle(R.string.view_answer_for);
                // The stored timer must lie between 1 and 10, since its button sits at index value
                // minus one. For example, a 5-second timer checks rbTimer4.
                timerButtons[timerValue-1].setChecked(true);
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, UserDataActivity.this.getString(R.string.ok),
                new QuestionTimerListener(UserDataActivity.this,UserDataActivity.this));
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, UserDataActivity.this.getString(R.string.cancel),
                new UserDataCancelListener(UserDataActivity.this));
                dialog.show();
            }
        };
        timerText = findViewById(R.id.editTextTimer);
        timerText.setOnClickListener(timerListener);
        findViewById(R.id.imageViewTimer).setOnClickListener(timerListener);
        // Shows the timer in seconds, e.g. 5 becomes "5s".
        timerText.setText(AppUtils.getQuestionTimer(this)+"s");
        View.OnClickListener onLogoutClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(UserDataActivity.this, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.logout_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new UserDataMenuListener(UserDataActivity.this));
                // MenuPopupHelper is used instead of popup.show() so setForceShowIcon can display
                // the menu icons.
                MenuPopupHelper menuPopupHelper =
                        new MenuPopupHelper(UserDataActivity.this, popup.getMenu(),
                        v, false, R.attr.popupMenuStyle, 0);
                menuPopupHelper.setForceShowIcon(true);
                menuPopupHelper.show();
            }
        };
        // The user is read again so the provider list reflects the current sign-in.
        user = FirebaseAuth.getInstance().getCurrentUser();
        if (user!=null) {
            // The first provider whose id contains google.com or facebook.com sets the login icon
            // and label and attaches the logout menu; break stops the search. Null ids are
            // skipped. If no provider matches, the login row keeps its layout defaults and gets no
            // logout listener.
            for (UserInfo profile : user.getProviderData()) {
                String providerId = profile.getProviderId();
                Resources resources = getResources();
                if (providerId == null) continue;
                TextView loginText = findViewById(R.id.textViewLogin);
                ImageView editImage = findViewById(R.id.imageViewEditLogin);
                if (providerId.contains("google.com")) {
                    CircularImageView imageView = findViewById(R.id.imageViewLogin);
                    imageView.setImageDrawable(resources.getDrawable(R.drawable.google_login));
                    imageView.setOnClickListener(onLogoutClickListener);
                    editImage.setOnClickListener(onLogoutClickListener);
                    loginText.setText("Google");
                    break;
                }
                if (providerId.contains("facebook.com")) {
                    CircularImageView imageView = findViewById(R.id.imageViewLogin);
                    imageView.setImageDrawable(resources.getDrawable(R.drawable.fb_login));
                    imageView.setOnClickListener(onLogoutClickListener);
                    editImage.setOnClickListener(onLogoutClickListener);
                    loginText.setText("Facebook");
                    break;
                }
            }
        }
        // Created once here for later use.
        progressDialog = new ProgressDialog(this);
        View.OnClickListener onClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog = new AlertDialog.Builder(UserDataActivity.this, R.style.AlertDialog).create();
                LayoutInflater inflater = UserDataActivity.this.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_select_language_layout, null);
                radioEnglish = dialogView.findViewById(R.id.radioEnglish);
                radioItaliano = dialogView.findViewById(R.id.radioItaliano);
                dialog.setView(dialogView);
                dialog.setTitle(getString(R.string.select_language));
                // A missing stored language falls back to the resource language code. "en" checks
                // English and any other code checks Italiano.
                String language = AppUtils.getLanguage(UserDataActivity.this);
                if (language==null) language = getString(R.string.language_code);
                if (language.equals("en")) radioEnglish.setChecked(true);
                else radioItaliano.setChecked(true);
                // The OK listener receives the language active when the dialog opened, so it can
                // compare that with the choice.
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, UserDataActivity.this.getString(R.string.ok),
                        new UserDataLanguageListener(UserDataActivity.this, language, UserDataActivity.this));
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, UserDataActivity.this.getString(R.string.cancel),
                        new UserDataDismissListener(UserDataActivity.this));
                dialog.show();
            }
        };
        // The label shows Italiano only for "it"; every other code shows English.
        String language = AppUtils.getLanguage(this);
        if (language==null) language = getString(R.string.language_code);
        languageText = findViewById(R.id.editTextLanguage);
        languageText.setText(language.equals("it") ? getString(R.string.italiano) : getString(R.string.english));
        findViewById(R.id.editTextLanguage).setOnClickListener(onClickListener);
        findViewById(R.id.imageViewLanguage).setOnClickListener(onClickListener);
    }

    /**
     * The home arrow saves and syncs in the same way as the back key, then defers to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) saveSettings();
        return super.onOptionsItemSelected(item);
    }

}
