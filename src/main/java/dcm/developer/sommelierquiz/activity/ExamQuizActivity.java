/*
 * Runs a timed multiple-choice exam screen. onCreate filters the loaded questions by exam level,
 * picks up to 100 of them and shows the first. showQuestion lays out shuffled answers and starts a
 * 30-second countdown. checkAnswer runs on a tap or a timeout: it scores the answer, marks
 * answerResults and the progress strip, plays a sound, and after questionTimeMs shows the next
 * question or calls finishExam. finishExam compares the number of correct answers with the level's
 * threshold and either records a pass or shows a failure dialog. The timer, sound player,
 * questionIndex and answerLocked are shared by these steps, and stopPlayback must run before a new
 * timer or sound starts.
 */
package dcm.developer.sommelierquiz.activity;

import app.util.AppUtils;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import com.google.firebase.auth.FirebaseUser;

import dcm.developer.sommelierquiz.R;

import app.quiz.ui.ExamCountdownResumeListener;
import app.quiz.ui.ExamReportClickListener;
import app.quiz.ui.ExamQuizToExamListener;
import app.quiz.ui.ExamQuizDismissClickListener;
import app.quiz.core.ui.ExamReportWarningListener;
import app.quiz.ui.ExamReportSendTask;
import app.quiz.ui.ExamFinishRunnable;
import app.quiz.ui.ExamResultTask;
import app.cellar.data.QuizItem;
import app.cellar.data.QuestionLine;
import app.cellar.data.QuestionLoader;
import app.cellar.data.StatisticsStore;
import app.cloud.CloudRecordStore;
import app.cloud.Friend;
import app.storage.records.ResultStore;
import app.zoom.ZoomImageView;
import app.views.score.ScoreScrollView;

import java.util.ArrayList;

public class ExamQuizActivity extends AppCompatActivity
{
    /**
     * Minimum number of correct answers needed to pass, indexed by examLevel - 1: level 1 needs 60
     * and level 4 needs 90. examLevel must stay between 1 and 4, or the lookup in finishExam
     * throws.
     */
    public static final int[] scoreThresholds = { 60, 70, 80, 90 };

    public Drawable progressDrawableGreen;
    public Drawable progressDrawableYellow;
    public Drawable progressDrawableRed;

    public Handler uiHandler;
    /**
     * Delay between an answer and the next step, and also the delay for a deferred finish. It is
     * static, so all instances share it. onCreate overwrites the 2-second default with the user's
     * question timer setting in seconds times 1000.
     */
    public static int questionTimeMs = 2 * 1000;
    public ArrayList<String> wrongQuestionIds;
    public CountDownTimer countdownTimer = null;
    public int remainingSeconds;
    public ArrayList<TextView> answerViews;
    /**
     * One slot per picked question: +1 for right, -1 for wrong or timed out, and 0 (the int
     * default) for not yet answered. It is handed to questionProgressView after every answer.
     */
    public int[] answerResults;
    public ScoreScrollView questionProgressView;
    /**
     * Position in answerViews of the correct answer after shuffling. showQuestion sets it from the
     * return value of AppUtils.shuffleOptions.
     */
    public int correctIndex;
    /**
     * Number of questions shown so far, incremented at the end of showQuestion. While question k
     * is on screen it equals k, which is also the list index of the next question.
     */
    public int questionIndex;
    public int correctCount;
    public int examLevel = 1;
    /**
     * Set by checkAnswer and cleared only by its delayed step, so further taps and a timer expiry
     * during that delay score nothing.
     */
    public boolean answerLocked;
    public LinearLayout contentLayout;
    public MediaPlayer soundPlayer;
    public Drawable questionImage;
    public Dialog imageDialog;
    public ArrayList<QuizItem> questions;
    public QuizItem currentQuestion;
    public TextView questionCounter;
    public TextView countdownText;
    public EditText nameInput;
    /**
     * Cleared in onStop and set again in onRestart and onResume. While it is false, finishExam
     * defers its dialog.
     */
    public boolean isInForeground = true;
    /**
     * Becomes true only when a passed exam is recorded for a signed-in user.
     */
    public boolean resultsSaved = false;

    public ResultStore examStore;
    public ProgressDialog loadingDialog;
    public CloudRecordStore cloudStore;
    public ProgressBar countdownProgress;

    /**
     * Ends the exam once the last question has been answered. If the screen is not in the
     * foreground, it posts an ExamFinishRunnable after questionTimeMs instead of showing anything.
     * Otherwise it passes or fails the user against scoreThresholds.
     */
    public static void finishExam(ExamQuizActivity activity)
    {
        if (!activity.isInForeground)
        {
            //exam activity is not in foreground and we do not want to show
            // finish dialog in background
            int duration = activity.questionTimeMs;
            Runnable runnable = new ExamFinishRunnable(activity);
            activity.uiHandler.postDelayed(runnable, duration);
        }
        else
            {
                // Example: examLevel 3 reads scoreThresholds[2], which is 80.
                int requiredScore = ExamQuizActivity.scoreThresholds[activity.examLevel - 1];

                // The raw count of correct answers is compared with the threshold. At level 2, 72
                // correct answers pass (72 >= 70) and 69 fail.
                if (activity.correctCount >= (requiredScore))
                {
                    // On a pass, a spinner dialog that cannot be cancelled is shown and kept in
                    // loadingDialog, so it stays reachable while ExamResultTask runs.
                    String l = activity.getString(R.string.waiting);
                    String t = activity.getString(R.string.loading);
                    ProgressDialog d = new ProgressDialog(activity);
                    activity.loadingDialog = d;
                    d.setTitle(t);
                    d.setMessage(l);
                    d.setIndeterminate(true);
                    d.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    d.setCancelable(false);
                    d.show();

                    activity.examStore = new ResultStore(activity);
                    activity.cloudStore = new CloudRecordStore(activity);

                    // When a user is signed in, a Friend built from the uid and examLevel is
                    // recorded and resultsSaved is set. When no one is signed in, nothing is
                    // recorded here and ExamResultTask still runs with a null user.
                    FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                    if (firebaseUser != null)
                    {
                        Friend r = new Friend(firebaseUser.getUid(), null, null,
                                null, null, 0, activity.examLevel, false, false);
                        activity.examStore.recordSeen(r);
                        activity.resultsSaved = true;
                    }

                    new ExamResultTask(activity, firebaseUser).execute();
                }
                else
                    {
                        // The failure text shows correctCount next to the required score, for
                        // example 55 against "(min 60%)". The dialog has no name field because
                        // enableInput is false.
                        String message = activity.getString(R.string.exam_not_passed) + "\n" +
                                activity.getString(R.string.right_answers) + " " + (activity.correctCount) + "% " +
                                "(min " + requiredScore + "%).";

                        activity.showEndOfExamDialog(message, new ExamQuizToExamListener(activity), false);
                    }
            }
    }

    /**
     * Cancels the running countdown and stops the current sound. checkAnswer, showReportDialog,
     * startCountdown, onBackPressed and onDestroy call it before they start anything new or leave.
     */
    public void stopPlayback()
    {
        if (this.countdownTimer != null)
            this.countdownTimer.cancel();

        if (this.soundPlayer != null)
        {
            if (this.soundPlayer.isPlaying())
                this.soundPlayer.stop();
            // The player is released and nulled, so applySoundVolume does nothing until playSound
            // creates a new player.
            this.soundPlayer.release();
            this.soundPlayer = null;
        }
    }

    /**
     * Scores the current question. A tapped answer view counts as a choice, and null counts as a
     * timeout. The method colours the answers, updates counters and the progress strip, plays a
     * sound, then posts the next question or finishExam after questionTimeMs.
     */
    public final void checkAnswer(View v)
    {
        if (this.answerLocked == true)
            return;

        stopPlayback();

        this.answerLocked = true;

        if (this.imageDialog != null && this.imageDialog.isShowing())
            this.imageDialog.dismiss();

        // With a null view the index is -1. That value never equals correctIndex, which must be a
        // valid index into answerViews, so a timeout always takes the wrong-answer branch.
        int selectedIndex = (v == null ? -1 : this.answerViews.indexOf(v));

        if (this.correctIndex == selectedIndex)
        {   // odpoved je OK!
            Resources res = getResources();

            // v is not null here, because a matching index can only come from indexOf finding the
            // view.
            v.setBackground(res.getDrawable(R.drawable.rect_shape_style_true));

            this.correctCount++;

            // showQuestion has already advanced questionIndex, so the slot is questionIndex - 1.
            // For the third question, questionIndex is 3 and slot 2 is written.
            if (this.questionIndex > 0)
                answerResults[this.questionIndex - 1] = +1;
            else
                answerResults[this.answerResults.length - 1] = +1;

            // prehrať zvuk: Správna odpoveď
            playSound("true.mp3");
        }
        else
            {   // odpoved nie je OK!
                if (v != null)
                {
                    Resources res = getResources();
                    v.setBackground(res.getDrawable(R.drawable.rect_shape_style_wrong));
                }

                // On a wrong answer or a timeout, the correct answer is also highlighted so the
                // user can see it.
                TextView correctView = this.answerViews.get(this.correctIndex);
                Resources res = getResources();
                correctView.setBackground(res.getDrawable(R.drawable.rect_shape_style_true));

                // The review list is keyed by question id. wrongQuestionIds collects question
                // titles instead, adds each title once, and skips empty titles.
                AppUtils.addReviewQuestion(this, this.currentQuestion.id);

                if (!this.currentQuestion.title.isEmpty())
                {
                    if (this.wrongQuestionIds.contains(this.currentQuestion.title) == false)
                        this.wrongQuestionIds.add(this.currentQuestion.title);
                }

                if (this.questionIndex > 0)
                    answerResults[this.questionIndex - 1] = -1;
                else
                    answerResults[this.answerResults.length - 1] = -1;

                // prehrať zvuk: Nesprávna odpoveď
                playSound("wrong.mp3");
            }

            this.questionProgressView.setResults(answerResults, this.questionIndex);
            this.questionProgressView.invalidate();

            // Example: with 100 picked questions, answering the 100th leaves questionIndex at 100,
            // so the delayed step calls finishExam. Any smaller value shows
            // questions.get(questionIndex), which is the next question.
            final boolean lastQuestion = (this.questionIndex >= this.questions.size());
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    if (lastQuestion)
                        ExamQuizActivity.finishExam(ExamQuizActivity.this);
                    else
                        {
                            QuizItem question = ExamQuizActivity.this.questions.get(ExamQuizActivity.this.questionIndex);
                            ExamQuizActivity.this.showQuestion(question);
                        }

                    // The lock is cleared only after the next question is shown or finishExam
                    // runs. Taps made while the answer colours are on screen are ignored.
                    ExamQuizActivity.this.answerLocked = false;
                }
            };
            // The delay keeps the coloured answers and the sound visible and audible before the
            // screen changes.
            this.uiHandler.postDelayed(runnable, questionTimeMs);
    }

    /**
     * Plays an asset sound through a new MediaPlayer stored in soundPlayer. Callers run
     * stopPlayback first, so any earlier player is already released. The volume is applied before
     * start, so a muted setting never plays aloud. Any exception, such as a missing asset, is
     * swallowed and the step stays silent.
     */
    public final void playSound(String fileName)
    {
        try
        {
            boolean vol = AppUtils.isVolumeOn(this);

            this.soundPlayer = new MediaPlayer();
            AssetFileDescriptor descriptor;
            descriptor = getAssets().openFd(fileName);
            this.soundPlayer.setDataSource(descriptor.getFileDescriptor(),
                    descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            applySoundVolume(vol);
            this.soundPlayer.prepare();
            this.soundPlayer.start();
        }
        catch (Exception x)
        {
            // nič :-)
        }
    }

    // nastaví hlasitost podľa globálneho nastavenia
    public final void applySoundVolume(boolean on)
    {
        // Both channels get the same value, 1.0 when on and 0.0 when off. Without a player the
        // call does nothing.
        if (this.soundPlayer != null)
            this.soundPlayer.setVolume(on ? 1.0f : 0.0f, !on ? 0.0f : 1.0f);
    }

    /**
     * Builds a report form with check boxes and a description field for the current question.
     * stopPlayback cancels the countdown while the form is open. Cancel hands control to
     * ExamCountdownResumeListener, and Send either warns about an empty report or starts
     * ExamReportSendTask.
     */
    public final void showReportDialog()
    {
        stopPlayback();

        // poslať sťažnosť na otázku
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 40, 10, 0);
        layout.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        checkParams.setMargins(10, 10, 10, 10);
        CheckBox checkWrongQuestion = new CheckBox(this);
        CheckBox checkWrongAnswer = new CheckBox(this);
        CheckBox checkWrongImage = new CheckBox(this);

        checkWrongQuestion.setText(R.string.wrong_question);
        checkWrongAnswer.setText(R.string.wrong_answer);

        // The first check box uses the outer params with a top margin of 40. The others use
        // checkParams with margins of 10.
        checkWrongQuestion.setLayoutParams(layoutParams);
        checkWrongAnswer.setLayoutParams(checkParams);

        layout.addView(checkWrongQuestion);
        layout.addView(checkWrongAnswer);

        // A non-empty note marks a question with an image. Without one the image box is never
        // added, so it stays unchecked and wrongImage is false.
        if (!(this.currentQuestion.note == null || this.currentQuestion.note.isEmpty()))
        {
            // zobraz aj sťažnosť na obrázok len ak otázka obrázok má
            checkWrongImage.setText(R.string.wrong_image);
            checkWrongImage.setLayoutParams(checkParams);
            layout.addView(checkWrongImage);
        }

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(10, 10, 10, 10);
        final EditText descriptionInput = new EditText(this);
        descriptionInput.setHint(R.string.describe_the_problem);
        descriptionInput.setMaxLines(1);
        // The description is limited to 500 characters.
        descriptionInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500) });
        descriptionInput.setLayoutParams(textParams);

        layout.addView(descriptionInput);

        // A new CloudRecordStore is put in the shared field each time the form opens.
        this.cloudStore = new CloudRecordStore(this);

        new AlertDialog.Builder(this, R.style.AlertDialog).setCancelable(false)
                .setIcon(R.drawable.ic_comment)
                .setTitle(R.string.report_problem)
                .setView(layout)
                .setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        boolean wrongQuestion = checkWrongQuestion.isChecked();
                        boolean wrongAnswer = checkWrongAnswer.isChecked();
                        boolean wrongImage = checkWrongImage.isChecked();
                        String question = descriptionInput.getText().toString();

                        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

                        // The line carries the user's uid, or null when no one is signed in, along
                        // with the language code and the three check box flags.
                        QuestionLine line = new QuestionLine(ExamQuizActivity.this.currentQuestion.id,
                                (firebaseUser != null ? firebaseUser.getUid() : null),
                                question, getString(R.string.language_code), wrongQuestion,
                                wrongAnswer, wrongImage, true);

                        // nothing checked and no description: ask the user for details
                        if (!line.wrongQuestion && !line.wrongAnswer && !line.wrongImage && line.comment.isEmpty())
                        {
                            // The warning dialog cannot be cancelled. Its OK button is handled by
                            // ExamReportWarningListener, and no report is sent.
                            new AlertDialog.Builder(ExamQuizActivity.this, R.style.AlertDialog)
                                    .setCancelable(false)
                                    .setIcon(R.drawable.ic_warning)
                                    .setTitle(R.string.report_problem)
                                    .setMessage(R.string.enter_info_about_problem)
                                    .setPositiveButton(getString(R.string.ok),
                                            new ExamReportWarningListener(ExamQuizActivity.this))
                                    .show();
                        }
                        else
                            new ExamReportSendTask(ExamQuizActivity.this, ExamQuizActivity.this, line).execute();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new ExamCountdownResumeListener(this))
                .show();
    }

    /**
     * Shows a dialog that cannot be cancelled, with the given text. clickListener handles OK. When
     * enableInput is true, a name field is added to the dialog.
     */
    public final void showEndOfExamDialog(String text, DialogInterface.OnClickListener clickListener, boolean enableInput)
    {
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        inputParams.gravity = Gravity.CENTER;
        inputParams.leftMargin = 10;
        inputParams.rightMargin = 10;
        // nameInput is recreated on every call and kept in a field, so code outside this method
        // can read the entered name. It is attached to the dialog only when enableInput is true.
        this.nameInput = new EditText(this);
        this.nameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(25) });
        this.nameInput.setMaxLines(1);
        this.nameInput.setHint(R.string.name_and_surname);
        this.nameInput.setLayoutParams(inputParams);

        // Centred text alignment exists only from API 17 onwards, so older devices keep the
        // default alignment.
        if (Build.VERSION.SDK_INT >= 17)
            this.nameInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog)
                .setCancelable(false)
                .setIcon(R.drawable.ic_school_black)
                .setTitle(getString(R.string.end_of_exam))
                .setMessage(text)
                .setPositiveButton(R.string.ok, clickListener);

        if (enableInput)
            builder.setView(nameInput);

        builder.show();
    }

    /**
     * Starts a countdown of durationMs that ticks once a second. stopPlayback runs first so only
     * one timer and one player exist. The ticking sound then starts.
     */
    public void startCountdown(int durationMs)
    {
        stopPlayback();

        // tikanie odpočítavania
        playSound("countdown.mp3");

        this.countdownTimer = new CountDownTimer(durationMs, 1000)
        {
            @Override
            public void onFinish()
            {
                // When time runs out, the display shows 0 and checkAnswer(null) scores the
                // question as a timeout.
                ExamQuizActivity.this.countdownText.setText(String.valueOf(0));
                ExamQuizActivity.this.countdownProgress.setProgress(0);

                stopPlayback();

                checkAnswer(null);
            }

            @Override
            public void onTick(long millisUntilFinished)
            {
                // observe the remaining time left
                ExamQuizActivity.this.remainingSeconds = (int) millisUntilFinished / 1000;

                // remainingSeconds is a truncated count: 19500 ms left gives 19. It drives both
                // the number and the ring, whose maximum is 30.
                ExamQuizActivity.this.countdownText.setText(String.valueOf(ExamQuizActivity.this.remainingSeconds));
                ExamQuizActivity.this.countdownProgress.setProgress(ExamQuizActivity.this.remainingSeconds);
                // The secondary progress stays at 30 as a full ring. The drawable is red below 10
                // seconds, yellow from 10 to 19 and green from 20 upwards, so 19 seconds left
                // shows yellow.
                ExamQuizActivity.this.countdownProgress.setSecondaryProgress(30);

                // change color of progressbar as countdown ends closer
                if (ExamQuizActivity.this.remainingSeconds < 10)
                    ExamQuizActivity.this.countdownProgress.setProgressDrawable(ExamQuizActivity.this.progressDrawableRed);
                else if (ExamQuizActivity.this.remainingSeconds < 20)
                    ExamQuizActivity.this.countdownProgress.setProgressDrawable(ExamQuizActivity.this.progressDrawableYellow);
                else
                    ExamQuizActivity.this.countdownProgress.setProgressDrawable(ExamQuizActivity.this.progressDrawableGreen);
            }
        }.start();
    }

    /**
     * Shows a question. It replaces the previous answer block, fills answer views in shuffled
     * order, and sets up a tappable image when the question has one. It then advances
     * questionIndex and the counter, and starts the 30-second countdown.
     */
    public final void showQuestion(final QuizItem question)
    {
        this.currentQuestion = question;

        // remove the answer layout of the previous question
        if (this.contentLayout.getChildCount() > 3)
            this.contentLayout.removeViewAt(3);

        // Layouts exist only for 2, 3 or 4 options. For any other count, answerLayout stays null.
        View answerLayout = null;

        // note holds the name of a drawable resource. A null or empty note selects the layouts
        // without an image.
        boolean hasImage = !(question.note == null || question.note.isEmpty());
        if (hasImage)
        {
            int count = question.options.size();

            if (count == 2)
                answerLayout = LayoutInflater.from(this).inflate(R.layout.two_answer_image, null);
            else if (count == 3)
                answerLayout = LayoutInflater.from(this).inflate(R.layout.three_answer_image, null);
            else if (count == 4)
                answerLayout = LayoutInflater.from(this).inflate(R.layout.four_answer_image, null);
        }
        else
        {
            int count = question.options.size();

            if (count == 2)
                answerLayout = LayoutInflater.from(this).inflate(R.layout.two_answer, null);
            else if (count == 3)
                answerLayout = LayoutInflater.from(this).inflate(R.layout.three_answer, null);
            else if (count == 4)
                answerLayout = LayoutInflater.from(this).inflate(R.layout.four_answer, null);
        }

        this.contentLayout.addView(answerLayout);

        TextView textViewQuestion = this.findViewById(R.id.textViewQuestion);
        textViewQuestion.setText(question.questionText);

        this.answerViews = new ArrayList<>();

        // The options are shuffled in a copy, so the order in question.options is left unchanged.
        ArrayList<String> answers = new ArrayList<>(question.options);

        this.correctIndex = AppUtils.shuffleOptions(answers);

        int idx = 0;
        Resources resources = this.getResources();
        for (String answer : answers)
        {
            // idx is advanced before the empty check, so the view id textViewAnswerN follows the
            // position in the list even when entries are skipped.
            idx++;

            if (answer.isEmpty())
                continue;

            String resourceName = "textViewAnswer" + String.valueOf(idx);
            // Answer views are looked up by name, so the inflated layout must define
            // textViewAnswer1 up to the number of options.
            int resourceId = resources.getIdentifier(resourceName, "id", this.getPackageName());
            TextView textViewAnswer = this.findViewById(resourceId);
            textViewAnswer.setText(answer);
            this.answerViews.add(textViewAnswer);
        }
        // questionImage is cleared here, so the zoom dialog never shows a previous question's
        // image.
        this.questionImage = null;

        ImageView iv = null;
        if (!(question.note == null || question.note.isEmpty()))
        {
            String noteName = question.note;
            iv = this.findViewById(R.id.imageViewQuestion);
            try
            {
                // The drawable is looked up by the note name. If that lookup fails, the catch
                // below runs.
                this.questionImage = resources.getDrawable(resources.getIdentifier(noteName, "drawable", this.getPackageName()));
                iv.setImageDrawable(this.questionImage);
                iv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        LayoutInflater inflater = LayoutInflater.from(ExamQuizActivity.this);
                        final View view = inflater.inflate(R.layout.image_dialog_layout, null);

                        // The full-screen dialog is kept in imageDialog so checkAnswer can close
                        // it when the question is answered or times out.
                        ExamQuizActivity.this.imageDialog = new Dialog(ExamQuizActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                        ExamQuizActivity.this.imageDialog.setContentView(view);

                        ImageView imgClose = view.findViewById(R.id.imageClose);
                        if (imgClose != null)
                            imgClose.setOnClickListener(new ExamQuizDismissClickListener(ExamQuizActivity.this));

                        LinearLayout contentLayout = view.findViewById(R.id.imageLayout);
                        ZoomImageView zoomImageView = new ZoomImageView(ExamQuizActivity.this);

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        lp.setMargins(10, 10, 10, 10);
                        zoomImageView.setLayoutParams(lp);
                        contentLayout.addView(zoomImageView);

                        if (ExamQuizActivity.this.questionImage != null)
                            zoomImageView.setImageDrawable(ExamQuizActivity.this.questionImage);

                        ExamQuizActivity.this.imageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        ExamQuizActivity.this.imageDialog.show();
                    }
                });
            }
            catch (Exception e)
            {
                // A failed image is logged and reported in a dialog. The question and its
                // countdown still go ahead.
                Log.d(this.getClass().toString(), "Error while loading image: " + question.note);
                new AlertDialog.Builder(ExamQuizActivity.this, R.style.AlertDialog)
                        .setTitle("Error while loading image")
                        .setMessage("Error while loading image: " + question.note).show();
            }
        }

        // The counter shows the 1-based position, for example "3/100".
        this.questionIndex++;
        this.questionCounter.setText(this.questionIndex + "/" + this.questions.size());

        // 30000 ms matches the progress maximum of 30 set in onCreate.
        int timeLimit = 30000;
        startCountdown(timeLimit);
    }

    /**
     * Asks before leaving the exam. Choosing No only closes the dialog, and the countdown keeps
     * running meanwhile.
     */
    @Override
    public void onBackPressed()
    {
        Resources res = getResources();

        new AlertDialog.Builder(this, R.style.AlertDialog)
                .setTitle(res.getString(R.string.quit_exam))
                .setMessage(res.getString(R.string.sure_want_exit_from_exam))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The open player, timer and any posted next step are released before
                        // leaving; the exam is then finished and the user is sent back to
                        // ExamActivity.
                        stopPlayback();
                        ExamQuizActivity.this.uiHandler.removeCallbacksAndMessages(null);

                        Intent intent = new Intent(ExamQuizActivity.this, ExamActivity.class);
                        startActivity(intent);
                        ExamQuizActivity.this.finish();
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .setIcon(R.drawable.ic_warning)
                .show();
    }

    /**
     * Forwards a clicked view to checkAnswer as the chosen answer.
     */
    public void onClick(View v)
    {
        checkAnswer(v);
    }

    /**
     * Sets up the screen and the question list. It reads the exam level, adds the countdown ring,
     * the progress strip and the counter to layout_main, filters and picks the questions, loads
     * the timer setting and shows the first question.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayOptions(1, 1);

        this.wrongQuestionIds = new ArrayList<>();

        setContentView(R.layout.activity_quiz);

        Intent intent = getIntent();
        // The exam level comes from the "ExamLevel" extra and defaults to 1.
        this.examLevel = intent.getIntExtra("ExamLevel", 1);

        this.uiHandler = new Handler();
        this.questionIndex = 0;
        this.answerLocked = false;

        this.contentLayout = this.findViewById(R.id.layout_main);

        // prepare buttons
        LinearLayout layoutReports = this.findViewById(R.id.layout_reports);
        layoutReports.setOnClickListener(new ExamReportClickListener(this));

        LayoutInflater inflater = LayoutInflater.from(this);
        int itemId = R.layout.round_progress_bar;

        View progressBarView = inflater.inflate(itemId, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120);
        progressBarView.setLayoutParams(layoutParams);

        // set progressbar
        this.contentLayout.addView(progressBarView);

        Resources resources = this.getResources();
        this.progressDrawableGreen = resources.getDrawable(R.drawable.progress_circle_green);
        this.progressDrawableYellow = resources.getDrawable(R.drawable.progress_circle_yellow);
        this.progressDrawableRed = resources.getDrawable(R.drawable.progress_circle_red);

        this.countdownProgress = this.findViewById(R.id.circularProgressbar);
        // The ring holds whole seconds of the 30-second limit, from 30 down to 0.
        this.countdownProgress.setProgress(30);
        this.countdownProgress.setSecondaryProgress(30);
        this.countdownProgress.setMax(30);
        this.countdownProgress.setProgressDrawable(this.progressDrawableGreen);

        this.countdownText = this.findViewById(R.id.tvCountDown);

        // prepare questions
        ArrayList<QuizItem> questions = (ArrayList<QuizItem>) QuestionLoader.loadQuestions(this, getString(R.string.language_code), false);

        int level = this.examLevel;
        ArrayList<QuizItem> temp = new ArrayList<>(questions);

        // A question is kept when its level is no higher than examLevel, it is not level 1 or
        // below in exams above level 1, and its chapter is at most 2. Example: examLevel 3 keeps
        // questions of level 2 and 3 in chapters up to 2.
        for (int i = 0; i < temp.size();)
        {
            QuizItem e = temp.get(i);

            if (e.level > level ||
                    (level > 1 && e.level <= 1) ||
                    e.chapter > 2)
            {
                temp.remove(i);
                continue;
            }

            // i only advances when a question is kept, because removing one shifts the next
            // question into the same index.
            i++;
        }

        // prepare final list of questions for the exam
        this.questions = StatisticsStore.pickRandom(temp, 100);

        // answerResults and the progress strip are sized to the picked list, not to the filtered
        // pool.
        this.answerResults = new int[this.questions.size()];

        // exam progress bar
        this.questionProgressView = new ScoreScrollView(this, this.questions.size());
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 72);
        this.questionProgressView.setLayoutParams(progressParams);

        this.contentLayout.addView(this.questionProgressView);

        this.questionCounter = new TextView(this);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tvParams.gravity = Gravity.CENTER;
        this.questionCounter.setLayoutParams(tvParams);

        this.contentLayout.addView(this.questionCounter);

        // This writes to the static delay, so the setting affects every instance.
        questionTimeMs = AppUtils.getQuestionTimer(this) * 1000;

        // If the list is empty, no question is shown and no countdown starts.
        if (this.questions.size() > 0)
            showQuestion(this.questions.get(0));
    }

    /**
     * The menu shows the action the user can take next: the mute item while sound is on, and the
     * unmute item while it is off.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (AppUtils.isVolumeOn(this))
            getMenuInflater().inflate(R.menu.menu_volume_off, menu);
        else
            getMenuInflater().inflate(R.menu.menu_volume_on, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi)
    {
        switch (mi.getItemId())
        {
            case R.id.action_volume_on:
            case R.id.action_volume_off:
            {
                // The toggle flips the "VolOn" preference, applies the new volume to any sound
                // already playing, and swaps the icon to the next available action.
                boolean newVol = !AppUtils.isVolumeOn(this);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("VolOn", newVol);
                editor.apply();

                applySoundVolume(newVol);

                // change icon
                int resId = newVol ? R.drawable.ic_volume_off : R.drawable.ic_volume_on;
                mi.setIcon(resId);

                break;
            }
            case R.id.action_exit:
            {
                // Exit only opens the home screen. The activity is not finished, so onStop clears
                // isInForeground.
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                break;
            }
        }

        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(mi);
    }

    @Override
    public void onRestart()
    {
        super.onRestart();

        this.isInForeground = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        this.isInForeground = true;
    }

    /**
     * After onStop, finishExam defers its dialog until the screen is in the foreground again.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        this.isInForeground = false;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Nothing of a destroyed exam may go on: no countdown, sound or pending next step.
        stopPlayback();
        if (this.uiHandler != null)
            this.uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The sound is muted whenever the window loses focus, for example when the screen turns off or
     * a dialog opens. When focus returns, the sound goes back to the saved setting.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus == true)
        {
            boolean vol = AppUtils.isVolumeOn(ExamQuizActivity.this);
            applySoundVolume(vol);
        }
        else
        {
            // screen off, lock or dialog prompt
            applySoundVolume(false);
        }
    }
}
