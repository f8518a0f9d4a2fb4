/*
 * Runs the exam screen: it loads the user's exam state, decides whether the next exam level may
 * start, and draws, stores and shares level certificates. onCreate builds the view, the stores and
 * a blocking progress dialog, then hands loading to ExamLoadTask. startExam works as a chain: it
 * checks login, fetches a missing cloud record and calls itself again, checks the points level,
 * then asks for the server date to enforce a seven-day wait before offering the exam.
 * createCertificateBitmap draws a certificate and, outside preview, saves it, records the level
 * and shows it in one of four slots, while showCertificateDialog offers sharing through the
 * storage permission check into shareCertificate. The steps share state through the public fields
 * and the static StartActivity.quizData.
 */
package dcm.developer.sommelierquiz.activity;

import app.util.AppUtils;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import dcm.developer.sommelierquiz.R;

import app.quiz.ui.BaseQuizActivity;
import app.quiz.ui.CertSaveClickListener;
import app.quiz.ui.ExamDismissClickListener;
import app.quiz.ui.CertShareClickListener;
import app.quiz.ui.ExamLoadTask;
import app.quiz.ui.ShareProgressListener;
import app.quiz.ui.ExamStartClickListener;
import app.quiz.ui.ExamStartDialogListener;
import app.quiz.ui.NameSaveDialogListener;

import app.cloud.CloudRecordStore;
import app.cloud.Friend;

import app.storage.records.AnswerHistory;
import app.storage.records.ResultStore;

import app.statistics.PointsStore;
import app.statistics.SimpleDate;
import app.statistics.VisitTracker;

import app.zoom.ZoomImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ExamActivity extends BaseQuizActivity {
    /**
     * Points thresholds indexed by the current exam level: showExamUnavailable reads
     * levelThresholds[level] for levels 0 to 3 as the points needed for the next exam, so level 1
     * reports 5000. The last value, 200000, is also the total at or above which startExam skips
     * the points check.
     */
    public static final transient int[] levelThresholds = new int[]{2000, 5000, 50000, 200000};

    /**
     * Supplies the server date in startExam; a null result there is treated as no connection.
     */
    public VisitTracker visitTracker;
    /**
     * Gives the total points and the level that total maps to, which together gate a new exam.
     */
    public PointsStore levelStore;
    /**
     * Written by the background step of startExam and read again in its onPostExecute on the main
     * thread.
     */
    public SimpleDate serverDate;

    /**
     * Highest exam level already passed, with 0 meaning none and 4 meaning all passed; startExam
     * sets it to the larger of the local history level and the cloud record level.
     */
    public int examLevel = 0;
    /**
     * Milliseconds left until seven days after the stored upper bound date; any positive value
     * blocks a new exam.
     */
    public long waitingTimeMillis;
    /**
     * Local per-post answer histories, read in startExam to find the last passed level.
     */
    public ResultStore examHistory;
    /**
     * True means no share bonus is due; showCertificateDialog sets it, and the storage permission
     * result passes it on as bonusGiven.
     */
    public boolean shareBonusGiven = true;
    /** Set by ExamSyncTask when the exam date was saved in the cloud, so the exam may start. */
    public boolean examDateSaved;

    /**
     * Replaced with a new instance each time showCertificateDialog runs, so shareCertificate uses
     * the store created for the open dialog.
     */
    public CloudRecordStore cloudStore;
    /**
     * One field reused by every loading step: each step builds and shows a new non-cancelable
     * dialog here, and its onPostExecute dismisses whatever dialog the field then holds.
     */
    public ProgressDialog progressDialog2;
    public boolean levelFlag1;
    public boolean levelFlag2;
    public boolean levelFlag3;
    public boolean levelFlag4;
    /**
     * Bitmap of the certificate last opened in showCertificateDialog;
     * checkStoragePermissionAndShare shares this one.
     */
    public Bitmap certificateBitmap;

    /**
     * Display slots for levels 1 to 4, bound in onCreate and filled by createCertificateBitmap;
     * they must be bound before a non-preview call.
     */
    public ImageView certificateImage1;
    public ImageView certificateImage2;
    public ImageView certificateImage3;
    public ImageView certificateImage4;
    /**
     * Per-level certificate bitmaps, set when a certificate for that level is saved.
     */
    public Bitmap levelBitmap1;
    public Bitmap levelBitmap2;
    public Bitmap levelBitmap3;
    public Bitmap levelBitmap4;
    /**
     * Per-level saved file names, built by getExamFileName.
     */
    public String sharePath1;
    public String sharePath2;
    public String sharePath3;
    public String sharePath4;
    /**
     * File name of the most recently saved certificate, whatever its level.
     */
    public String sharedCertificatePath;

    /**
     * Passes the exam navigation item id to BaseQuizActivity.
     */
    public ExamActivity() {
        super(R.id.navigation_exam);
    }

    /**
     * Draws the certificate onto a fixed 2000 by 1500 canvas, centring most text on x = 1000 by
     * subtracting half its measured width. With preview true it only draws and returns; otherwise
     * it also saves the file, records the level for StartActivity.quizData.post, which must then
     * be non-null, and fills the matching slot.
     */
    public static Bitmap createCertificateBitmap(ExamActivity host, String label, int level, boolean preview) {
        // Draw the certificate as a bitmap
        Bitmap background = BitmapFactory.decodeResource(host.getResources(), R.drawable.certificate);
        // Scaling to a fixed size keeps every hard-coded text position valid whatever the
        // resource's pixel size.
        Bitmap resized = Bitmap.createScaledBitmap(background, 2000, 1500, true);
        // Canvas needs a mutable bitmap, and a decoded resource may be immutable, so drawing
        // happens on a mutable ARGB_8888 copy.
        Bitmap bitmap = resized.copy(Bitmap.Config.ARGB_8888, true);
        // Any failure while drawing is printed and swallowed, so the bitmap is still returned, and
        // outside preview saved, with only the text drawn before the failure.
        try {
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            Typeface typeface = Typeface.createFromAsset(host.getAssets(), "pala.ttf");
            paint.setTypeface(typeface);
            paint.setTextSize(100);
            String title = host.getString(R.string.certificate_merit);
            float width = paint.measureText(title, 0, title.length());
            // Centring example: a title 800 px wide starts at 1000 - 400 = 600.
            canvas.drawText(title, 1000 - width / 2, 392, paint);
            paint.setTextSize(40);
            String awarded = host.getString(R.string.awarded_to);
            float awardedWidth = paint.measureText(awarded, 0, awarded.length());
            canvas.drawText(awarded, 1000 - awardedWidth / 2, 610, paint);
            paint.setTextSize(40);
            // Looks up a string resource named level_ plus the level number; if none exists
            // getIdentifier returns 0, getString throws, and the catch below leaves the brand,
            // date and name undrawn.
            @SuppressLint("DiscouragedApi") String levelText = host.getString(host.getResources().getIdentifier("level_" + level, "string", host.getPackageName())) + " WINE LOVER";
            float levelWidth = paint.measureText(levelText, 0, levelText.length());
            canvas.drawText(levelText, 1000 - levelWidth / 2, 940, paint);
            paint.setTextSize(30);
            String quizBrand = "WINE LOVER - QUIZ";
            // The fixed count 17 is the full length of this literal. The brand centred at x = 765
            // and the date centred at x = 1300 share the 1130 baseline and sit side by side.
            float quizWidth = paint.measureText(quizBrand, 0, 17);
            canvas.drawText(quizBrand, 765 - quizWidth / 2, 1130, paint);
            paint.setTextSize(30);
            String todayDate = SimpleDate.today().formatDate();
            float dateWidth = paint.measureText(todayDate, 0, todayDate.length());
            canvas.drawText(todayDate, 1300 - dateWidth / 2, 1130, paint);

            // Shrinks the name font one step at a time from 140 until the name fits in 1500 px,
            // with size 1 as the floor. nameWidth always holds the width at the size the paint
            // keeps, so the centring below matches it; an empty label measures 0 and stops at size
            // 140.
            int fontSize = 0;
            float nameWidth;
            do {
                paint.setTextSize(140 - fontSize);
                nameWidth = paint.measureText(label, 0, label.length());
                fontSize++;
            } while (nameWidth > 1500 && fontSize < 140);
            paint.setFakeBoldText(true);

            canvas.drawText(label, 1000 - nameWidth / 2, 776, paint);
            canvas.save();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!preview) {
            // The file name depends only on post id and level, so a later certificate of the same
            // level reuses the same name.
            String fileName = host.getExamFileName(StartActivity.quizData.post.id, level);
            AppUtils.saveBitmap(host, bitmap, fileName, false);

            ResultStore historyStore = new ResultStore(host);
            Friend friend = StartActivity.quizData.post;
            // The post's level is raised to the certificate level while the history is updated,
            // then restored to this value below, so the in-memory record keeps its earlier level.
            int originalLevel = friend.level;
            if (level > friend.level) {
                friend.level = level;
            }
            // An existing history for the post gets this level marked. A missing one is created,
            // marked and put into the map under the post id.
            if (historyStore.histories.containsKey(friend.id)) {
                AnswerHistory history = historyStore.histories.get(friend.id);
                if (history == null) {
                    history = new AnswerHistory();
                }
                history.markWrong(level);
            } else {
                AnswerHistory history = new AnswerHistory();
                history.markWrong(level);
                historyStore.histories.put(friend.id, history);
            }
            // Persists the histories so startExam can later read this level through lastId.
            historyStore.save();
            StartActivity.quizData.post.level = originalLevel;

            // Saturation 1.0 leaves colours unchanged, so the slot shows the certificate in full
            // colour and replaces any filter it had.
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(1.0F);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            host.sharedCertificatePath = fileName;
            // Levels 1 to 4 fill their own slot; any other level still saves the file and history
            // but updates no slot.
            switch (level) {
                case 1:
                    host.levelBitmap1 = bitmap;
                    host.certificateImage1.setImageBitmap(bitmap);
                    host.certificateImage1.setColorFilter(filter);
                    host.sharePath1 = fileName;
                    break;
                case 2:
                    host.levelBitmap2 = bitmap;
                    host.certificateImage2.setImageBitmap(bitmap);
                    host.certificateImage2.setColorFilter(filter);
                    host.sharePath2 = fileName;
                    break;
                case 3:
                    host.levelBitmap3 = bitmap;
                    host.certificateImage3.setImageBitmap(bitmap);
                    host.certificateImage3.setColorFilter(filter);
                    host.sharePath3 = fileName;
                    break;
                case 4:
                    host.levelBitmap4 = bitmap;
                    host.certificateImage4.setImageBitmap(bitmap);
                    host.certificateImage4.setColorFilter(filter);
                    host.sharePath4 = fileName;
                    break;
                default:
                    // ignore invalid level
                    break;
            }
        }
        return bitmap;
    }

    /**
     * Keeps the bitmap for sharing, builds a zoomable preview dialog with close, share and save
     * buttons, then asks whether to share. The dialogs are shown only while the activity is not
     * finishing.
     */
    public static void showCertificateDialog(ExamActivity instance, Bitmap bitmap) {
        instance.certificateBitmap = bitmap;
        instance.cloudStore = new CloudRecordStore(instance);
        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
        LayoutInflater inflater = LayoutInflater.from(instance);
        View view = inflater.inflate(R.layout.exam_zoom_image_layout, null);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        ImageView closeView = view.findViewById(R.id.imageClose);
        // The close button is optional in the layout, while the share and save buttons are used
        // without a null check.
        if (closeView != null) {
            closeView.setOnClickListener(new ExamDismissClickListener(instance, alertDialog));
        }
        LinearLayout container = view.findViewById(R.id.imageLayout);
        ZoomImageView zoomImageView = new ZoomImageView(instance);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 10, 10, 10);
        zoomImageView.setLayoutParams(layoutParams);
        container.addView(zoomImageView);
        // A null bitmap leaves the zoom view empty, and the dialog still opens.
        if (bitmap != null) {
            zoomImageView.setImageBitmap(bitmap);
        }

        ImageView shareButton = view.findViewById(R.id.ivShare);
        shareButton.setOnClickListener(new CertShareClickListener(instance));
        ImageView saveButton = view.findViewById(R.id.ivSave);
        saveButton.setOnClickListener(new CertSaveClickListener(instance));

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        Window window = alertDialog.getWindow();
        if (window != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (!instance.isFinishing()) {
            try {
                // A failure to show the preview is swallowed so the share prompt below is still
                // offered.
                alertDialog.show();
            } catch (Exception e) {
                // avoid crash from dialog issues
            }

            // shareBonusGiven becomes false only when stats are loaded and not active. When the storage
            // permission result returns, shareBonusGiven is passed to shareCertificate as
            // bonusGiven, where false records the share and grants the bonus, matching the
            // bonus message chosen here.
            boolean bonusGiven = true;
            if (StartActivity.quizData != null && StartActivity.quizData.data != null && !StartActivity.quizData.data.active) {
                bonusGiven = false;
            }
            instance.shareBonusGiven = bonusGiven;

            // With shareBonusGiven true the plain message shows; false picks the bonus text. Only
            // the share button acts, through ShareProgressListener, and "not now" just closes the
            // prompt.
            new AlertDialog.Builder(instance, R.style.AlertDialog)
                .setIcon(R.drawable.ic_share_black)
                .setTitle(R.string.share_your_progress)
                .setMessage(instance.shareBonusGiven ? R.string.let_your_friends_passed_exam : R.string.let_your_friends_passed_exam_bonus)
                .setNegativeButton(R.string.not_now, null)
                .setPositiveButton(R.string.share, new ShareProgressListener(instance)).show();
        }
    }

    /**
     * Asks for the name to print on the certificate. The dialog cannot be cancelled and offers
     * only OK, which hands the input and the exam result to NameSaveDialogListener.
     */
    public static void showNameInputDialog(final ExamActivity instance, AnswerHistory result) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.leftMargin = 10;
        layoutParams.rightMargin = 10;

        final EditText nameInput = new EditText(instance);
        // Limit the name to 25 characters
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        nameInput.setMaxLines(1);
        nameInput.setHint(R.string.name_and_surname);
        // Centred text alignment exists only from API 17, so older devices keep the default
        // alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            nameInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        nameInput.setLayoutParams(layoutParams);
        new AlertDialog.Builder(instance, R.style.AlertDialog)
                .setCancelable(false)
                .setIcon(R.drawable.ic_school_black)
                .setTitle(R.string.certificate_generation)
                .setMessage(R.string.insert_name_for_certificate)
                .setView(nameInput)
                .setPositiveButton(R.string.ok, new NameSaveDialogListener(instance, nameInput, result)).show();
    }

    /**
     * Tells the user no certificate exists yet and points them to starting the exam.
     */
    public static void showCertificateUnavailableDialog(ExamActivity instance) {
        new AlertDialog.Builder(instance, R.style.AlertDialog)
                .setIcon(R.drawable.ic_school_black)
                .setTitle(R.string.certificate_not_available)
                .setMessage(R.string.no_certificate_press_start)
                .setPositiveButton(R.string.ok, null).show();
    }

    // Helper to create per-level file names for saved certificates
    public final String getExamFileName(String postId, int level) {
        // For post id p7 and level 2 this returns exam\p7_lev_2.png.
        return "exam" + "\\" + postId + "_lev_" + level + ".png";
    }

    /**
     * Writes the bitmap to ShareCert.png in the external storage root on a background thread, then
     * opens a share chooser, or shows a notice when the write failed. The non-cancelable progress
     * dialog blocks input until the write ends.
     */
    public final void shareCertificate(final Bitmap bitmap, final boolean bonusGiven) {
        // Read on the main thread before the task starts; the bonus step inside runs only when a
        // user is signed in.
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // A new non-cancelable spinner replaces the field's previous dialog and blocks input until
        // onPostExecute dismisses it.
        progressDialog2 = new ProgressDialog(ExamActivity.this);
        progressDialog2.setTitle(R.string.loading);
        progressDialog2.setMessage(getString(R.string.waiting));
        progressDialog2.setIndeterminate(true);
        progressDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog2.setCancelable(false);
        progressDialog2.show();

        @SuppressLint("StaticFieldLeak") final AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Remember the sharing user and update the stats before sharing
                if (!bonusGiven && firebaseUser != null) {
                    Context context = ExamActivity.this.getApplicationContext();
                    String shareId = firebaseUser.getUid();
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putString("ShrCertificate", shareId);
                    editor.apply();

                    StartActivity.quizData.data = cloudStore.loadStats(firebaseUser);
                    cloudStore.grantBonus(StartActivity.quizData.data);
                }
                String path = null;
                try {
                    // path is set before the stream opens and cleared again when writing fails.
                    path = Environment.getExternalStorageDirectory() + "/ShareCert.png";
                    OutputStream fOut = new FileOutputStream(path);
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                    fOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    path = null;
                }
                return path;
            }

            @Override
            protected void onPostExecute(String path) {
                try {
                    // The dialog may already be gone or detached from its window, so it is
                    // dismissed only while showing and any error is ignored.
                    if (progressDialog2 != null && progressDialog2.isShowing()) {
                        progressDialog2.dismiss();
                    }
                } catch (Exception ignored) {
                }
                // A null path means the write failed, so a toast replaces the share chooser.
                if (path == null) {
                    Toast.makeText(ExamActivity.this, R.string.certificate_not_saved, Toast.LENGTH_LONG).show();
                    return;
                }

                File shareFile = new File(path);
                String packageName = "dcm.developer.sommelierquiz.provider";
                // The authority must match a FileProvider declared for this app, and the file must
                // lie under one of its configured paths, or getUriForFile throws
                // IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(ExamActivity.this, packageName, shareFile);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // The subject is the app name followed by the word app; the image goes through
                // EXTRA_STREAM with type image/png.
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " app");
                shareIntent.setType("image/png");
                // A chooser lets the user pick the target app each time instead of using a
                // default.
                ExamActivity.this.startActivity(Intent.createChooser(shareIntent, getString(R.string.shareCertificate)));
            }
        };
        task.execute();
    }

    /**
     * Below API 23 the permission is granted at install, so sharing starts at once. A request uses
     * code 2; once granted, its result re-enters this method with shareBonusGiven as bonusGiven.
     */
    public final void checkStoragePermissionAndShare(final boolean bonusGiven) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                ExamActivity.this.shareCertificate(certificateBitmap, bonusGiven);
            } else {
                // Request code 2 ties this request to the branch in onRequestPermissionsResult
                // that re-enters this method.
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            shareCertificate(certificateBitmap, bonusGiven);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout_main container is looked up after super.onCreate, so the base class must
        // already have set a layout that contains it.
        super.onCreate(savedInstanceState);
        LinearLayout content = findViewById(R.id.layout_main);

        LayoutInflater inflater = LayoutInflater.from(this);
        View examView = inflater.inflate(R.layout.exam_select_layout, null);
        examView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(examView);

        // Optional name passed on to ExamLoadTask; it is null when the starting intent has no such
        // extra.
        String nameSurname = getIntent().getStringExtra("nameSurname");
        cloudStore = new CloudRecordStore(this);
        examHistory = new ResultStore(this);
        visitTracker = new VisitTracker(this);
        levelStore = new PointsStore(this);

        // The certificate slots are looked up only after examView has been added, so views from
        // the inflated layout can be found.
        certificateImage1 = this.findViewById(R.id.ivCertificate1);
        certificateImage2 = this.findViewById(R.id.ivCertificate2);
        certificateImage3 = this.findViewById(R.id.ivCertificate3);
        certificateImage4 = this.findViewById(R.id.ivCertificate4);

        View startView = this.findViewById(R.id.buttonStartExam);
        startView.setOnClickListener(new ExamStartClickListener(this));
        // Shown before ExamLoadTask starts; this method never dismisses it itself.
        progressDialog2 = new ProgressDialog(ExamActivity.this);
        progressDialog2.setTitle(R.string.loading);
        progressDialog2.setMessage(getString(R.string.waiting));
        progressDialog2.setIndeterminate(true);
        progressDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog2.setCancelable(false);
        progressDialog2.show();

        // Loading runs off the main thread, with this activity and the optional name handed to the
        // task.
        new ExamLoadTask(this, nameSurname).execute();
    }

    @Override
    public void showLoginRequiredDialog(DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialog)
            .setTitle(R.string.user_not_logged)
            .setMessage(R.string.log_for_exam)
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ExamActivity.this.startLogin();
                }
            })
            .setNegativeButton(R.string.no, null)
            .setIcon(R.drawable.ic_warning);
        dialog.show();
    }

    /**
     * Level 4 or higher means every exam is passed. Lower levels report the points needed for the
     * next one, so level 0 shows 2000.
     */
    public final void showExamUnavailable(int level) {
        String message;
        if (level >= 4) {
            message = getString(R.string.no_exam_have_all);
        } else {
            message = getString(R.string.no_new_exam, String.valueOf(levelThresholds[level]));
        }
        new AlertDialog.Builder(this, R.style.AlertDialog)
            .setTitle(R.string.exam_not_available)
            .setMessage(message)
            .setNegativeButton(R.string.ok, null)
            .setIcon(R.drawable.ic_warning).show();
    }

    /**
     * Decides step by step whether the next exam may start, and calls itself again once a missing
     * cloud record has been loaded.
     */
    public final void startExam() {
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Exams need a signed-in user, so without one only the login prompt is shown.
        if (firebaseUser == null) {
            showLoginRequiredDialog(null);
        } else if (StartActivity.quizData == null || StartActivity.quizData.post == null) {
            // No cloud record is held in memory yet, so it is fetched in the background before any
            // level check.
            progressDialog2 = new ProgressDialog(ExamActivity.this);
            progressDialog2.setTitle(R.string.loading);
            progressDialog2.setMessage(getString(R.string.waiting));
            progressDialog2.setIndeterminate(true);
            progressDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog2.setCancelable(false);
            progressDialog2.show();

            // Refresh quiz status for current user then start exam
            @SuppressLint("StaticFieldLeak") final AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    // Without any quiz data the whole cloud record is loaded; otherwise only the
                    // post is reloaded, with a fallback to the user record when the store reports
                    // done and the post is still null.
                    if (StartActivity.quizData == null) {
                        StartActivity.quizData = cloudStore.loadCloudRecord(firebaseUser);
                    } else {
                        StartActivity.quizData.post = cloudStore.loadRecord(firebaseUser);
                        if (cloudStore.done && StartActivity.quizData.post == null) {
                            StartActivity.quizData.post = cloudStore.loadUserRecord(firebaseUser);
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    try {
                        if (progressDialog2 != null && progressDialog2.isShowing()) {
                            progressDialog2.dismiss();
                        }
                    } catch (Exception ignored) {
                    }
                    // Both still missing is treated as a network failure.
                    if (StartActivity.quizData == null || StartActivity.quizData.post == null) {
                        showInternetUnavailableDialog();
                    } else {
                        AnswerHistory history = examHistory.getHistory(StartActivity.quizData.post.id);
                        // examLevel becomes the larger of the history's last level and the cloud
                        // post level: history at 1 and post at 2 give 2.
                        int lastLevel = history == null ? 0 : history.lastId();
                        if (StartActivity.quizData.post.level > lastLevel) {
                            lastLevel = StartActivity.quizData.post.level;
                        }
                        ExamActivity.this.examLevel = lastLevel;
                        // The post is now set, so this call skips the loading branch and goes on
                        // to the level checks.
                        ExamActivity.this.startExam();
                    }
                }
            };
            task.execute();
        } else if (this.examLevel >= 4) {
            // Exam totally passed
            showExamUnavailable(examLevel);
        } else {
            // currentLevel is one below the level the points map to. For example, a mapped level
            // of 3 gives 2, so examLevel 2 is refused and examLevel 1 goes on; a total of 200000
            // or more skips this check.
            int totalPoints = this.levelStore.loadTotal();
            int currentLevel = this.levelStore.levelFor(totalPoints) - 1;
            if (this.examLevel >= currentLevel && totalPoints < 200000) {
                // Points level does not have new exam available
                showExamUnavailable(examLevel);
            } else {
                // Check the waiting time since the last exam against the server date
                progressDialog2 = new ProgressDialog(ExamActivity.this);
                progressDialog2.setTitle(R.string.loading);
                progressDialog2.setMessage(getString(R.string.waiting));
                progressDialog2.setIndeterminate(true);
                progressDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog2.setCancelable(false);
                progressDialog2.show();

                @SuppressLint("StaticFieldLeak") final AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        // A null server date makes onPostExecute show the connection dialog, and
                        // no stats are reloaded.
                        serverDate = visitTracker.fetchServerDate();
                        if (serverDate != null) {
                            if (StartActivity.quizData != null && StartActivity.quizData.data != null) {
                                // Waiting time is the stored upper bound plus seven days minus
                                // server time; while it is positive the stats are not reloaded and
                                // the wait message follows.
                                waitingTimeMillis = StartActivity.quizData.data.upperBound.plusDays(7).toMillis() - serverDate.toMillis();
                                if (waitingTimeMillis > 0) {
                                    return null;
                                }
                            }
                            // Once the wait is over the stats are reloaded, so onPostExecute
                            // checks the same rule against fresh data.
                            StartActivity.quizData.data = cloudStore.loadStats(firebaseUser);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        try {
                            if (progressDialog2 != null && progressDialog2.isShowing()) {
                                progressDialog2.dismiss();
                            }
                        } catch (Exception ignored) {
                        }
                        if (serverDate == null) {
                            showInternetUnavailableDialog();
                        } else {
                            if (StartActivity.quizData != null && StartActivity.quizData.data != null) {
                                // Recomputed on the main thread from the possibly refreshed stats.
                                // Days use integer division, so 36 hours left gives 1 and the
                                // singular word day.
                                waitingTimeMillis = StartActivity.quizData.data.upperBound.plusDays(7).toMillis() - serverDate.toMillis();
                                if (waitingTimeMillis > 0) {
                                    String message;
                                    long d = waitingTimeMillis / (1000 * 60 * 60 * 24);
                                    message = getString(R.string.waiting_for_exam)
                                        + " " + d + " " + getString(d > 1 ? R.string.days : R.string.day) + ".";
                                    new AlertDialog.Builder(ExamActivity.this, R.style.AlertDialog)
                                        .setTitle(R.string.exam_not_available)
                                        .setMessage(message)
                                        .setNegativeButton(R.string.ok, null)
                                        .setIcon(R.drawable.ic_warning).show();
                                } else {
                                    // examLevel is below 4 here, since the entry check handles 4
                                    // or more, so scoreThresholds[examLevel] stays within levels 1
                                    // to 4.
                                    int upper = ExamActivity.this.examLevel + 1;
                                    String message = getString(R.string.exam_info_desc, String.valueOf(ExamQuizActivity.scoreThresholds[upper - 1]));
                                    // Confirming hands control to ExamStartDialogListener;
                                    // declining just closes the dialog.
                                    new AlertDialog.Builder(ExamActivity.this, R.style.AlertDialog)
                                        .setTitle(R.string.exam_info_title)
                                        .setMessage(message)
                                        .setPositiveButton(R.string.yes, new ExamStartDialogListener(ExamActivity.this))
                                        .setNegativeButton(R.string.no, null)
                                        .setIcon(R.drawable.ic_school_black).show();
                                }
                            } else {
                                showInternetUnavailableDialog();
                            }
                        }
                    }
                };
                task.execute();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 shares the app link whether or not the permission was granted. Code 2 re-checks
        // through checkStoragePermissionAndShare only when the permission was granted.
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    shareAppLink();
                } else {
                    shareAppLink();
                }
            } else {
                shareAppLink();
            }
        } else if (requestCode == 2) {
            // grantResults can be empty when the request was interrupted, so the length is checked
            // before reading the first result.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkStoragePermissionAndShare(this.shareBonusGiven);
            }
        }
    }
}
