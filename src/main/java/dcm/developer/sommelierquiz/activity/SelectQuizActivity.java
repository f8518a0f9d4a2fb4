/*
 * Builds the quiz selection screen: a level seek bar, four chapter switches, three statistics
 * charts, and start and study buttons. The seek bar runs 0–100, is split into quarters for levels
 * 1–4, and snaps to 0, 33, 66 or 100. It is capped by startLevel, the highest level unlocked
 * according to PointsStore, and locked level icons are greyed out. The start button goes through
 * StartClickListener to startLoadTask, which shows a blocking progress dialog and runs
 * SelectQuizLoadTask. startQuiz then copies the switches into the static chapterSelection array
 * and launches QuizActivity with the chapters, login flag and level. The loading flag stops a
 * second load task from starting while one is running.
 */
package dcm.developer.sommelierquiz.activity;

import me.leolin.shortcutbadger.ShortcutBadger;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import app.views.charts.LineChartView;
import app.views.charts.PieChartView;
import app.views.charts.RadarChartView;
import app.cellar.data.QuestionLoader;
import app.rating.RatingDialog;
import app.statistics.CounterStore;
import app.statistics.PointsStore;
import app.statistics.SimpleDate;
import app.statistics.VisitTracker;
import app.quiz.ui.BaseQuizActivity;
import app.quiz.ui.DifficultChapterListener;
import app.quiz.ui.Level1ClickListener;
import app.quiz.ui.Level2ClickListener;
import app.quiz.ui.Level3ClickListener;
import app.quiz.ui.Chapter1CheckedListener;
import app.quiz.ui.Chapter2CheckedListener;
import app.quiz.ui.Chapter3CheckedListener;
import app.quiz.ui.Level4ClickListener;
import app.quiz.ui.LockedLevelClickListener;
import app.quiz.ui.SelectQuizLoadTask;
import app.quiz.ui.InviteFriendsListener;
import app.quiz.ui.StudyLoadTask;

import com.google.firebase.auth.FirebaseAuth;

import com.google.firebase.auth.FirebaseUser;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.notifications.AlarmReceiver;

import java.util.Calendar;

public class SelectQuizActivity extends BaseQuizActivity {
    /**
     * Default chapters are the first three on and the fourth off. They are applied whenever the
     * level falls back to 1.
     */
    public static final boolean[] DEFAULT_CHAPTERS = {true, true, true, false};
    /**
     * Set before a load or study task starts. While true, startLoadTask and the study button start
     * nothing.
     */
    public boolean loading = false;
    /**
     * Static, so the last chosen chapters outlive this activity instance and are restored by
     * setChapterSwitches(false). It is cloned so edits never touch DEFAULT_CHAPTERS.
     */
    public static boolean[] chapterSelection = DEFAULT_CHAPTERS.clone();
    public FirebaseUser currentUser;
    public boolean userLoggedIn;
    /**
     * Cleared in onCreate and in startLoadTask. While false, startQuiz shows the
     * daily-quiz-finished dialog instead of launching.
     */
    public boolean quizReady;
    /**
     * Highest unlocked level, read once in onCreate. It limits where the seek bar may snap and
     * which level icons stay active.
     */
    public int startLevel;
    public ProgressDialog progressDialog3;
    public PointsStore levelStore;
    public LinearLayout mainLayout;
    public Switch chapter1Switch, chapter2Switch, chapter3Switch, chapter4Switch;
    public SeekBar levelSeekBar;
    public CounterStore counterStore;
    public SimpleDate sessionStore;

    /**
     * Built during instance construction, before onCreate runs.
     */
    public VisitTracker visitTracker = new VisitTracker(this);

    public SelectQuizActivity() {
        super(R.id.navigation_quiz);
    }

    /**
     * Static entry point that takes the activity explicitly, so other classes can call it with the
     * activity they hold.
     */
    public static void startQuiz(SelectQuizActivity sc) {
        if (sc.quizReady) {
            Intent intent = new Intent(sc, QuizActivity.class);
            // The switches are read at call time, so the current screen state wins over the saved
            // selection.
            chapterSelection[0] = sc.chapter1Switch.isChecked();
            chapterSelection[1] = sc.chapter2Switch.isChecked();
            chapterSelection[2] = sc.chapter3Switch.isChecked();
            chapterSelection[3] = sc.chapter4Switch.isChecked();

            // With no chapter selected, only the warning dialog appears and nothing is launched or
            // scheduled.
            if (!chapterSelection[0] && !chapterSelection[1]
                    && !chapterSelection[2] && !chapterSelection[3]) sc.showNoChapterDialog();
            else {
                ShortcutBadger.removeCount(sc);
                // AlarmManager replaces an alarm already set for an equal PendingIntent, so each
                // quiz start moves the daily reminder rather than adding another.
                Intent intentNot = new Intent(sc, AlarmReceiver.class);
                intentNot.putExtra("Cod", 0);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(sc, 0, intentNot, BaseQuizActivity.getPendingIntentFlags());
                AlarmManager alarmManager = (AlarmManager) sc.getSystemService(Context.ALARM_SERVICE);

                // Repeat the reminder daily, starting one day from now
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // One day ahead: now plus 86,400,000 ms.
                long notificationTime = calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY;
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, notificationTime, (AlarmManager.INTERVAL_DAY), pendingIntent);

                //Salva nelle sharedPrefeences la data di notifica impostata
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(sc).edit();
                editor.putLong("QuizNotify", notificationTime);
                editor.apply();

                intent.putExtra("array_chapter", chapterSelection.clone());
                intent.putExtra("user_logged", sc.userLoggedIn);
                intent.putExtra("level", sc.getSelectedLevel());
                sc.startActivity(intent);
                sc.finish();
            }
        } else
            if (sc.currentUser != null)
                new AlertDialog.Builder(sc, R.style.AlertDialog)
                        .setTitle(sc.getString(R.string.end_daily_quiz_title))
                        .setMessage(sc.getString(R.string.quiz_finished) + "\n" + sc.getString(R.string.invite_friends))
                        .setPositiveButton(sc.getString(R.string.yes), new InviteFriendsListener(sc))
                        .setNegativeButton(sc.getString(R.string.no), null).setIcon(R.drawable.ic_warning).show();
            else {
                Resources s = sc.getResources();
                new AlertDialog.Builder(sc, R.style.AlertDialog)
                        .setTitle(s.getString(R.string.end_daily_quiz_title))
                        .setMessage(s.getString(R.string.end_daily_quiz))
                        .setPositiveButton(sc.getString(R.string.ok), null).setIcon(R.drawable.ic_warning).show();
            }
    }

    public static void showFunctionUnavailable(SelectQuizActivity sc) {
        Resources s = sc.getResources();
        new AlertDialog.Builder(sc, R.style.AlertDialog)
                .setTitle(s.getString(R.string.function_not_available))
                .setMessage(s.getString(R.string.function_available_from_next_level))
                .setPositiveButton(sc.getString(R.string.ok), null).setIcon(R.drawable.ic_warning).show();
    }

    /**
     * Does nothing while a load is running or the activity is finishing, so repeated clicks start
     * at most one task. progressDialog3 must already exist, so this may only be called after
     * onCreate has created it.
     */
    public static void startLoadTask(SelectQuizActivity sc, Context context, FirebaseUser user) {
        if (!sc.loading && !sc.isFinishing()) {
            sc.loading = true;
            // Cleared so startQuiz cannot launch on stale data while this load runs.
            sc.quizReady = false;
                sc.progressDialog3.setTitle(sc.getString(R.string.loading));
                sc.progressDialog3.setMessage(sc.getString(R.string.waiting));
                sc.progressDialog3.setIndeterminate(true);
                sc.progressDialog3.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Not cancelable, so the user cannot dismiss it and act while the task runs.
                sc.progressDialog3.setCancelable(false);
                sc.progressDialog3.show();

                SelectQuizLoadTask task = new SelectQuizLoadTask(sc, context, user);
                task.execute();
        }
    }

    /**
     * The bar is split into quarters: 0–25 is level 1, 26–50 level 2, 51–75 level 3 and 76–100
     * level 4. The snap points 0, 33, 66 and 100 therefore give levels 1 to 4. Without a seek bar
     * it falls back to the stored level.
     */
    public final int getSelectedLevel() {
        if (levelSeekBar != null) {
            int level = levelSeekBar.getProgress();
            if (level <= 25) return 1;
            else if (level <= 50) return 2;
            else if (level <= 75) return 3;
            return 4;
        } else return levelStore.levelFor(-1);
    }

    /**
     * Returns early while the switch fields are still null. This happens when setLevelProgress
     * runs in onCreate before the switches are looked up.
     */
    public final void setChapterSwitches(boolean defaultSelection) {
        if (chapter1Switch == null) return;
        chapter1Switch.setChecked(defaultSelection ? DEFAULT_CHAPTERS[0] : chapterSelection[0]);
        chapter2Switch.setChecked(defaultSelection ? DEFAULT_CHAPTERS[1] : chapterSelection[1]);
        chapter3Switch.setChecked(defaultSelection ? DEFAULT_CHAPTERS[2] : chapterSelection[2]);
        chapter4Switch.setChecked(defaultSelection ? DEFAULT_CHAPTERS[3] : chapterSelection[3]);
    }

    /**
     * Levels 2, 3 and 4 map to 33, 66 and 100. Any other value, 1 included, resets the bar to 0
     * and restores the default chapters.
     */
    public final void setLevelProgress(int level) {
        if (level == 2) levelSeekBar.setProgress(33);
        else
            if (level == 3) levelSeekBar.setProgress(66);
            else
                if (level == 4) levelSeekBar.setProgress(100);
                else {
                    levelSeekBar.setProgress(0);
                    setChapterSwitches(true);
                }
    }

    public final void showLevelLockedDialog() {
        new AlertDialog.Builder(this, R.style.AlertDialog)
                .setTitle(R.string.level_not_available)
                .setMessage(R.string.take_quiz_for_unlock_next_levels)
                .setPositiveButton(getString(R.string.ok), null).setIcon(R.drawable.ic_warning).show();
    }

    public final void showNoChapterDialog() {
        Resources s = getResources();
        String mex = s.getString(R.string.select_at_least_one_chap);
        new AlertDialog.Builder(this, R.style.AlertDialog)
                .setTitle(s.getString(R.string.no_selected_chap)).setMessage(mex)
                .setPositiveButton(getString(R.string.ok), null).setIcon(R.drawable.ic_warning).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // When true, the share flow runs at the end of onCreate in place of the donation or rating
        // prompt.
        boolean viewShare = intent.getBooleanExtra("viewShare", false);
        quizReady = userLoggedIn = false;

        counterStore = new CounterStore(this);
        levelStore = new PointsStore(this);

        // Must run before QuestionLoader.topics and answersByTopic are read below. Four topics are
        // required, since indexes 0–3 are read.
        QuestionLoader.loadQuestions(this, getString(R.string.language_code), false);
        mainLayout = findViewById(R.id.layout_main);
        // Inflated without a parent, so full-size layout params are set by hand before adding it.
        View quizSelection = LayoutInflater.from(this).inflate(R.layout.quiz_selection, null);
        quizSelection.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainLayout.addView(quizSelection);

        startLevel = levelStore.levelFor(-1);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Example: a 1080-pixel-wide screen pads the seek bar by 135 pixels on each side.
        int padding = displaymetrics.widthPixels / 8;

        levelSeekBar = findViewById(R.id.seekBarLevel);
        levelSeekBar.setPadding(padding, levelSeekBar.getPaddingTop(), padding, levelSeekBar.getPaddingBottom());
        // Runs before the switches are bound, so only the bar moves here and setChapterSwitches
        // skips the chapters.
        setLevelProgress(startLevel);
        levelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The b flag is ignored, so setProgress calls made by onStopTrackingTouch can
                // trigger this too.
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("SelLevelMex", true)) {
                    // The level explanation is shown only once
                    Activity activity = SelectQuizActivity.this;
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                    editor.putBoolean("SelLevelMex", false);
                    editor.apply();
                    new AlertDialog.Builder(activity, R.style.AlertDialog).setTitle(R.string.select_level)
                            .setMessage(activity.getString(R.string.select_level_info,
                                    activity.getString(R.string.basic), activity.getString(R.string.intermediate),
                                    activity.getString(R.string.expert), activity.getString(R.string.teacher)))
                            .setPositiveButton(R.string.ok, null).setIcon(R.drawable.ic_info).show();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snaps the released position to the nearest allowed level at or below the
                // unlocked one. A locked dialog appears whenever the user reached past it. Example
                // with startLevel 2 and v 80: the bar snaps to 33 and the dialog shows. With
                // startLevel 3 it snaps to 66 and the dialog shows. With startLevel 4 or more it
                // snaps to 100.
                int v = seekBar.getProgress();
                if (v <= 25 || startLevel == 1) {
                    levelSeekBar.setProgress(0);
                    // Falling back to level 1 also restores the default chapters; other snaps
                    // leave the switches alone.
                    setChapterSwitches(true);
                    if (v > 25) showLevelLockedDialog();
                } else {
                    if (v > 50 && startLevel != 2) {
                        if (v > 75 && startLevel != 3) levelSeekBar.setProgress(100);
                        else {
                            levelSeekBar.setProgress(66);
                            if (v > 75) showLevelLockedDialog();
                        }
                    } else {
                        levelSeekBar.setProgress(33);
                        if (v > 50) showLevelLockedDialog();
                    }
                }
            }
        });

        chapter1Switch = findViewById(R.id.switchChap1);
        chapter2Switch = findViewById(R.id.switchChap2);
        chapter3Switch = findViewById(R.id.switchChap3);
        chapter4Switch = findViewById(R.id.switchChap4);

        chapter1Switch.setText("\u2022 " + QuestionLoader.topics.get(0));
        chapter2Switch.setText("\u2022 " + QuestionLoader.topics.get(1));
        chapter3Switch.setText("\u2022 " + QuestionLoader.topics.get(2));
        chapter4Switch.setText("\u2022 " + QuestionLoader.topics.get(3));

        ImageView modeA = findViewById(R.id.buttonLevel2);
        ImageView modeB = findViewById(R.id.buttonLevel3);
        ImageView modeC = findViewById(R.id.buttonLevel4);
        ImageView selectedLevel = findViewById(R.id.buttonLevel5);

        // Restores the saved selection before the change listeners are attached, so these calls do
        // not fire them.
        setChapterSwitches(false);
        // Saturation 1 leaves colours unchanged; saturation 0 renders the icon in greyscale.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1);
        ColorMatrixColorFilter activeColor = new ColorMatrixColorFilter(matrix);

        ColorMatrix matrix2 = new ColorMatrix();
        matrix2.setSaturation(0);
        ColorMatrixColorFilter notActiveColor = new ColorMatrixColorFilter(matrix2);

        // All four icons start active with their own listeners. The block below then greys out and
        // locks each icon above startLevel. Example: startLevel 2 locks buttonLevel4 and
        // buttonLevel5.
        modeA.setColorFilter(activeColor);
        modeB.setColorFilter(activeColor);
        modeC.setColorFilter(activeColor);
        selectedLevel.setColorFilter(activeColor);

        modeA.setOnClickListener(new Level1ClickListener(this));
        modeB.setOnClickListener(new Level2ClickListener(this));
        modeC.setOnClickListener(new Level3ClickListener(this));
        selectedLevel.setOnClickListener(new Level4ClickListener(this));

        LockedLevelClickListener modeDisabled = new LockedLevelClickListener(this);
        if (startLevel < 4) {
            selectedLevel.setColorFilter(notActiveColor);
            selectedLevel.setOnClickListener(modeDisabled);
            if (startLevel < 3) {
                modeC.setColorFilter(notActiveColor);
                modeC.setOnClickListener(modeDisabled);
                if (startLevel < 2) {
                    modeB.setColorFilter(notActiveColor);
                    modeB.setOnClickListener(modeDisabled);
                }
            }
        }

        LinearLayout pieLayout = findViewById(R.id.pie_chart_layout);
        // Each chart's touch opens ChartActivity with char_type 0, 1 or 2 for the pie, line or
        // radar view, and closes this screen.
        PieChartView pieChart = new PieChartView(this, counterStore.globalCounter.totalCount(), counterStore.globalCounter.totalAnswered(), false, false, false);
        pieLayout.addView(pieChart);
        pieChart.getChart().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Intent myIntent = new Intent(SelectQuizActivity.this, ChartActivity.class);
                myIntent.putExtra("char_type", 0);
                SelectQuizActivity.this.startActivity(myIntent);
                SelectQuizActivity.this.finish();

                return false;
            }
        });

        LinearLayout linearLayout = findViewById(R.id.line_chart_layout);
        LineChartView lineChart = new LineChartView(this, counterStore.globalCounter.entries, false, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The margin is a 35th of the width, e.g. 30 pixels on a 1080-pixel screen. The same
        // params object is reused by the radar chart.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        padding = displaymetrics.widthPixels/35;
        params.setMargins(padding, padding, padding, padding);
        lineChart.setLayoutParams(params);
        linearLayout.addView(lineChart);
        lineChart.getChart().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Intent myIntent = new Intent(SelectQuizActivity.this, ChartActivity.class);
                myIntent.putExtra("char_type", 1);
                SelectQuizActivity.this.startActivity(myIntent);
                SelectQuizActivity.this.finish();

                return false;
            }
        });

        LinearLayout layout = findViewById(R.id.radar_chart_layout);
        // Labels come from the first topic's answer list. When no percentages are stored yet, an
        // all-zero array of the same length keeps the radar chart's labels and values aligned.
        String[] labels = QuestionLoader.answersByTopic.get(0).toArray(new String[QuestionLoader.answersByTopic.get(0).size()]);
        int[] values = counterStore.chaptersCounter.percentages(0);
        if (values == null) {
            values = new int[labels.length];
            for(int i = 0; i < labels.length; i++) values[i] = 0;
        }
        RadarChartView radarChart = new RadarChartView(this, labels, values, false);
        radarChart.setLayoutParams(params);
        layout.addView(radarChart);
        radarChart.getChart().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Intent myIntent = new Intent(SelectQuizActivity.this, ChartActivity.class);
                myIntent.putExtra("char_type", 2);
                SelectQuizActivity.this.startActivity(myIntent);
                SelectQuizActivity.this.finish();

                return false;
            }
        });

        // Created here, so startLoadTask and the study button depend on onCreate having reached
        // this line.
        progressDialog3 = new ProgressDialog(this);

        Button buttonStart = findViewById(R.id.buttonStart);
        buttonStart.setOnClickListener(new StartClickListener(this, this));

        Button buttonStudy = findViewById(R.id.buttonStudy);
        // Same chapter check and loading guard as the start path, but this runs StudyLoadTask and
        // refreshes currentUser first. Returning false lets the button's normal touch handling
        // continue.
        buttonStudy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                chapterSelection[0] = chapter1Switch.isChecked();
                chapterSelection[1] = chapter2Switch.isChecked();
                chapterSelection[2] = chapter3Switch.isChecked();
                chapterSelection[3] = chapter4Switch.isChecked();
                if (!chapterSelection[0] && !chapterSelection[1]
                        && !chapterSelection[2] && !chapterSelection[3]) showNoChapterDialog();
                else {
                    if (!loading && !isFinishing()) {
                        loading = true;
                        currentUser = FirebaseAuth.getInstance().getCurrentUser();
                        progressDialog3.setTitle(getString(R.string.loading));
                        progressDialog3.setMessage(getString(R.string.waiting));
                        progressDialog3.setIndeterminate(true);
                        progressDialog3.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog3.setCancelable(false);
                        progressDialog3.show();

                        StudyLoadTask task = new StudyLoadTask(SelectQuizActivity.this, SelectQuizActivity.this);
                        task.execute();
                    }
                }

                return false;
            }
        });

        // Attached last, so only later changes, such as a reset to default chapters from the seek
        // bar, reach these listeners.
        chapter1Switch.setOnCheckedChangeListener(new Chapter1CheckedListener(this));
        chapter2Switch.setOnCheckedChangeListener(new Chapter2CheckedListener(this));
        chapter3Switch.setOnCheckedChangeListener(new Chapter3CheckedListener(this));
        chapter4Switch.setOnCheckedChangeListener(new DifficultChapterListener(this));

        findViewById(R.id.layout_create_quiz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddQuestionInfo();
            }
        });

        // At most one prompt per creation: the share flow, or the donation dialog, with the rating
        // dialog only when no donation dialog was shown.
        if (viewShare) prepareShare();
        else
            if (!showDonaDialog(false)) new RatingDialog(this).showIfDue(3);
    }
}
