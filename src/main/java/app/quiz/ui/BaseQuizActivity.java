/*
 * Base for activities tied to one bottom-navigation item, whose id each subclass passes in and
 * which drives tab highlighting, swipe and back navigation, and the options menu. onCreate sets up
 * the action bar, layout, navigation and swipe gestures. onCreateOptionsMenu builds the menu and
 * the unread badge that showNotificationsPopup later hides. Shared state lives in StartActivity's
 * static fields and default SharedPreferences; onStop records which of them were present, so
 * onCreate and onRestart can send the user back to StartActivity once the process has lost them.
 * Further dialogs cover sign-in, sharing with a generated share code, adding a question and a
 * points-gated donation prompt.
 */
package app.quiz.ui;

import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.AuthUI;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import app.util.AppUtils;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.auth.FirebaseUser;

import app.chooser.PathKeys;
import app.chooser.SwipeTouchListener;
import app.cellar.data.QuestionLoader;
import app.cloud.CloudRecordStore;
import app.cloud.FailureLogger;
import app.cloud.Friend;
import app.cloud.PostHolder;
import app.cloud.PostRecord;
import app.cloud.ShareIdUpdateSuccess;
import app.notifications.NotificationItem;
import app.notifications.NotificationStore;
import app.statistics.TimeStamp;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.AboutActivity;
import dcm.developer.sommelierquiz.activity.CellarActivity;
import dcm.developer.sommelierquiz.activity.ExamActivity;
import dcm.developer.sommelierquiz.activity.HomeActivity;
import dcm.developer.sommelierquiz.activity.SelectQuizActivity;
import dcm.developer.sommelierquiz.activity.StartActivity;
import dcm.developer.sommelierquiz.activity.UserDataActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Abstract, so only subclasses are created, and each must pass its own navigation item id through
 * the constructor.
 */
public abstract class BaseQuizActivity extends androidx.appcompat.app.AppCompatActivity {
    public static final int ZERO = 0;

    /**
     * Menu id of this screen's bottom-navigation item; compared with R.id values in onBackPressed,
     * onCreate, the swipe handlers and onCreateOptionsMenu.
     */
    public int selectedItemId;
    public BottomNavigationView navigationView;

    /**
     * Both views are assigned only in onCreateOptionsMenu, and showNotificationsPopup reads both,
     * so the popup must not open before the options menu has been created.
     */
    public TextView badgeText;
    public ImageView alertIcon;
    /**
     * Shared by prepareShare and SubmitQuestionTask; each replaces it with a new instance before
     * its task starts and dismisses it in onPostExecute.
     */
    public ProgressDialog progressDialog;

    /**
     * Set by SubmitQuestionTask after a failed send and cleared after a successful one; while
     * true, resending the same question first waits for the earlier write.
     */
    public boolean missPropQuestion = false;

    public BaseQuizActivity(int selectedItemId) {
        this.selectedItemId = selectedItemId;
    }

    /**
     * Each tab starts its activity and finishes this one, so only one tab screen stays on the back
     * stack; returning false for an unknown id tells the view not to select that item.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            Intent intent = null;

            switch (item.getItemId()) {
                case R.id.navigation_home:
                    intent = new Intent(BaseQuizActivity.this, HomeActivity.class);
                    break;
                case R.id.navigation_cellar:
                    intent = new Intent(BaseQuizActivity.this, CellarActivity.class);
                    break;
                case R.id.navigation_quiz:
                    intent = new Intent(BaseQuizActivity.this, SelectQuizActivity.class);
                    break;
                case R.id.navigation_exam:
                    intent = new Intent(BaseQuizActivity.this, ExamActivity.class);
                    break;
            }

            if (intent != null) {
                startActivity(intent);
                finish();
                return true;
            }

            return false;
        }

    };

    /**
     * FLAG_IMMUTABLE is required for PendingIntents from Android 12 (API level S) on, so older
     * releases get only FLAG_UPDATE_CURRENT.
     */
    public static int getPendingIntentFlags() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /**
     * Maps the saved "StartActivity" preference to a screen: 1 gives quiz selection, 2 the cellar,
     * 3 the exam. A missing key, 0 or any other value gives home.
     */
    public static Class getStartActivityClass(Context appContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        int activityRef = prefs.getInt("StartActivity", 0);

        switch (activityRef) {
            case 1:
                return SelectQuizActivity.class;
            case 2:
                return CellarActivity.class;
            case 3:
                return ExamActivity.class;
            default:
                return HomeActivity.class;
        }
    }

    /**
     * Finishes this screen and brings up the launcher; FLAG_ACTIVITY_NEW_TASK is set because the
     * home intent is started outside this task.
     */
    public void exitToHomeScreen() {
        finish();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Falls back to the app name when either the quiz data or its post is not loaded, otherwise
     * returns the post's name.
     */
    public String getDisplayName() {
        if (StartActivity.quizData == null) {
            return getString(R.string.app_name);
        }
        Friend postInfo = StartActivity.quizData.post;
        if (postInfo == null) {
            return getString(R.string.app_name);
        }
        return postInfo.name;
    }

    /**
     * Makes sure the user's post has a share code before sharing. When a post exists without one,
     * a code is generated in the background and sharing follows in onPostExecute. In every other
     * case, including no quiz data at all, the link is shared at once without a code.
     */
    public void prepareShare() {
        if (StartActivity.quizData != null) {
            Friend postInfo = StartActivity.quizData.post;
            if (postInfo != null && postInfo.share == null) {
                // Assigned on the UI thread before execute(), because onPreExecute configures this
                // dialog and onPostExecute dismisses it.
                progressDialog = new ProgressDialog(BaseQuizActivity.this);
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        progressDialog.setTitle(getString(R.string.loading));
                        progressDialog.setMessage(getString(R.string.waiting));
                        progressDialog.setIndeterminate(true);
                        progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    @Override
                    protected Void doInBackground(final Void... params) {
                        BaseQuizActivity activity = BaseQuizActivity.this;
                        // Code generation and the updateShareId call run on the background thread
                        // while the non-cancelable spinner blocks input.
                        CloudRecordStore cloudStore = new CloudRecordStore(activity);
                        Friend ourPostInfo = StartActivity.quizData.post;
                        String userId = ourPostInfo.id;
                        TimeStamp timeStamp = TimeStamp.now();
                        // Concatenates the decimal time fields into one digit string; for example
                        // millis 123, seconds 4, minutes 5, hours 6, day 7 and month 8 give
                        // "12345678", which is parsed as a long below.
                        String random = timeStamp.millis + "" + timeStamp.seconds + timeStamp.minutes + timeStamp.hours + timeStamp.day + timeStamp.month;
                        long randomValue = Long.parseLong(random);
                        String share = "";
                        // encode the value in base 60
                        do {
                            // Takes base-60 digits from the least significant end and prepends
                            // each one. The index is always 0 to 59, so shareCodeSymbols needs at least 60
                            // entries. 57301439 lies between 60^4 and 60^5 and yields 5 digits.
                            share = PathKeys.shareCodeSymbols[(int) (randomValue % 60)] + share;
                            randomValue /= 60;
                        } while(randomValue > 0);
                        // Forces the code to exactly 8 characters. A shorter code is prefixed with
                        // the start of the user id, and a longer one keeps its leading, most
                        // significant digits. For 12345678, which is below 60^4, the loop yields 4
                        // symbols, so the first 4 characters of the id are prepended.
                        int shareLen = share.length();
                        if (shareLen < 8) {
                            share = userId.substring(0, 8 - shareLen) + share;
                        } else if (shareLen > 8) {
                            share = share.substring(0, 8);
                        }
                        // Setting the code on the post object is what makes shareAppLink include
                        // it, whether or not the cloud update below succeeds.
                        ourPostInfo.share = share;

                        // When updateShareId reports failure, the code is also saved under
                        // "AddShareId" in the default preferences.
                        if (!cloudStore.updateShareId(StartActivity.quizData.post)) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                            editor.putString("AddShareId", StartActivity.quizData.post.share);
                            editor.apply();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Any exception from dismissing is swallowed so that the share sheet still
                        // opens.
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception ignored) {
                        }
                        // Runs after the code has been set, so the shared text carries the new
                        // share code.
                        shareAppLink();
                    }
                }.execute();
                return;
            }
        }

        shareAppLink();
    }

    /**
     * Builds plain text from the share message, a share-code line when the post has a code, the
     * challenge text and the store link, each separated by blank lines, then opens a chooser.
     */
    public void shareAppLink() {
        Log.d("WineLover", "Try to share app link shareAppSimpleLink");
        Resources resources = getResources();
        String textToShare = resources.getString(R.string.share_message);
        if (StartActivity.quizData != null) {
            Friend myPostInfo = StartActivity.quizData.post;
            if (myPostInfo != null && myPostInfo.share != null) {
                // insert_share_code is a format string that receives the share code as its
                // argument.
                textToShare += ("\n" + resources.getString(R.string.insert_share_code, StartActivity.quizData.post.share));
            }
        }
        textToShare += "\n\n";
        textToShare += getString(R.string.challenge_friends);
        textToShare += "\n\n";
        textToShare += getString(R.string.shareUrl);

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);

        share.putExtra(Intent.EXTRA_TEXT, textToShare);
        share.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name) + " app");
        share.setType("text/plain");

        // createChooser shows the app picker every time instead of going straight to a remembered
        // default app.
        startActivity(Intent.createChooser(share, resources.getString(R.string.shareLink)));
    }

    public void showInternetUnavailableDialog() {
        new AlertDialog.Builder(this, R.style.AlertDialog)
                .setTitle(R.string.internet_not_available)
                .setMessage(R.string.check_internet)
                .setPositiveButton(R.string.ok, null)
                .setIcon(R.drawable.ic_warning)
                .show();
    }

    /**
     * The positive button starts sign-in, and onFail handles the negative button; a null listener
     * there just closes the dialog.
     */
    public void showLoginRequiredDialog(DialogInterface.OnClickListener onFail) {
        Resources resources = getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
        builder.setTitle(resources.getString(R.string.user_not_logged))
                .setMessage(resources.getString(R.string.log_for_save_quiz_progress))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startLogin();
                    }
                })
                .setNegativeButton(getString(R.string.no), onFail)
                .setIcon(R.drawable.ic_warning)
                .show();
    }

    /**
     * Builds the add-question form. The send button's listener is replaced after show(), because
     * AlertDialog's own button handler dismisses the dialog on every click. The custom listener
     * keeps the form open on a validation warning and leaves closing to SubmitQuestionTask.
     */
    public final void showAddQuestionDialog() {
        BaseQuizActivity baseActivity = this;
        CloudRecordStore cloudStore = new CloudRecordStore(this);

        LayoutInflater factory = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View contentView = factory.inflate(R.layout.add_question_layout, null);
        EditText qj = contentView.findViewById(R.id.editTextQuestion);
        EditText aj1 = contentView.findViewById(R.id.editTextAnswer1);
        EditText aj2 = contentView.findViewById(R.id.editTextAnswer2);
        EditText aj3 = contentView.findViewById(R.id.editTextAnswer3);
        EditText aj4 = contentView.findViewById(R.id.editTextAnswer4);

        InputFilter[] fi = new InputFilter[1];
        // One length filter shared by all five fields caps each entry at 500 characters.
        fi[0] = new InputFilter.LengthFilter(500);
        qj.setFilters(fi);
        aj1.setFilters(fi);
        aj2.setFilters(fi);
        aj3.setFilters(fi);
        aj4.setFilters(fi);

        AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialog)
                .setCancelable(false)
                .setIcon(R.drawable.ic_comment)
                .setTitle(R.string.create_quiz)
                .setView(contentView)
                .setPositiveButton(getString(R.string.send), null)
                .setNegativeButton(getString(R.string.cancel), null)
                .create();

        dialog.show();
        // getButton only returns the button once the dialog has been shown, which is why this line
        // follows show().
        Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new AddQuestionListener(baseActivity, qj, aj1, aj2, aj3, aj4, this, cloudStore, dialog));
    }

    /**
     * With force false, nothing is shown and false is returned when the prompt was already shown,
     * the access level is below the third enum value, the user already clicked under the NotClick
     * level, or no image URL is set. Forced or not, at least 1000 saved points are then required.
     * It returns true only after the dialog is shown.
     */
    public boolean showDonaDialog(boolean force) {
        if (! force) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean showDone = prefs.getBoolean("ShowDoneMessage", true);
            if (!showDone) {
                return false;
            }
            if (CloudRecordStore.accessLevel.ordinal() < 2 ||
                    (CloudRecordStore.accessLevel == CloudRecordStore.AccessLevel.NotClick &&
                            PreferenceManager.getDefaultSharedPreferences(this).getBoolean("DoneClick", false))) {
                return false;
            }
            if (CloudRecordStore.imageUrl == null || CloudRecordStore.imageUrl.isEmpty()) {
                return false;
            }
        }

        int pointsOnLine = 0;
        try {
            // Points are stored as serialized ints in the app's private files. A missing or
            // unreadable file is only logged and leaves that count at 0.
            FileInputStream fis = openFileInput("statistics\\points.ser");
            ObjectInputStream is = new ObjectInputStream(fis);
            pointsOnLine = (int) is.readObject();
            is.close();
            fis.close();
        } catch (IOException | ClassNotFoundException i) {
            i.printStackTrace();
        }

        int pointsOffLine = 0;
        try {
            FileInputStream fis = openFileInput("statistics\\pointsOffLine.ser");
            ObjectInputStream o = new ObjectInputStream(fis);
            pointsOffLine = (int) o.readObject();
            o.close();
            fis.close();

        } catch (IOException | ClassNotFoundException i) {
            i.printStackTrace();
        }

        // For example, 700 online plus 300 offline points give 1000 and the dialog is shown, while
        // a total of 999 returns false.
        int totalPoints = pointsOnLine + pointsOffLine;
        if (totalPoints < 1000) {
            return false;
        }

        BaseQuizActivity activity = this;
        //inflate view
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        @SuppressLint("InflateParams") View donaDialogView = inflater.inflate(R.layout.dona_dialog_layout, null);
        //set view to alert dialog builder
        builder.setView(donaDialogView);
        //create the alert dialog
        AlertDialog donaDialog = builder.create();
        // get Views, set values, etc...
        TextView textView = donaDialogView.findViewById(R.id.tvText);
        // done_text is formatted with the post name, or with the app name when none is loaded.
        String donaText = getString(R.string.done_text, getDisplayName());
        textView.setText(donaText);
        ImageView imgClose = donaDialogView.findViewById(R.id.imageClose);
        // The close image is optional in the layout, so its listener is only attached when the
        // view is found.
        if (imgClose != null) {
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    donaDialog.dismiss();
                }
            });
        }
        ImageView imgDona = donaDialogView.findViewById(R.id.imageDona);
        imgDona.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DoneClick is the flag the unforced check combines with the NotClick access level
                // to suppress the prompt.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                editor.putBoolean("DoneClick", true);
                editor.apply();
                PostHolder quizData = StartActivity.quizData;
                if (quizData != null) {
                    CloudRecordStore cloudStore = new CloudRecordStore(activity);
                    // The database key is the post id, or the post data's title when there is no
                    // post id. With neither, nothing is written, but the link below still opens.
                    String docPath = null;
                    Friend postInfo = quizData.post;
                    if (postInfo != null) {
                        docPath = postInfo.id;
                    }
                    if (docPath == null) {
                        PostRecord postData = quizData.data;
                        if (postData != null) {
                            docPath = postData.title;
                        }
                    }
                    if (docPath != null) {
                        // The store's status flags are reset before the asynchronous write, and
                        // the same store is handed to both listeners attached below.
                        cloudStore.done = false;
                        cloudStore.success = false;
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("d", true);
                        // Sets "d" to true under /users/<docPath>; updateChildren leaves the
                        // node's other children untouched.
                        FirebaseDatabase.getInstance().getReference().child("/users").child(docPath).updateChildren(data)
                                .addOnSuccessListener(new ShareIdUpdateSuccess(cloudStore))
                                .addOnFailureListener(new FailureLogger(cloudStore));
                    }
                }
                // Opens CloudRecordStore.imageUrl with a view intent, then closes the prompt.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CloudRecordStore.imageUrl));
                startActivity(intent);
                donaDialog.dismiss();
            }
        });
        // A transparent window background lets the custom layout show without the default dialog
        // frame around it.
        donaDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        donaDialog.show();

        // Cleared after every shown dialog, forced or not, so the automatic, unforced prompt
        // appears at most once.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("ShowDoneMessage", false);
        editor.apply();

        return true;
    }

    /**
     * Shows an explanation before the add-question form unless it was turned off. Both buttons
     * continue to the form; the negative one also stores InfoAddQuestion as false so later calls
     * skip straight to it.
     */
    public void showAddQuestionInfo() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean showInfo = prefs.getBoolean("InfoAddQuestion", true);

        if (showInfo) {
            String infoText = getString(R.string.info_add_quiz);
            if (StartActivity.quizData != null) {
                // The bonus note is added only when quiz data is loaded, the same condition
                // SubmitQuestionTask uses for its thank-you message.
                infoText += (" " + getString(R.string.receive_bonus));
            }
            infoText += ".";
            BaseQuizActivity activity = this;
            new AlertDialog.Builder(activity, R.style.AlertDialog)
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_comment)
                    .setTitle(R.string.create_quiz)
                    .setMessage(infoText)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            showAddQuestionDialog();
                        }
                    }).setNegativeButton(getString(R.string.dont_show_again), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                    editor.putBoolean("InfoAddQuestion", false);
                    editor.apply();
                    showAddQuestionDialog();
                }

            }).show();
        } else {
            showAddQuestionDialog();
        }

    }

    /**
     * Builds a popup listing the notifications under the bell icon, then marks every one read,
     * saves the store and hides the badge.
     */
    public final void showNotificationsPopup() {
        Resources resources = getResources();
        int[] location = new int[2];

        alertIcon.getLocationOnScreen(location);

        int x = location[0];
        int w = alertIcon.getWidth();
        // Horizontal centre of the icon on screen; the popup is later shifted so that this point
        // falls near its right edge.
        int centerAlert = x + (w / 2);
        int yIni = location[1];
        int yEnd = yIni + alertIcon.getHeight();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int fullWidth = dm.widthPixels;
        int fullHeight = dm.heightPixels;
        // The popup takes three quarters of the screen in each direction; for example, 1080x1920
        // gives 810x1440.
        int popWidth = fullWidth * 3 / 4;
        int popHeight = fullHeight * 3 / 4;

        // Top offset scaled to the popup height with integer division: 1440 * 28 / 990 = 40 px.
        int actBarLen = popHeight * 28 / 990;

        LinearLayout viewGroup = findViewById(R.id.popup);
        //inflate the layout of popup window
        LayoutInflater layoutInflater = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to that root and returns the root;
        // with a null root, it returns the inflated layout itself.
        View table = layoutInflater.inflate(R.layout.popup_layout, viewGroup);

        LinearLayout popupScroll = table.findViewById(R.id.popupScrollLayout);
        FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The top margin grows with actBarLen, so the list starts lower on taller popups.
        scrollParams.setMargins(25, 10 + actBarLen, 25, 10);
        popupScroll.setLayoutParams(scrollParams);

        // Full-width, 10 px tall params reused for every spacer view in the list.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 10);

        View view3 = new View(this);
        view3.setLayoutParams(lp);
        popupScroll.addView(view3);

        TextView title = new TextView(this);
        title.setText(resources.getString(R.string.notifications));

        popupScroll.addView(title);


        // Creates the shared notification store on demand if StartActivity has not set one up.
        if (StartActivity.storage == null) {
            StartActivity.storage = new NotificationStore(this);
        }

        // the first persistent notification decides whether an update is offered
        boolean isUptodate = true;
        NotificationStore storage = StartActivity.storage;
        if (storage.notifications.size() != 0) {
            for (NotificationItem item : storage.notifications) {
                if (item.isPersistent()) {
                    // Only the first persistent notification is compared, because of the break
                    // below; a positive result marks the app as out of date and adds an update
                    // card.
                    int versionOrder = NotificationItem.compareVersions("1.4.24", item.version);
                    if (versionOrder > 0) {
                        isUptodate = false;
                    }
                    break;
                }
            }
        }

        if (!isUptodate) {
            View separator = new View(this);
            separator.setLayoutParams(lp);
            popupScroll.addView(separator);

            LinearLayout newsItem = new LinearLayout(this);

            newsItem.setOrientation(LinearLayout.VERTICAL);
            newsItem.setBackgroundColor(resources.getColor(R.color.colorPrimary));
            newsItem.setPadding(10, 10, 10, 10);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String appPackageName = BaseQuizActivity.this.getPackageName(); // getPackageName() from Context or Activity object
                    // If no app handles the market: URI, startActivity throws and the store's web
                    // page is opened instead.
                    try {
                        BaseQuizActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (Exception anfe) {
                        BaseQuizActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            };

            TextView header = new TextView(this);

            header.setTypeface(null, Typeface.BOLD);
            header.setPaintFlags(header.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            header.setText(R.string.new_version_available);
            header.setOnClickListener(onClickListener);
            newsItem.addView(header);

            ImageView iconApp = new ImageView(this);
            iconApp.setImageResource(R.drawable.ic_app_update);
            iconApp.setOnClickListener(onClickListener);
            newsItem.addView(iconApp);

            popupScroll.addView(newsItem);

        }

        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        itemParams.setMargins(10, 10, 10, 0);
        // Every notification gets its own card, including the persistent item already checked
        // above.
        for (NotificationItem item : StartActivity.storage.notifications) {
            View separator = new View(this);
            separator.setLayoutParams(lp);
            popupScroll.addView(separator);

            LinearLayout newsItem = new LinearLayout(this);

            newsItem.setOrientation(LinearLayout.VERTICAL);
            newsItem.setBackgroundColor(resources.getColor(R.color.colorPrimary));
            newsItem.setPadding(10, 10, 10, 10);
            String version = item.version;
            // Persistent items get a version prefix, and the item matching the built-in version
            // string is marked as current.
            String header = "";
            if (item.isPersistent()) {
                header += getString(R.string.version) + " ";
            }
            header += version;

            if ("1.4.24".equals(version)) {
                header += " (" + getString(R.string.current) + ")";

            }
            TextView title2 = new TextView(this);
            title2.setTypeface(null, Typeface.BOLD);
            title2.setText(header);
            newsItem.addView(title2);
            String[] elements = new String[0];
            // Italian builds show the title field and all others the message field. Each is split
            // on ';' into one line per segment, and a null field adds no lines.
            if (getString(R.string.language_code).equals("it")) {
                if (item.title != null) {
                    elements = item.title.split(";");
                }
            } else {
                if (item.message != null) {
                    elements = item.message.split(";");
                }
            }
            if (elements.length > 0) {
                for (String element : elements) {
                    TextView content = new TextView(this);
                    content.setText(element);
                    newsItem.addView(content);
                }
            }

            popupScroll.addView(newsItem);
        }


        final PopupWindow popup = new PopupWindow(this);
        popup.setContentView(table);
        popup.setWidth(popWidth);
        popup.setHeight(popHeight);
        popup.setFocusable(true);
        // Shifts the popup left by 730/800 of its width so the icon centre lands near its right
        // edge; with a width of 810 that is 810 * 730 / 800 = 739 px.
        int leftMargin = popWidth * 730 / 800;

        popup.setBackgroundDrawable(new BitmapDrawable());
        // show the popup below the alert icon
        popup.showAtLocation(table, Gravity.NO_GRAVITY, centerAlert - leftMargin, yEnd);

        // Everything is marked read once the popup is shown, and save() persists that, so the
        // unread count computed in onCreateOptionsMenu becomes 0.
        NotificationStore store = StartActivity.storage;
        for (NotificationItem item : store.notifications) {
            item.read = true;
        }
        store.save();

        badgeText.setVisibility(View.INVISIBLE);

    }

    /**
     * When nobody is signed in, this launches FirebaseUI sign-in with Google and Facebook under
     * request code 10, which onActivityResult handles. A signed-in user goes straight to the user
     * data screen.
     */
    public void startLogin() {

        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            Log.d("WineLover", "Not logged user");
            // Choose authentication providers
            List<AuthUI.IdpConfig> providers = Arrays.asList(
                    new AuthUI.IdpConfig.GoogleBuilder().build(),
                    new AuthUI.IdpConfig.FacebookBuilder().build());

            // Create and launch sign-in intent
            startActivityForResult(AuthUI.getInstance().createSignInIntent(this, providers, R.style.AuthTheme,
                    R.drawable.start_icon,
                    "https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/privacy_policy.html?alt=media&token=YOUR_STORAGE_TOKEN"), 10);
        } else {
            Log.d("WineLover", "Logged user");
            openUserData(null, null);
        }
    }

    /**
     * Extras are added only when present, so after a fresh sign-in UserDataActivity gets a name
     * and photo URL, and neither when opened for an existing user. This screen finishes either
     * way.
     */
    public void openUserData(String name, String iconUrl) {
        Intent intent = new Intent(this, UserDataActivity.class);
        if (name != null) {
            intent.putExtra("login_name", name);
        }
        if (iconUrl != null) {
            intent.putExtra("login_photo_url", iconUrl);
        }
        startActivity(intent);
        this.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled sign-in returns no IdpResponse and stays silent, while a failure that does
        // return one is reported as a connectivity problem.
        if (requestCode == 10) {
            if(resultCode == RESULT_OK){
                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                if (firebaseUser != null) {
                    String displayName = firebaseUser.getDisplayName();
                    String photoUrl = firebaseUser.getPhotoUrl() == null ? null : firebaseUser.getPhotoUrl().toString();
                    openUserData(displayName, photoUrl);
                }
            } else {
                if (IdpResponse.fromResultIntent(data) != null) {
                    BaseQuizActivity.this.showInternetUnavailableDialog();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back from any tab other than home goes to home; on home it asks first, and
        // ParentCancelListener handles the confirmation.
        if (selectedItemId != R.id.navigation_home) {
            startActivity(new Intent(BaseQuizActivity.this, HomeActivity.class));
            finish();
        } else {
            Resources resources = getResources();
            String exitMessage = resources.getString(R.string.sure_want_exit_from_app);
            new AlertDialog.Builder(this, R.style.AlertDialog)
                    .setTitle(resources.getString(R.string.exit))
                    .setMessage(exitMessage)
                    .setPositiveButton(getString(R.string.yes), new ParentCancelListener(BaseQuizActivity.this))
                    .setNegativeButton(getString(R.string.no), null)
                    .setIcon(R.drawable.ic_warning)
                    .show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a language change, the saved language is applied to the resources and the
        // questions are reloaded in the new language.
        boolean isChangeLanguage = getIntent().getBooleanExtra("isChangeLanguage", false);
        if (isChangeLanguage) {
            String newApplicationLanguage = AppUtils.getLanguage(this);
            if (newApplicationLanguage != null) {
                Locale locale = new Locale(newApplicationLanguage);
                Resources resources = getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration conf = resources.getConfiguration();
                conf.locale = locale;
                resources.updateConfiguration(conf, dm);
                // refresh question text when user change language
                QuestionLoader.loadQuestions(this, getString(R.string.language_code), true);
            }
        }

        // Static fields in StartActivity are empty after the process is recreated. When they are
        // null here but the hadQuizData/hadRanking checks report them as expected, the app starts over from
        // StartActivity.
        if (getLocalClassName().equals(AppUtils.getLastActivity(this))) {
            // Reached only when this class is the last one recorded by onStop, so a freshly opened
            // screen is never redirected here.
            if ((StartActivity.quizData == null && AppUtils.hadQuizData(this)) ||
                    (StartActivity.ranking == null && AppUtils.hadRanking(this))) {
                Intent backToStart = new Intent(BaseQuizActivity.this, StartActivity.class);
                startActivity(backToStart);
                // finish() does not end onCreate, so the setup below still runs on this finishing
                // instance.
                finish();
            }
        }

        // configure the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayOptions(1, 1);
        // The content view is set after the action bar is configured and before any findViewById
        // call below.
        setContentView(R.layout.activity_main);



        navigationView = (BottomNavigationView) findViewById(R.id.navigation);
        // Highlights this screen's own tab before the listener is attached, so selecting it does
        // not start another activity.
        navigationView.setSelectedItemId(selectedItemId);

        navigationView.setOnNavigationItemSelectedListener(navigationListener);

        // The badge layout is inflated into the third navigation item, except on the exam screen,
        // and only once StartActivity has checked the language.
        if (selectedItemId != R.id.navigation_exam &&
                StartActivity.languageChecked) {
            BottomNavigationMenuView bnmv = (BottomNavigationMenuView)
                    navigationView.getChildAt(0);
            BottomNavigationItemView bniv = (BottomNavigationItemView)
                    bnmv.getChildAt(2);
            LayoutInflater.from(this).inflate(R.layout.notification_badge_layout, bniv, true);
        }

        View mainLayout = findViewById(R.id.layout_main);
        // Swipes cycle through the tabs: right goes home, cellar, exam, quiz and back to home, and
        // left goes the reverse way.
        mainLayout.setOnTouchListener(new SwipeTouchListener(BaseQuizActivity.this) {
            @Override
            public void onSwipeRight() {
                switch (selectedItemId) {
                    case R.id.navigation_home:
                        startActivity(new Intent(BaseQuizActivity.this, CellarActivity.class));
                        finish();
                        break;
                    case R.id.navigation_cellar:
                        startActivity(new Intent(BaseQuizActivity.this, ExamActivity.class));
                        finish();
                        break;
                    case R.id.navigation_quiz:
                        startActivity(new Intent(BaseQuizActivity.this, HomeActivity.class));
                        finish();
                        break;
                    case R.id.navigation_exam:
                        startActivity(new Intent(BaseQuizActivity.this, SelectQuizActivity.class));
                        finish();
                        break;
                }
            }

            @Override
            public void onSwipeLeft() {
                switch (selectedItemId) {
                    case R.id.navigation_home:
                        startActivity(new Intent(BaseQuizActivity.this, SelectQuizActivity.class));
                        finish();
                        break;
                    case R.id.navigation_cellar:
                        startActivity(new Intent(BaseQuizActivity.this, HomeActivity.class));
                        finish();
                        break;
                    case R.id.navigation_quiz:
                        startActivity(new Intent(BaseQuizActivity.this, ExamActivity.class));
                        finish();
                        break;
                    case R.id.navigation_exam:
                        startActivity(new Intent(BaseQuizActivity.this, CellarActivity.class));
                        finish();
                        break;
                }
            }
        });
    }

    /**
     * The cellar screen gets no menu. Elsewhere the donation variant is used when an image URL is
     * set and more than 1000 points are saved, for example 1001. The bell item then gets the badge
     * view with the unread count.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (selectedItemId == R.id.navigation_cellar)
            return true;

        String cloudImageUrl = CloudRecordStore.imageUrl;
        if (cloudImageUrl != null && !cloudImageUrl.isEmpty()) {

            int pointsOnLine = 0;
            try {
                // Reads the same serialized point files as showDonaDialog, and either file missing
                // counts as 0.
                FileInputStream fis = openFileInput("statistics\\points.ser");
                ObjectInputStream is = new ObjectInputStream(fis);
                pointsOnLine = (int) is.readObject();
                is.close();
                fis.close();
            } catch (IOException | ClassNotFoundException i) {
                i.printStackTrace();
            }

            int pointsOffLine = 0;
            try {
                FileInputStream fis = openFileInput("statistics\\pointsOffLine.ser");
                ObjectInputStream o = new ObjectInputStream(fis);
                pointsOffLine = (int) o.readObject();
                o.close();
                fis.close();

            } catch (IOException | ClassNotFoundException i) {
                i.printStackTrace();
            }

            int totalPoints = pointsOnLine + pointsOffLine;
            if (totalPoints > 1000) {
                getMenuInflater().inflate(R.menu.menu_main_dona, menu);
            } else {
                getMenuInflater().inflate(R.menu.menu_main, menu);
            }
        } else {
            getMenuInflater().inflate(R.menu.menu_main, menu);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseQuizActivity.this.showNotificationsPopup();
            }
        };

        MenuItem alertMenuItem = menu.findItem(R.id.action_alert);

        // The action view replaces the plain alert item with the icon and badge; clicks on either
        // open the notifications popup.
        alertMenuItem.setActionView(R.layout.menu_badge_layout);
        RelativeLayout actionView = (RelativeLayout) alertMenuItem.getActionView();

        badgeText = (TextView) actionView.findViewById(R.id.actionbar_notifcation);
        alertIcon = (ImageView) actionView.findViewById(R.id.alert_icon_menu);
        alertIcon.setOnClickListener(onClickListener);
        badgeText.setOnClickListener(onClickListener);
        // Counts unread items; with no store yet the count stays at 0 and the badge is hidden.
        int counter = 0;
        NotificationStore storage = StartActivity.storage;
        if (storage != null) {
            for (NotificationItem item : storage.notifications) {
                if (! item.read) {
                    counter += 1;
                }
            }
        }

        if (counter > 0) {
            badgeText.setText(String.valueOf(counter));
        } else {
            badgeText.setVisibility(View.INVISIBLE);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Settings opens sign-in or the user data screen and info opens the about screen, each
        // returning early; all other actions fall through to the superclass call.
        int id = item.getItemId();
        boolean doPrepareShare = true;

        if (id == R.id.action_settings) {

            startLogin();

            return true;
        }
        if (id == R.id.action_info) {
            startActivity(new Intent(this, AboutActivity.class));
            finish();
            return true;
        }
        if (id == R.id.action_exit) {
            exitToHomeScreen();
        } else if (id == R.id.action_share) {
            // When ShowShare is on and a share code already exists, a reminder dialog replaces
            // direct sharing, and its buttons are handled by ParentResumeListener and
            // ShowSharePrefListener. Otherwise prepareShare runs and creates a code first if
            // needed.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean showShare = prefs.getBoolean("ShowShare", true);
            if (showShare) {
                PostHolder quizData = StartActivity.quizData;
                if (quizData != null) {
                    Friend postInfo = quizData.post;
                    if (postInfo != null && postInfo.share != null) {
                        doPrepareShare = false;
                        Resources resources = getResources();
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
                        builder.setTitle(resources.getString(R.string.shareLink))
                                .setMessage(resources.getString(R.string.if_friends_register))
                                .setPositiveButton(getString(R.string.ok), new ParentResumeListener(BaseQuizActivity.this))
                                .setNegativeButton(getString(R.string.dont_show_again), new ShowSharePrefListener(BaseQuizActivity.this, this))
                                .setIcon(R.drawable.ic_share_black)
                                .show();
                    }
                }
            }
            if (doPrepareShare) {
                prepareShare();
            }
        } else if (id == R.id.action_alert) {
            showNotificationsPopup();

        } else if (id == R.id.action_add_question) {
            showAddQuestionInfo();
        } else if (id == R.id.action_dona || id == R.id.action_money) {
            // Forced, so the one-time and access checks are skipped but the point threshold still
            // applies.
            showDonaDialog(true);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 1 the app link is shared whatever the permission result is.
        if (requestCode == 1) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                shareAppLink();
            } else {

                shareAppLink();
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();

        Log.d("WineLover", "onRestart");

        // Reapplies the saved language when it differs from the default locale's language.
        String restoredLanguage = AppUtils.getLanguage(this);
        if (restoredLanguage != null && !restoredLanguage.equals(Locale.getDefault().getLanguage())) {
            Locale locale = new Locale(restoredLanguage);
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration conf = resources.getConfiguration();
            conf.locale = locale;
            resources.updateConfiguration(conf, dm);
        }

        // Returns to StartActivity when quiz data or the ranking were present at onStop but are
        // now gone, or when IsLogged is set while no Firebase user is signed in.
        if ((StartActivity.quizData == null && AppUtils.hadQuizData(this)) ||
                (StartActivity.ranking == null && AppUtils.hadRanking(this)) ||
                (FirebaseAuth.getInstance().getCurrentUser() == null && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("IsLogged", false))) {
            Intent backToStart = new Intent(BaseQuizActivity.this, StartActivity.class);
            startActivity(backToStart);
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.d("WineLover", "onStop");

        // Hands over whether quiz data, the ranking and a signed-in user are present, plus the name
        // of this class.
        AppUtils.setHadQuizData(this, (StartActivity.quizData != null));
        AppUtils.setHadRanking(this, StartActivity.ranking != null);
        AppUtils.setHadUser(this, FirebaseAuth.getInstance().getCurrentUser() != null);
        // getLocalClassName gives the class name relative to the package, the same form that
        // onCreate compares against.
        AppUtils.setLastActivity(this, getLocalClassName());

    }

}
