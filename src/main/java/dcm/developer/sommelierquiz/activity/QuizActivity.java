/*
 * Runs one timed multiple-choice round. onCreate loads the question deck, narrows a shared static
 * pool by the chosen chapters and level, drops questions already asked, then draws up to ten and
 * shows the first. showQuestion draws each question and starts a 30-second countdown; a click or
 * the countdown's end reaches onAnswerSelected, which scores the answer, updates the daily and
 * chapter counters and the points, and after questionTimeLimit milliseconds shows a level-up
 * dialog, the next question or the results. answerLocked, questionIndex and the single mediaPlayer
 * are shared across these steps, and timer and sound are stopped before any new sound starts.
 * Results and the final save are handed to background tasks, and showResults defers its work while
 * the activity is not in the foreground.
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
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import com.google.firebase.auth.FirebaseUser;

import dcm.developer.sommelierquiz.R;

import app.quiz.ui.LevelUpDialogListener;
import app.quiz.ui.QuizDialogClickListener;
import app.quiz.ui.QuizDismissClickListener;
import app.quiz.ui.ShowResultsRunnable;
import app.quiz.ui.QuizFinishTask;
import app.quiz.core.ui.QuizResultsTask;
import app.quiz.ui.QuizClickListener;
import app.quiz.ui.QuizSaveTask;
import app.quiz.ui.QuizTimerListener;
import app.cellar.data.QuestionLine;
import app.cellar.data.QuestionLoader;
import app.cellar.data.QuizItem;
import app.cellar.data.StatisticsStore;
import app.cloud.CloudRecordStore;
import app.cloud.Friend;
import app.statistics.CounterStore;
import app.statistics.DailyCounter;
import app.statistics.DayCount;
import app.statistics.PointsStore;
import app.statistics.SimpleDate;
import app.statistics.VisitTracker;
import app.views.score.ScoreBarView;
import app.zoom.ZoomImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class QuizActivity extends AppCompatActivity {
    /**
     * Static, so the value set from settings in onCreate is shared by every instance. It is the
     * pause in milliseconds between answering and moving on, and also the retry delay of
     * showResults while in background; a setting of 3 gives 3000.
     */
    public static int questionTimeLimit = 2000;
    public Drawable greenProgressDrawable;
    public Drawable yellowProgressDrawable;
    public Drawable redProgressDrawable;
    /**
     * While true, further clicks and the countdown's end are ignored; onAnswerSelected sets it and
     * only its delayed step clears it.
     */
    public boolean answerLocked;
    public CounterStore statsHelper;
    public PointsStore levelStore;
    public boolean[] chapterFilter;
    /**
     * Position of the correct option among the current question's shuffled options; it is compared
     * with the clicked view's position in answerViews.
     */
    public int correctAnswerIndex;
    public QuizItem currentQuestion;
    public ArrayList<String> reviewSections;
    public VisitTracker visitTracker;
    public Drawable questionImageDrawable;
    public Dialog imageDialog;
    public ProgressDialog loadingDialog;
    public FirebaseUser currentUser;
    public SimpleDate todayDate;
    public boolean loggedIn;
    public boolean resultsShown;
    public Friend userRecord;
    public CloudRecordStore cloudStore;
    public String resultMessage;
    public boolean atFirstLevel;
    public boolean limitReached;
    /**
     * Set once the results message is built, so later calls of showResults do nothing.
     */
    public boolean quizFinished = false;
    //At the beginning the activity is in foreground
    public boolean inForeground = true;
    public int secondsLeft;
    public MediaPlayer mediaPlayer;
    public ArrayList<TextView> answerViews;
    /**
     * Counts questions shown, not answered: showQuestion increments it after drawing, so while
     * question k (0-based) is on screen it equals k + 1, which is also the index of the next
     * question to show.
     */
    public int questionIndex;
    public Handler handler;
    public ArrayList<QuizItem> questions;
    public int correctCount;
    public LinearLayout mainLayout;
    public ScoreBarView progressView;
    /**
     * One slot per question: 1 for correct, -1 for wrong or timed out, 0 for not yet answered; the
     * array is handed to the score bar.
     */
    public int[] answerResults;
    public ProgressBar circularProgressBar;
    public TextView countDownText;
    public CountDownTimer countDownTimer = null;
    /**
     * startLevel is the level chosen for this quiz, used for filtering and for the points per
     * answer; currentLevel is the player's level from levelStore, raised by
     * showLevelExceededDialog.
     */
    public int startLevel = 1;
    public int currentLevel = 1;

    /**
     * Compares the level PointsStore reports now with the last one seen. When it went up, the
     * method records the new level, silences the countdown and shows a non-cancelable dialog whose
     * icon is the drawable named medal_level_ plus the level, and it hands finished to the OK
     * listener. Exceptions while building the dialog are ignored, and true is returned once the
     * level changed, so the caller shows neither the next question nor the results itself.
     * Example: levelFor(-1) giving 3 while currentLevel is 2 sets currentLevel to 3 and returns
     * true.
     */
    public static boolean showLevelExceededDialog(final QuizActivity activity, final boolean finished) {
        int newLevel = activity.levelStore.levelFor(-1);
        if (newLevel > activity.currentLevel) {
            activity.atFirstLevel = false;
            activity.currentLevel = newLevel;
            activity.stopTimerAndSound();
            Resources resources = activity.getResources();
            String message =
                    resources.getString(R.string.congratulations_exceeded_level);
            try {
                new AlertDialog.Builder(activity, R.style.AlertDialog)
                        .setTitle(resources.getString(R.string.level_exceeded))
                        .setIcon(resources.getDrawable(resources.getIdentifier("medal_level_" + newLevel,
                                "drawable", activity.getPackageName()))).setMessage(message)
                        .setPositiveButton(activity.getString(R.string.ok), new LevelUpDialogListener(activity, finished))
                        .setCancelable(false).show();
            } catch (Exception ignored) {
            }
            return true;
        }
        return false;
    }

    /**
     * Builds the summary text once and starts QuizResultsTask behind a spinner. A finishing
     * activity is skipped. A stopped activity posts a ShowResultsRunnable after questionTimeLimit
     * milliseconds instead of doing the work now.
     */
    public static void showResults(final QuizActivity activity) {
        if (!activity.quizFinished) {
            if (!activity.isFinishing()) {
                if (!activity.inForeground) {
                    activity.handler.postDelayed(new ShowResultsRunnable(activity), questionTimeLimit);
                } else {
                    activity.quizFinished = true;
                    int questionCount = activity.questions.size();
                    // With 7 of 10 correct the text is the congratulations string, then " 7/10 ",
                    // the plural questions string and ".\n". With none correct the
                    // answered_correctly string opens it instead, and a single question takes the
                    // singular word.
                    activity.resultMessage = activity.getString(activity.correctCount > 0 ?
                            R.string.congratulations : R.string.answered_correctly)
                            + " " + activity.correctCount + "/"
                            + questionCount + " "
                            + activity.getString(questionCount > 1 ? R.string.questions : R.string.question) + ".\n";
                    // Each section to review goes on its own bullet line, after a heading that is
                    // singular for exactly one section.
                    if (activity.reviewSections.size() > 0) {
                        activity.resultMessage += activity.getString(R.string.should_review)
                                + " " + activity.getString(activity.reviewSections.size() == 1 ?
                                R.string.the_section : R.string.the_sections) + ":\n";
                        for (String section : activity.reviewSections) {
                            activity.resultMessage += "\u2022 " + section + "\n";
                        }
                    }
                    activity.cloudStore = new CloudRecordStore(activity);
                    activity.resultsShown = false;
                    // The spinner replaces the ProgressDialog made in onCreate and cannot be
                    // cancelled by the user while the results task runs.
                    activity.loadingDialog = new ProgressDialog(activity);
                    activity.loadingDialog.setTitle(R.string.loading);
                    activity.loadingDialog.setMessage(activity.getString(R.string.waiting));
                    activity.loadingDialog.setIndeterminate(true);
                    activity.loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    activity.loadingDialog.setCancelable(false);
                    activity.loadingDialog.show();
                    new QuizResultsTask(activity).execute();
                }
            }
        }
    }

    /**
     * Stopping the countdown first keeps it from firing onAnswerSelected while QuizFinishTask
     * runs. launchHome is passed through unchanged; the back-button dialog passes false.
     */
    public static void finishQuiz(final QuizActivity activity, boolean launchHome) {
        activity.stopTimerAndSound();
        activity.cloudStore = new CloudRecordStore(activity);
        new QuizFinishTask(activity, launchHome).execute();
    }

    /**
     * Cancels the countdown and releases the player. Setting the field to null makes later calls
     * and applyVolume skip it, so repeated calls do no harm. The timer reference is kept.
     */
    public final void stopTimerAndSound() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mediaPlayer != null) {
            // MediaPlayer.stop throws in some states, such as idle or error, so it is only called
            // while playing; release runs in every case.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Scores the current question. A null view means the countdown ran out: pressedButton stays
     * -1, so the answer takes the wrong branch as long as correctAnswerIndex names a real option.
     */
    public final void onAnswerSelected(View view) {
        if (!answerLocked) {
            stopTimerAndSound();
            answerLocked = true;
            // A full-screen image dialog left open would cover the highlighted answers, so it is
            // closed first.
            if (imageDialog != null && imageDialog.isShowing()) {
                imageDialog.dismiss();
            }
            int pressedButton = -1;
            if (view != null) {
                pressedButton = answerViews.indexOf(view);
            }
            if (correctAnswerIndex == pressedButton) {
                view.setBackground(getResources().getDrawable(R.drawable.rect_shape_style_true));
                // Updates today's entry of the global counter. If the last entry is dated today,
                // both its correct count and its total rise by one; otherwise a new entry for 1
                // correct of 1 is appended.
                DailyCounter counter = statsHelper.globalCounter;
                DayCount lastElement = null;
                SimpleDate today = SimpleDate.today();
                int totalSize = counter.entries.size();
                if (totalSize > 0) {
                    lastElement = counter.entries.get(totalSize - 1);
                }
                if (lastElement != null && today.equals(lastElement.date)) {
                    ++lastElement.count;
                    ++lastElement.total;
                } else {
                    counter.entries.add(new DayCount(1, 1));
                }
                // The question is recorded as 1 correct of 1 in chaptersCounter; the counters are
                // saved after the points.
                statsHelper.chaptersCounter.add(currentQuestion, 1, 1);
                // startLevel is 1-based and must lie within levels. A level of 0 from the
                // intent would index -1.
                levelStore.points += PointsStore.levels[startLevel - 1];
                // Points come from the level chosen for this quiz, not the player's level: with
                // startLevel 2, each correct answer adds levels[1]. They are saved at once.
                levelStore.savePoints();
                // The shared StartActivity record, when present, gets the new total so it reflects
                // this answer.
                if (StartActivity.quizData != null && StartActivity.quizData.post != null) {
                    StartActivity.quizData.post.score = levelStore.loadTotal();
                }
                statsHelper.save();
                ++correctCount;
                // questionIndex was already incremented when the question was shown, so question k
                // lands in slot questionIndex - 1 = k. The first question answered has
                // questionIndex 1 and writes slot 0. The else branch writes the last slot when no
                // question has been shown.
                if (questionIndex > 0) {
                    answerResults[questionIndex - 1] = 1;
                } else {
                    answerResults[answerResults.length - 1] = 1;
                }
                playSound("true.mp3");
            } else {
                if (view != null) {
                    view.setBackground(getResources().getDrawable(R.drawable.rect_shape_style_wrong));
                }
                // The correct option is highlighted too, so after a wrong answer or a timeout the
                // user sees which one was right.
                answerViews.get(correctAnswerIndex).setBackground(getResources().getDrawable(R.drawable.rect_shape_style_true));
                // Same daily bookkeeping as a correct answer, but only the total rises; a new day
                // starts at 0 correct of 1.
                DailyCounter counter = statsHelper.globalCounter;
                DayCount lastElement = null;
                SimpleDate today = SimpleDate.today();
                int totalSize = counter.entries.size();
                if (totalSize > 0) {
                    lastElement = counter.entries.get(totalSize - 1);
                }
                if (lastElement != null && today.equals(lastElement.date)) {
                    ++lastElement.total;
                } else {
                    counter.entries.add(new DayCount(0, 1));
                }
                statsHelper.chaptersCounter.add(currentQuestion, 0, 1);
                statsHelper.save();

                // The question id is stored through AppUtils so it can be offered for review
                // later.
                AppUtils.addReviewQuestion(this, currentQuestion.id);
                // Each non-empty title is collected once for the review list in the
                // results.
                if (!currentQuestion.title.isEmpty() && !reviewSections.contains(currentQuestion.title)) {
                    reviewSections.add(currentQuestion.title);
                }
                // Same slot rule as for a correct answer, marking the question with -1.
                if (questionIndex > 0) {
                    answerResults[questionIndex - 1] = -1;
                } else {
                    answerResults[answerResults.length - 1] = -1;
                }
                playSound("wrong.mp3");
            }
            // The score bar reads the shared results array; current is clamped at 0 before
            // redrawing.
            progressView.results = answerResults;
            progressView.current = Math.max(questionIndex, 0);
            progressView.invalidate();
            // Evaluated now, before the delay. After the last question questionIndex equals
            // questions.size(), for example 10 of 10, so the delayed step shows results instead of
            // reading past the list.
            final boolean finished = questionIndex >= questions.size();
            // After questionTimeLimit milliseconds, a due level-up dialog takes the place of the
            // next step, and finished tells its listener which step it interrupted; otherwise
            // results or the next question follow. answerLocked is released only here, so clicks
            // during the pause are ignored, and onDestroy removes this step if it is still
            // pending.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (finished) {
                        if (!showLevelExceededDialog(QuizActivity.this, true)) {
                            showResults(QuizActivity.this);
                        }
                    } else {
                        if (!showLevelExceededDialog(QuizActivity.this, false)) {
                            showQuestion(questions.get(questionIndex));
                        }
                    }
                    answerLocked = false;
                }
            }, questionTimeLimit);
        }
    }

    /**
     * Puts a new player for the asset file into mediaPlayer. Every caller first runs
     * stopTimerAndSound, which releases the previous player. Volume comes from the saved setting
     * before start, so muted playback still runs silently. Any error, such as a missing asset, is
     * swallowed and the quiz goes on without sound.
     */
    public final void playSound(String filePath) {
        try {
            boolean volumeOn = AppUtils.isVolumeOn(this);
            mediaPlayer = new MediaPlayer();
            AssetFileDescriptor descriptor = getAssets().openFd(filePath);
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // setDataSource has already read the descriptor's file, offset and length, so it is
            // closed right away.
            descriptor.close();
            applyVolume(volumeOn);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception ignored) {
        }
    }

    /**
     * Mutes by setting volume 0 instead of stopping, so the sound keeps its position; does nothing
     * when no player exists.
     */
    public final void applyVolume(boolean state) {
        if (mediaPlayer != null) {
            float volume = state ? 1f : 0f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Builds a report form in code: two checkboxes, a third for a wrong image only when note names
     * an image, and a single-line text box limited to 500 characters. The countdown and sound stop
     * while the form is open. The form cannot be dismissed by tapping outside; cancel goes to
     * QuizTimerListener.
     */
    public final void showReportDialog() {
        stopTimerAndSound();
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are plain pixel values, as LayoutParams take them.
        params.setMargins(10, 40, 10, 0);
        layout.setLayoutParams(params);
        LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        subParams.setMargins(10, 10, 10, 10);
        final CheckBox wrongQuestion = new CheckBox(this), wrongAnswer = new CheckBox(this),
                wrongImage = new CheckBox(this);
        wrongQuestion.setText(R.string.wrong_question);
        wrongAnswer.setText(R.string.wrong_answer);
        wrongQuestion.setLayoutParams(params);
        wrongAnswer.setLayoutParams(subParams);
        layout.addView(wrongQuestion);
        layout.addView(wrongAnswer);
        if (currentQuestion.note != null && !currentQuestion.note.isEmpty()) {
            wrongImage.setText(R.string.wrong_image);
            wrongImage.setLayoutParams(subParams);
            layout.addView(wrongImage);
        }
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 10);
        final EditText problemInput = new EditText(this);
        problemInput.setHint(R.string.describe_the_problem);
        problemInput.setMaxLines(1);
        problemInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        problemInput.setLayoutParams(params);
        layout.addView(problemInput);
        cloudStore = new CloudRecordStore(this);
        new AlertDialog.Builder(this, R.style.AlertDialog)
                .setCancelable(false)
                .setIcon(R.drawable.ic_comment)
                .setTitle(R.string.report_problem)
                .setView(layout)
                .setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        boolean wrQuestion = wrongQuestion.isChecked();
                        boolean wrAnswer = wrongAnswer.isChecked();
                        // When the image box was never added, it stays unchecked, so wrImage is
                        // false for questions without an image.
                        boolean wrImage = wrongImage.isChecked();
                        String problemDescription = problemInput.getText().toString();
                        QuestionLine line;
                        // The signed-in user is read at send time; without one, the report carries
                        // a null user id.
                        currentUser = FirebaseAuth.getInstance().getCurrentUser();
                        line = new QuestionLine(currentQuestion.id, currentUser == null ? null : currentUser.getUid(),
                                problemDescription, getString(R.string.language_code), wrQuestion, wrAnswer, wrImage, true);
                        // The check reads the QuestionLine fields. With no flag set and empty
                        // comment, a prompt appears and nothing is saved.
                        if (!line.wrongQuestion && !line.wrongAnswer && !line.wrongImage && line.comment.isEmpty()) {
                            new AlertDialog.Builder(QuizActivity.this, R.style.AlertDialog).setCancelable(false)
                                    .setIcon(R.drawable.ic_warning)
                                    .setTitle(R.string.report_problem)
                                    .setMessage(R.string.enter_info_about_problem)
                                    .setPositiveButton(getString(R.string.ok), new QuizDialogClickListener(QuizActivity.this))
                                    .show();
                        } else {
                            // A report with at least one flag or any text is handed to
                            // QuizSaveTask.
                            new QuizSaveTask(QuizActivity.this, QuizActivity.this, line).execute();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new QuizTimerListener(this))
                .show();
    }

    /**
     * Restarts the per-question countdown: stops any previous timer and sound, plays the countdown
     * sound and ticks once per second. The progress maximum of 30 set in onCreate matches the
     * 30000 ms passed by showQuestion, one unit per second.
     */
    public void startCountDown(int totalTimeMillis) {
        stopTimerAndSound();
        playSound("countdown.mp3");
        countDownTimer = new CountDownTimer(totalTimeMillis, 1000) {
            public void onTick(long millis) {
                // The cast applies to millis before the division, and integer division drops the
                // fraction, so 29400 ms left shows 29.
                secondsLeft = (int) millis / 1000;
                countDownText.setText(String.valueOf(secondsLeft));
                circularProgressBar.setProgress(secondsLeft);
                // Secondary progress stays at 30, the full ring, behind the shrinking primary
                // progress.
                circularProgressBar.setSecondaryProgress(30);
                // Color by seconds left: below 10 is red, 10 to 19 is yellow, 20 and up is green;
                // 15 gives yellow.
                if (secondsLeft < 10) {
                    circularProgressBar.setProgressDrawable(redProgressDrawable);
                } else if (secondsLeft < 20) {
                    circularProgressBar.setProgressDrawable(yellowProgressDrawable);
                } else {
                    circularProgressBar.setProgressDrawable(greenProgressDrawable);
                }
            }

            // When time runs out, the bar shows 0 and onAnswerSelected(null) scores the question
            // as unanswered and schedules the next step.
            public void onFinish() {
                countDownText.setText(String.valueOf(0));
                circularProgressBar.setProgress(0);
                stopTimerAndSound();
                onAnswerSelected(null);
            }

        };
        countDownTimer.start();
    }

    /**
     * Draws a question. The previous question layout is replaced by one picked from the option
     * count and from whether note names an image. The options are shuffled into the answer views,
     * and the countdown restarts. questionIndex is incremented only at the end, after the question
     * is on screen.
     */
    public final void showQuestion(QuizItem question) {
        currentQuestion = question;
        // onCreate adds the round timer and the score bar before any question, so this method
        // treats index 2 as the previous question's layout.
        if (mainLayout.getChildCount() > 2) {
            mainLayout.removeViewAt(2);
        }
        View layout = null;
        int optionsCount;
        if (currentQuestion.note != null && !currentQuestion.note.isEmpty()) {
            // Only 2, 3 or 4 options have a layout here; any other count leaves layout null.
            switch (question.options.size()) {
                case 2:
                    layout = LayoutInflater.from(this).inflate(R.layout.two_answer_image, null);
                    break;
                case 3:
                    layout = LayoutInflater.from(this).inflate(R.layout.three_answer_image, null);
                    break;
                case 4:
                    layout = LayoutInflater.from(this).inflate(R.layout.four_answer_image, null);
                    break;
            }
        } else {
            switch (question.options.size()) {
                case 2:
                    layout = LayoutInflater.from(this).inflate(R.layout.two_answer, null);
                    break;
                case 3:
                    layout = LayoutInflater.from(this).inflate(R.layout.three_answer, null);
                    break;
                case 4:
                    layout = LayoutInflater.from(this).inflate(R.layout.four_answer, null);
                    break;
            }
        }

        mainLayout.addView(layout);

        // The old layout was removed, so these ids resolve to views of the newly added layout.
        TextView questionTextView = findViewById(R.id.textViewQuestion);
        questionTextView.setText(question.questionText);
        answerViews = new ArrayList<>();

        // shuffleOptions gets a copy, so question.options stays as it is. correctAnswerIndex refers to this
        // copy.
        ArrayList<String> options = new ArrayList<>(question.options);

        correctAnswerIndex = AppUtils.shuffleOptions(options);

        optionsCount = options.size();
        Resources resources = getResources();
        // i is raised before the id is built, so option 0 fills textViewAnswer1 and option 3 fills
        // textViewAnswer4. Empty options get no text and no entry in answerViews.
        for (int i = 0; i < optionsCount; ) {
            String option = options.get(i);
            ++i;
            if (!option.isEmpty()) {
                TextView answerTextView = findViewById(resources.getIdentifier(
                        "textViewAnswer" + String.valueOf(i), "id", getPackageName()));
                answerTextView.setText(option);
                answerViews.add(answerTextView);
            }
        }
        // Cleared first so the zoom dialog cannot show the previous question's image.
        questionImageDrawable = null;
        // note names a drawable resource looked up by name. getIdentifier returns 0 when no such
        // resource exists, and getDrawable(0) then throws into the catch below.
        if (question.note != null && !question.note.isEmpty()) {
            final ImageView questionImageView = findViewById(R.id.imageViewQuestion);
            try {
                questionImageView.setImageDrawable(questionImageDrawable = resources.getDrawable(
                        resources.getIdentifier(question.note, "drawable", getPackageName())));
                // Tapping the image opens it full screen in a new dialog with a zoomable view. The
                // dialog is kept in imageDialog so onAnswerSelected can close it.
                questionImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View imageView) {
                        LayoutInflater inflater = LayoutInflater.from(QuizActivity.this);
                        View imageContainerView = inflater.inflate(R.layout.image_dialog_layout, null);
                        imageDialog = new Dialog(QuizActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                        imageDialog.setContentView(imageContainerView);
                        ImageView imageClose = imageContainerView.findViewById(R.id.imageClose);
                        if (imageClose != null) {
                            imageClose.setOnClickListener(new QuizDismissClickListener(QuizActivity.this));
                        }
                        LinearLayout containerLayout = imageContainerView.findViewById(R.id.imageLayout);
                        ZoomImageView zoomView = new ZoomImageView(QuizActivity.this);
                        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        lParams.setMargins(10, 10, 10, 10);
                        zoomView.setLayoutParams(lParams);
                        containerLayout.addView(zoomView);
                        if (questionImageDrawable != null) {
                            zoomView.setImageDrawable(questionImageDrawable);
                        }
                        imageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        imageDialog.show();
                    }
                });
            } catch (Exception ex) {
                // A failed image only logs and shows a plain alert; the question stays on screen
                // and the countdown still starts.
                Log.d(getClass().toString(), "Error while loading image: " + question.note);
                new AlertDialog.Builder(this, R.style.AlertDialog).setTitle("Error while loading image").setMessage("Error while loading image: " + question.note).show();
            }
        }
        ++questionIndex;
        // Thirty seconds per question, matching the progress bar maximum of 30 set in onCreate.
        startCountDown(30000);
    }

    /**
     * Back only asks for confirmation: yes ends the quiz through finishQuiz without going home, no
     * just closes the dialog. super.onBackPressed is not called, so the key alone never leaves.
     */
    @Override
    public void onBackPressed() {
        Resources resources = getResources();
        String message = resources.getString(R.string.sure_want_exit_from_quiz);
        new AlertDialog.Builder(QuizActivity.this, R.style.AlertDialog)
                .setTitle(resources.getString(R.string.quit_quiz))
                .setMessage(message)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int button) {
                        finishQuiz(QuizActivity.this, false);
                    }
                }).setNegativeButton(getString(R.string.no), null).setIcon(R.drawable.ic_warning).show();
    }


    /**
     * Any view click passed here is treated as an answer.
     */
    public void onClick(View view) {
        onAnswerSelected(view);
    }

    /**
     * Reads the chapter flags, login state and chosen level from the intent, then sets up the
     * counters, the level, the timer and the two progress views, and finally chooses the questions
     * and shows the first one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayOptions(1, 1);

        visitTracker = new VisitTracker(this);
        loadingDialog = new ProgressDialog(this);
        reviewSections = new ArrayList<>();
        Intent intent = getIntent();
        chapterFilter = intent.getBooleanArrayExtra("array_chapter");
        loggedIn = intent.getBooleanExtra("user_logged", false);
        // Defaults to level 1 when the extra is missing.
        startLevel = intent.getIntExtra("level", 1);
        setContentView(R.layout.activity_quiz);
        statsHelper = new CounterStore(this);
        levelStore = new PointsStore(this);
        // The player's level at the start; showLevelExceededDialog compares later values with it.
        currentLevel = levelStore.levelFor(-1);
        atFirstLevel = currentLevel == 1;
        //Duration showing correct/wrong answer
        questionTimeLimit = AppUtils.getQuestionTimer(this) * 1000;
        handler = new Handler();
        questionIndex = 0;
        answerLocked = false;
        mainLayout = findViewById(R.id.layout_main);
        ((LinearLayout) findViewById(R.id.layout_reports)).setOnClickListener(new QuizClickListener(this));
        View progressBar = LayoutInflater.from(this).inflate(R.layout.round_progress_bar, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 120);
        progressBar.setLayoutParams(params);
        mainLayout.addView(progressBar);
        Resources resources = getResources();

        // initialize drawable for progress bar indicator
        greenProgressDrawable = resources.getDrawable(R.drawable.progress_circle_green);
        yellowProgressDrawable = resources.getDrawable(R.drawable.progress_circle_yellow);
        redProgressDrawable = resources.getDrawable(R.drawable.progress_circle_red);

        // initialize progressBar
        circularProgressBar = findViewById(R.id.circularProgressbar);

        circularProgressBar.setProgress(30); // initially for the set second animation progress is 30
        circularProgressBar.setSecondaryProgress(30);
        circularProgressBar.setMax(30); // maximum progress for single progress bar pattern
        circularProgressBar.setProgressDrawable(greenProgressDrawable);
        // initialize count down text
        countDownText = findViewById(R.id.tvCountDown);

        // Game logic
        ArrayList<QuizItem> deck = QuestionLoader.loadQuestions(this, getString(R.string.language_code), false);
        boolean[] selectedChapters = chapterFilter;
        int selectedLevel = startLevel;
        ArrayList<Integer> punctuation = null;
        try {
            // Reads the saved list of question ids already asked. When the file is absent or
            // unreadable, punctuation stays null and the pool is built as if nothing had been
            // asked.
            FileInputStream mFileInputStream = openFileInput("statistics\\qrs.ser");
            ObjectInputStream mObjectInputStream = new ObjectInputStream(mFileInputStream);
            punctuation = (ArrayList<Integer>) mObjectInputStream.readObject();
            mObjectInputStream.close();
            mFileInputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the pool is not built yet, builds it without the questions already asked
        if (punctuation != null && StatisticsStore.questionPool == null) {
            //Create a new punctuation copy
            ArrayList<Integer> newPunctuation = new ArrayList<>(punctuation);
            StatisticsStore.questionPool = new ArrayList<>(deck);
            // Applies filters
            StatisticsStore.questionPool = StatisticsStore.filterQuestions(StatisticsStore.questionPool, selectedChapters, selectedLevel);
            int index = 0;
            // Removes the questions already asked
            while (index < StatisticsStore.questionPool.size()) {
                //Find the question among the ones already asked
                int id = newPunctuation.indexOf(StatisticsStore.questionPool.get(index).id);

                //If it was not asked, keep the element
                if (id < 0) {
                    ++index;
                } else {
                    // if it was asked, removes it from the pool and from the punctuation
                    StatisticsStore.questionPool.remove(index);
                    newPunctuation.remove(id);
                }
            }
        }

        // The pool is kept only if it has at least 10 questions and the level and chapters are unchanged
        boolean sameSelection = false;
        // The pool is reused only when it has at least 10 questions, lastChapter equals the chosen
        // level, and the chapter flags have the same length and match element by element. Example:
        // same level, same flags and 12 questions left keeps the pool without filtering it again.
        if (StatisticsStore.questionPool != null && StatisticsStore.questionPool.size() >= 10
                && StatisticsStore.lastChapter == selectedLevel && StatisticsStore.chapterFlags != null
                && selectedChapters != null && StatisticsStore.chapterFlags.length == selectedChapters.length) {
            sameSelection = true;
            for (int i = 0; i < selectedChapters.length; i++) {
                if (StatisticsStore.chapterFlags[i] != selectedChapters[i]) {
                    sameSelection = false;
                    break;
                }
            }
        }
        // A changed selection or a short pool normally rebuilds the pool from the whole deck and
        // clears the saved history. The exception is lastChapter -1 with 10 or more questions
        // left: then the current pool is only filtered again. In both cases the new selection is
        // recorded afterwards.
        if (!sameSelection) {
            // Resets the pool and the questions already asked
            if (StatisticsStore.questionPool == null || StatisticsStore.questionPool.size() < 10
                    || StatisticsStore.lastChapter != -1) {
                StatisticsStore.questionPool = new ArrayList<>(deck);
                StatisticsStore.saveStatistics(this, null);
                punctuation = null;
            }
            StatisticsStore.lastChapter = selectedLevel;
            StatisticsStore.chapterFlags = selectedChapters;
            StatisticsStore.questionPool = StatisticsStore.filterQuestions(StatisticsStore.questionPool, selectedChapters, selectedLevel);
        }
        //Take 10 random questions
        ArrayList<QuizItem> selectedQuestions = StatisticsStore.pickRandom(StatisticsStore.questionPool, 10);
        if (punctuation == null) {
            punctuation = new ArrayList<>();
        }

        //Adds the selected questions to the questions already asked
        for (QuizItem question : selectedQuestions)
            punctuation.add(question.id);

        //Save the punctuation
        StatisticsStore.saveStatistics(this, punctuation);

        questions = selectedQuestions;
        // All slots start at 0, unanswered, one per selected question.
        answerResults = new int[questions.size()];
        progressView = new ScoreBarView(this, questions.size());
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                72);
        progressView.setLayoutParams(params);
        mainLayout.addView(progressView);
        // Show the first question
        if (selectedQuestions.size() > 0) {
            showQuestion(selectedQuestions.get(0));
        } else {
            Toast.makeText(QuizActivity.this, R.string.no_questions, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu shows the toggle action: the volume-off menu while sound is on, the volume-on
        // menu while it is off.
        boolean volumeOn = AppUtils.isVolumeOn(this);
        if (volumeOn) {
            getMenuInflater().inflate(R.menu.menu_volume_off, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_volume_on, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.action_volume_on:
            case R.id.action_volume_off:
                // setOn is the opposite of isVolumeOn's result. It is saved under VolOn and applied to any
                // sound in progress.
                boolean setOn = !AppUtils.isVolumeOn(this);
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putBoolean("VolOn", setOn);
                editor.apply();
                applyVolume(setOn);
                // The icon flips to match the new state, the same rule onCreateOptionsMenu uses.
                item.setIcon(setOn ? R.drawable.ic_volume_off : R.drawable.ic_volume_on);
                break;

            case R.id.action_exit:
                // Exit goes to the home screen without finishing this activity. onStop then marks
                // it as in background and the quiz can be resumed.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
        // Every item also reaches super, including the up button enabled in onCreate.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onStop() {
        // showResults reads this flag and defers its work while it is false.
        super.onStop();
        //This activity is in background
        inForeground = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Mutes the sound while the window has no focus
        if (hasFocus) {
            // Regaining focus restores the saved volume setting. Losing focus, for example to a
            // dialog window, mutes without stopping.
            applyVolume(AppUtils.isVolumeOn(this));
        } else {
            applyVolume(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nothing of a destroyed quiz may go on: no countdown, sound or pending next step.
        stopTimerAndSound();
        // A null token removes every posted runnable, including a pending next step and a results
        // retry.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRestart() {
        // Set here and again in onResume, so showResults proceeds once the activity is visible
        // again.
        super.onRestart();
        // This activity is in foreground
        inForeground = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This activity is in foreground
        inForeground = true;
    }

}
