/*
 * Loads the exam screen's state off the main thread, then fills its four certificate images.
 * doInBackground loads the cloud record into the static StartActivity.quizData when it is missing.
 * It sets the level from local history and the cloud post, and loads one stored bitmap per level
 * reached into the activity's fields. Any level left without a bitmap gets a placeholder and a
 * false flag. onPostExecute grays out the images whose flag is false, sets all four bitmaps and
 * click listeners, and dismisses progressDialog2. It then either asks for a name or shows a named
 * certificate, depending on examName.
 */
package app.quiz.ui;

import app.util.AppUtils;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import app.storage.records.AnswerHistory;
import app.storage.records.AttemptRecord;
import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.ExamActivity;
import dcm.developer.sommelierquiz.activity.StartActivity;

public class ExamLoadTask extends AsyncTask<Void, Void, Void> {

    public final ExamActivity activity;
    /**
     * Name to print on the certificate; null or empty sends onPostExecute to the name-input path
     * instead.
     */
    private final String examName;

    public ExamLoadTask(ExamActivity activity, String examName) {
        this.activity = activity;
        this.examName = examName;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // get cloud data
        if (StartActivity.quizData == null)
            StartActivity.quizData = this.activity.cloudStore.loadCloudRecord(null);
        // The post is fetched only when cloudStore.done is set; otherwise post stays null and the
        // level below comes from local history alone.
        if (this.activity.cloudStore.done) {
            if (StartActivity.quizData != null && StartActivity.quizData.post == null) {
                StartActivity.quizData.post = this.activity.cloudStore.loadUserRecord(null);
            }
        }
        // load certificates
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            String userKey = user.getUid();
            // History is keyed by the signed-in uid, and lastId() seeds examLevel. The cloud level
            // can only raise it, e.g. history 2 and cloud 3 give 3. With no history, examLevel
            // keeps its earlier value.
            AnswerHistory an = this.activity.examHistory.getHistory(userKey);
            if (an != null) {
                this.activity.examLevel = an.lastId();
            }
            if (StartActivity.quizData != null && StartActivity.quizData.post != null) {
                this.activity.examLevel = Math.max(this.activity.examLevel, StartActivity.quizData.post.level);
            }
            // Nested checks load levels 1 up to examLevel only, so examLevel 2 fills sharePath1/2
            // and levelBitmap1/2 and leaves 3 and 4 as they were; a level above 4 stops at 4.
            if (this.activity.examLevel >= 1) {
                this.activity.sharePath1 = this.activity.getExamFileName(userKey, 1);
                this.activity.levelBitmap1 = AppUtils.loadBitmap(this.activity.getApplicationContext(), this.activity.sharePath1);
                if (this.activity.examLevel >= 2) {
                    this.activity.sharePath2 = this.activity.getExamFileName(userKey, 2);
                    this.activity.levelBitmap2 = AppUtils.loadBitmap(this.activity.getApplicationContext(), this.activity.sharePath2);
                    if (this.activity.examLevel >= 3) {
                        this.activity.sharePath3 = this.activity.getExamFileName(userKey, 3);
                        this.activity.levelBitmap3 = AppUtils.loadBitmap(this.activity.getApplicationContext(), this.activity.sharePath3);
                        if (this.activity.examLevel >= 4) {
                            this.activity.sharePath4 = this.activity.getExamFileName(userKey, 4);
                            this.activity.levelBitmap4 = AppUtils.loadBitmap(this.activity.getApplicationContext(), this.activity.sharePath4);
                        }
                    }
                }
            }
        }
        // All flags start true, and each is cleared only where no bitmap was loaded, so a null
        // load is treated like a level not reached.
        this.activity.levelFlag1 = true;
        this.activity.levelFlag2 = true;
        this.activity.levelFlag3 = true;
        this.activity.levelFlag4 = true;
        // Placeholders use the generic name string and pass true as the last argument, while named
        // certificates use false.
        if (this.activity.levelBitmap1 == null) {
            this.activity.levelFlag1 = false;
            this.activity.levelBitmap1 = ExamActivity.createCertificateBitmap(this.activity, this.activity.getString(R.string.name_and_surname), 1, true);
        }
        if (this.activity.levelBitmap2 == null) {
            this.activity.levelFlag2 = false;
            this.activity.levelBitmap2 = ExamActivity.createCertificateBitmap(this.activity, this.activity.getString(R.string.name_and_surname), 2, true);
        }
        if (this.activity.levelBitmap3 == null) {
            this.activity.levelFlag3 = false;
            this.activity.levelBitmap3 = ExamActivity.createCertificateBitmap(this.activity, this.activity.getString(R.string.name_and_surname), 3, true);
        }
        if (this.activity.levelBitmap4 == null) {
            this.activity.levelFlag4 = false;
            this.activity.levelBitmap4 = ExamActivity.createCertificateBitmap(this.activity, this.activity.getString(R.string.name_and_surname), 4, true);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        // update certificate image
        ColorMatrix colorMatrix2 = new ColorMatrix();
        colorMatrix2.setSaturation(0);
        ColorMatrixColorFilter grayscaleColorFilter2 = new ColorMatrixColorFilter(
                colorMatrix2);
        if (!this.activity.levelFlag1)
            this.activity.certificateImage1.setColorFilter(grayscaleColorFilter2);
        if (!this.activity.levelFlag2)
            this.activity.certificateImage2.setColorFilter(grayscaleColorFilter2);
        if (!this.activity.levelFlag3)
            this.activity.certificateImage3.setColorFilter(grayscaleColorFilter2);
        if (!this.activity.levelFlag4)
            this.activity.certificateImage4.setColorFilter(grayscaleColorFilter2);
        this.activity.certificateImage1.setImageBitmap(this.activity.levelBitmap1);
        this.activity.certificateImage2.setImageBitmap(this.activity.levelBitmap2);
        this.activity.certificateImage3.setImageBitmap(this.activity.levelBitmap3);
        this.activity.certificateImage4.setImageBitmap(this.activity.levelBitmap4);
        // Each listener gets this task and reaches the activity through its public activity field.
        this.activity.certificateImage1.setOnClickListener(new FirstCertificateClickListener(this));
        this.activity.certificateImage2.setOnClickListener(new SecondCertificateClickListener(this));
        this.activity.certificateImage3.setOnClickListener(new ThirdCertificateClickListener(this));
        this.activity.certificateImage4.setOnClickListener(new FourthCertificateClickListener(this));
        // Any exception from dismissing is ignored so the rest of onPostExecute still runs.
        try {
            if (this.activity.progressDialog2 != null && this.activity.progressDialog2.isShowing())
                this.activity.progressDialog2.dismiss();
        } catch (Exception ignored) {
        }
        // With no name, the history for the cloud post's id is checked, and the name dialog opens
        // only when its last attempt has correct set to false.
        if (this.examName == null || this.examName.isEmpty()) {
            if (StartActivity.quizData != null && StartActivity.quizData.post != null) {
                AnswerHistory an = this.activity.examHistory.getHistory(StartActivity.quizData.post.id);
                if (an != null) {
                    final AttemptRecord lastAttempt = an.last();
                    if (!lastAttempt.correct)
                        ExamActivity.showNameInputDialog(this.activity, an);
                }
            }
        } else {
            // The cloud data was loaded in doInBackground: its callbacks arrive on this thread, so
            // it is not waited for here. The named certificate is shown only if quizData is set.
            if (StartActivity.quizData != null) {
                // Uses the examLevel worked out in doInBackground, with false because this is a
                // named certificate, not a placeholder.
                Bitmap mBitmap = ExamActivity.createCertificateBitmap(this.activity, this.examName, this.activity.examLevel, false);
                ExamActivity.showCertificateDialog(this.activity, mBitmap);
            }
        }
    }
}
