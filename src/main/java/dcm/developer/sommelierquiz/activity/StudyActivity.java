/*
 * Study screen that builds a list of up to 100 questions in onCreate and lets the user page
 * through them with previous and next arrows that wrap around. The list either resumes the ids
 * saved by the last session or takes queued review ids first and fills the rest from the chosen
 * chapters and level, preferring questions not yet studied. A new list is written back to private
 * files as the studied history and the session list. showQuestion swaps in an answer block for the
 * current question and refreshes the counter and progress bar. showReportDialog builds a problem
 * report for the current question and hands it to a background task.
 */
package dcm.developer.sommelierquiz.activity;

import app.util.AppUtils;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import com.google.firebase.auth.FirebaseUser;

import dcm.developer.sommelierquiz.R;

import app.cellar.data.QuestionLine;
import app.cellar.data.QuestionLoader;
import app.cellar.data.QuizItem;
import app.quiz.core.data.ReviewList;
import app.cellar.data.StatisticsStore;
import app.cloud.CloudRecordStore;
import app.quiz.ui.StudyReportWarningListener;
import app.quiz.ui.StudyClickListener;
import app.quiz.ui.NoOpClickListener;
import app.quiz.ui.StudyDismissListener;
import app.quiz.ui.StudyReportTask;
import app.views.score.ScoreScrollView;
import app.zoom.ZoomImageView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class StudyActivity extends AppCompatActivity {
    public TextView counterView;
    public ScoreScrollView progressView;

    /**
     * Position in questions of the question on screen; the arrow handlers keep it between 0 and
     * questions.size() - 1.
     */
    public int questionIndex = 0;
    /**
     * Created zeroed with one slot per question in onCreate and passed with questionIndex to
     * progressView on every showQuestion.
     */
    public int[] answerCounts;
    public LinearLayout mainLayout;
    /**
     * Set by showQuestion and read by the report dialog to fill the record's question id and
     * decide whether to offer the image checkbox.
     */
    public QuizItem currentQuestion;
    public Dialog imageDialog;
    /**
     * Drawable of the current question's image, reset to null on each showQuestion and left null
     * when there is no image or loading it threw.
     */
    public Drawable currentImage;
    public CloudRecordStore reporter;
    public ProgressDialog progressDialog;
    /**
     * Chapter flags from the "array_chapter" intent extra, passed to
     * StatisticsStore.filterQuestions; null when the extra is absent.
     */
    public boolean[] chapterFilter;
    public int level = 1;

    public ArrayList<QuizItem> questions;

    public static final int defaultIndex = 0;

    /**
     * Builds the dialog from code: two checkboxes, an image checkbox only when the question has an
     * image, and a one-line text field. The dialog is not cancelable, so only Send or Cancel
     * closes it.
     */
    public final void showReportDialog () {

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lay.setMargins(10,40,10,0);
        layout.setLayoutParams(lay);

        LinearLayout.LayoutParams layCheck = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layCheck.setMargins(10,10,10,10);

        final CheckBox question = new CheckBox(this);
        final CheckBox answer = new CheckBox(this);
        final CheckBox image = new CheckBox(this);
        question.setText(R.string.wrong_question);
        answer.setText(R.string.wrong_answer);
        question.setLayoutParams(lay);
        answer.setLayoutParams(layCheck);
        layout.addView(question);
        layout.addView(answer);

        // When the question has no image the checkbox is never attached, stays unchecked, and the
        // record gets false for the image flag.
        if (!(currentQuestion.note == null || currentQuestion.note.isEmpty())) {
            image.setText(R.string.wrong_image);
            image.setLayoutParams(layCheck);
            layout.addView(image);
        }

        LinearLayout.LayoutParams layText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layText.setMargins(10,10,10,10);

        final EditText edit = new EditText(this);
        edit.setHint(R.string.describe_the_problem);
        edit.setMaxLines(1);
        // Caps the comment at 500 characters.
        edit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
        edit.setLayoutParams(layText);

        layout.addView(edit);

        reporter = new  CloudRecordStore(this);

        new AlertDialog.Builder(this, R.style.AlertDialog)
                .setCancelable(false)
                .setIcon(R.drawable.ic_comment)
                .setTitle(R.string.report_problem)
                .setView(layout)
                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        QuestionLine record;

                        boolean questionChecked = question.isChecked();
                        boolean answerChecked = answer.isChecked();
                        boolean imageChecked = image.isChecked();
                        String comment = edit.getText().toString();

                        FirebaseAuth mAuth = FirebaseAuth.getInstance();
                        FirebaseUser user = mAuth.getCurrentUser();

                        // The user id is null when nobody is signed in with Firebase; the language
                        // code comes from the app's string resources, so it follows the active
                        // locale.
                        record = new QuestionLine(currentQuestion.id, user != null ? user.getUid(): null, comment, getString(R.string.language_code), questionChecked, answerChecked, imageChecked, true);

                        // Nothing is sent when the record has none of wrongQuestion, wrongAnswer or
                        // wrongImage set and its comment is empty. The user is asked to describe the
                        // problem instead.
                        if (!record.wrongQuestion && !record.wrongAnswer && !record.wrongImage && record.comment.isEmpty()) {

                            new AlertDialog.Builder(StudyActivity.this, R.style.AlertDialog)
                                    .setCancelable(false)
                                    .setIcon(R.drawable.ic_warning)
                                    .setTitle(R.string.report_problem)
                                    .setMessage(R.string.enter_info_about_problem)
                                    .setPositiveButton(getString(R.string.ok),new StudyReportWarningListener(StudyActivity.this))
                                    .show();
                        } else {
                            // A report with at least one flag or a comment goes to
                            // StudyReportTask, which gets the activity both as context and as the
                            // owner.
                            new StudyReportTask(StudyActivity.this, StudyActivity.this, record).execute();
                        }

                    }
                })
                .setNegativeButton(R.string.cancel, NoOpClickListener.INSTANCE).show();
    }

    /**
     * Each call inflates a fresh answer block, so options hidden for an earlier question do not
     * carry over.
     */
    public final void showQuestion(QuizItem question) {

        currentQuestion = question;

        // Treats index 2 as the answer block slot, since onCreate adds progressView and the
        // navigation row as the first two children; removing the old block keeps only one on
        // screen.
        if (mainLayout.getChildCount() > 2) {
            mainLayout.removeViewAt( 2 );
        }

        View answerBlock;

        if (question.note == null || question.note.isEmpty()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            answerBlock = inflater.inflate(R.layout.study_answer, null);
        } else {
            LayoutInflater inflater = LayoutInflater.from(this);
            answerBlock = inflater.inflate(R.layout.study_answer_image, null);
        }

        mainLayout.addView(answerBlock);


        // findViewById searches the whole activity, which works because the new block was just
        // attached and the old one removed.
        TextView questionText = (TextView) findViewById(R.id.textViewQuestion);
        questionText.setText(question.questionText);


        final Resources resources = getResources();
        int id = 0;

        // Option 0 is always filled, so each question needs at least one option.
        TextView answerText = (TextView) findViewById(resources.getIdentifier("textViewAnswer" + id, "id", getPackageName()));
        answerText.setText(question.options.get(id));

        // Option views textViewAnswer1 to textViewAnswer3 are looked up by name; those past the
        // last option are hidden. For example, two options fill 0 and 1 and hide 2 and 3. Options
        // past the fourth are not shown.
        for (int i = 1; i < 4; i++) {
            final String name = "textViewAnswer" + i;
            if (i < question.options.size()) {
                TextView currentAnswer = (TextView) findViewById(resources.getIdentifier(name, "id", getPackageName()));
                currentAnswer.setText(question.options.get(i));
            }
            else {
                findViewById(resources.getIdentifier(name, "id", getPackageName())).setVisibility(View.GONE);
            }
        }

        currentImage = null;

        if (!(question.note == null || question.note.isEmpty())) {
            final ImageView image = (ImageView) findViewById(R.id.imageViewQuestion);

            try {
                // The note is used as a drawable resource name. An unknown name gives identifier
                // 0, and getDrawable then throws Resources.NotFoundException, which lands in the
                // catch below.
                currentImage = resources.getDrawable( resources.getIdentifier(question.note, "drawable", getPackageName()));
                image.setImageDrawable(currentImage);

                image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        LayoutInflater inflater = LayoutInflater.from(StudyActivity.this);
                        View layout = inflater.inflate(R.layout.image_dialog_layout, null);

                        // Full-screen dialog holding a zoomable copy of the current image on a
                        // transparent background.
                        imageDialog = new Dialog(StudyActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

                        imageDialog.setContentView(layout);

                        // get close button
                        ImageView buttonClose = (ImageView) layout.findViewById(R.id.imageClose);
                        if (buttonClose != null) {
                            // The close button is optional in the dialog layout.
                            buttonClose.setOnClickListener(new StudyDismissListener(StudyActivity.this));
                        }
                        // get layout
                        LinearLayout picLayout = (LinearLayout) layout.findViewById(R.id.imageLayout);

                        // create imageView
                        ZoomImageView zoomableImage = new ZoomImageView(StudyActivity.this);
                        LinearLayout.LayoutParams captionLayoutParams;
                        captionLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        captionLayoutParams.gravity = Gravity.CENTER;
                        captionLayoutParams.setMargins(10,10,10,10);

                        zoomableImage.setLayoutParams(captionLayoutParams);
                        picLayout.addView(zoomableImage);


                        if (currentImage != null) {
                            zoomableImage.setImageDrawable(currentImage);
                        }

                        imageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        imageDialog.show();
                    }
                });

            } catch (Exception e) {

                // The question stays on screen without its image; the error is logged and shown in
                // an alert.
                Log.d(getClass().toString(), "Error while loading image: " + question.note);

                new AlertDialog.Builder(this, R.style.AlertDialog)
                        .setTitle("Error while loading image")
                        .setMessage("Error while loading image: " + question.note)
                        .show();

            }
        }
        // One-based counter, e.g. questionIndex 4 of 100 questions shows "5/100".
        counterView.setText((questionIndex + 1) + "/" + questions.size());

        progressView.setResults(answerCounts, questionIndex);
        progressView.invalidate();
    }

    /**
     *	Asks for confirmation before returning to the quiz selection
     */
    @Override
    public void onBackPressed() {

        Resources resources = getResources();

        // Yes opens the quiz selection and finishes this screen; No has no listener and only
        // closes the dialog.
        new AlertDialog.Builder(StudyActivity.this, R.style.AlertDialog)
                .setTitle(resources.getString(R.string.exit))
                .setMessage(resources.getString(R.string.sure_want_exit))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        StudyActivity.this.startActivity(new Intent(StudyActivity.this, SelectQuizActivity.class));
                        StudyActivity.this.finish();
                    }
                }).setNegativeButton(getString(R.string.no), null)
                .setIcon(R.drawable.ic_warning)
                .show();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    public void onResume() {
        super.onResume();
    }

    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayOptions(1, 1);

        // Defaults when extras are missing: a new session ("is_new" true) at level 1.
        Intent intent = getIntent();
        chapterFilter = intent.getBooleanArrayExtra("array_chapter");
        boolean isNew = intent.getBooleanExtra("is_new", true);
        level = intent.getIntExtra("level", 1);

        setContentView(R.layout.activity_quiz);
        mainLayout = (LinearLayout) findViewById(R.id.layout_main);

        LinearLayout navigationLayout = (LinearLayout) findViewById(R.id.layout_reports);
        navigationLayout.setOnClickListener(new StudyClickListener(this));

        // Navigation row built in code: previous arrow on the left, next arrow on the right,
        // counter in the centre.
        final RelativeLayout navigationLayout2 = new RelativeLayout(this);
        final ImageView previousButton = new ImageView(this);
        final ImageView nextButton = new ImageView(this);


        final Resources resources = getResources();

        previousButton.setImageDrawable(resources.getDrawable(R.drawable.prev1));
        nextButton.setImageDrawable(resources.getDrawable(R.drawable.next1));

        RelativeLayout.LayoutParams layoutPrevious = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutPrevious.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        previousButton.setLayoutParams(layoutPrevious);

        RelativeLayout.LayoutParams layoutNext = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutNext.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nextButton.setLayoutParams(layoutNext);

        navigationLayout2.addView(previousButton);
        navigationLayout2.addView(nextButton);

        counterView = new TextView(this);


        RelativeLayout.LayoutParams questionView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        questionView.addRule(RelativeLayout.CENTER_IN_PARENT);
        counterView.setLayoutParams(questionView);
        navigationLayout2.addView(counterView);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps from the last question to the first, e.g. with 100 questions index 99 goes
                // to 0.
                if (questionIndex < questions.size() - 1) {
                    questionIndex = questionIndex + 1;
                } else {
                    questionIndex = 0;
                }
                showQuestion(questions.get(questionIndex));
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Wraps from the first question to the last.
               if (questionIndex > 0) {
                   questionIndex = questionIndex - 1;
               } else {
                   questionIndex = questions.size() - 1;
               }
                showQuestion(questions.get(questionIndex));
            }
        });

        // remaining is a copy from which each picked question is removed, so no question is picked
        // twice across the resume, review and random steps.
        ArrayList<QuizItem> DatabaseQuestions = QuestionLoader.loadQuestions(this, getString(R.string.language_code), false );

        ArrayList<QuizItem> remaining = new ArrayList<>(DatabaseQuestions);
        ArrayList<QuizItem> selected = new ArrayList<>();
        ArrayList<Integer> studiedIds = StatisticsStore.loadStatistics(this);

        // Resume the questions of the previous study session
        if (!isNew) {
            ArrayList<Integer> previousIds = null;
            try {
                // Reads the id list saved by the last new session. Any read or cast failure leaves
                // previousIds null, and the code falls through to building a new list.
                FileInputStream fileStream = openFileInput("statistics\\qrs_pstudy.ser");
                ObjectInputStream objectStream = new ObjectInputStream(fileStream);
                previousIds = (ArrayList<Integer>) objectStream.readObject();
                objectStream.close();
                fileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (previousIds != null && previousIds.size() > 0) {
                // At most the first 100 saved ids are used, in saved order. Each id takes at most
                // one matching question out of remaining, and ids with no match are skipped.
                for (int i = 0; i < Math.min(previousIds.size(), 100); i++) {
                    int questionId = previousIds.get(i);
                    for (int k = 0; k < remaining.size(); k++) {
                        QuizItem item = remaining.get(k);
                        if (item.id == questionId) {
                            selected.add(item);
                            remaining.remove(k);
                            break;
                        }
                    }
                }
            }
        }

        // Otherwise start with the queued review questions and fill up to 100 from the chosen chapters
        if (selected.isEmpty()) {
            ReviewList reviewList = AppUtils.loadReviewList(this);
            if (reviewList.questionIds != null) {
                // Review ids are matched the same way: up to 100, in queue order, each one at most
                // once.
                for (int i = 0; i < Math.min(reviewList.questionIds.size(), 100); i++) {
                    int questionId = reviewList.questionIds.get(i);
                    for (int k = 0; k < remaining.size(); k++) {
                        QuizItem item = remaining.get(k);
                        if (item.id == questionId) {
                            selected.add(item);
                            remaining.remove(k);
                            break;
                        }
                    }
                }
            }
            // Clears the stored review list when it has no ids or all were matched. The list is
            // saved again just below with the leftover ids.
            if (reviewList.questionIds == null || selected.size() >= reviewList.questionIds.size()) {
                AppUtils.saveReviewList(this, new ReviewList());
            }
            ArrayList<Integer> reviewIds = reviewList.questionIds;
            // Removes one occurrence of each picked id from the queue. Ids that found no question,
            // or that came after the first 100, stay queued for a later session.
            for (QuizItem item : selected) {
                for (int i = 0; i < reviewIds.size(); i++) {
                    if (item.id == reviewIds.get(i).intValue()) {
                        reviewIds.remove(i);
                        break;
                    }
                }
            }
            reviewList.questionIds = reviewIds;
            AppUtils.saveReviewList(this, reviewList);

            ArrayList<QuizItem> candidates = new ArrayList<>(remaining);
            // Keeps candidates from the chosen chapters and level.
            candidates = StatisticsStore.filterQuestions(candidates, chapterFilter, level);
            // Skip questions that were already studied
            if (studiedIds != null) {
                // Works on a copy so each studied id entry cancels at most one candidate. The loop
                // does not advance after a removal because the next candidate shifts into the same
                // index.
                ArrayList<Integer> studiedCopy = new ArrayList<>(studiedIds);
                int i = 0;
                while (i < candidates.size()) {
                    int index = studiedCopy.indexOf(candidates.get(i).id);
                    if (index >= 0) {
                        candidates.remove(i);
                        studiedCopy.remove(index);
                        continue;
                    }
                    i++;
                }
            }
            // Fallback when the list cannot reach 100, e.g. 30 review questions plus 50 unstudied
            // candidates gives 80. It first retries the chapter and level filter with studied
            // questions included, then drops the chapter filter and keeps only the level. Nulling
            // studiedIds restarts the studied history with just this session's ids.
            if (candidates.size() + selected.size() < 100) {
                candidates = new ArrayList<>(remaining);
                candidates = StatisticsStore.filterQuestions(candidates, chapterFilter, level);
                if (candidates.size() + selected.size() < 100) {
                    candidates = new ArrayList<>(remaining);
                    candidates = StatisticsStore.filterQuestions(candidates, null, level);
                }
                studiedIds = null;
            }
            // Asks pickRandom for the slots still free, e.g. 100 - 30 = 70.
            selected.addAll(StatisticsStore.pickRandom(candidates, 100 - selected.size()));
            if (studiedIds == null) {
                studiedIds = new ArrayList<>();
            }
            ArrayList<Integer> selectedIds = new ArrayList<>();
            for (QuizItem item : selected) {
                selectedIds.add(Integer.valueOf(item.id));
            }
            // The studied history grows by this session's ids and is saved for the next session's
            // filtering.
            studiedIds.addAll(selectedIds);
            try {
                // A failed write is only printed, so the next session works from the older
                // history.
                FileOutputStream fileStream = openFileOutput("statistics\\qrs_study.ser", MODE_PRIVATE);
                ObjectOutputStream objectStream = new ObjectOutputStream(fileStream);
                objectStream.writeObject(studiedIds);
                objectStream.close();
                fileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Saves this session's ids in order; the resume branch reads them back when
                // "is_new" is false.
                FileOutputStream fileStream = openFileOutput("statistics\\qrs_pstudy.ser", MODE_PRIVATE);
                ObjectOutputStream objectStream = new ObjectOutputStream(fileStream);
                objectStream.writeObject(selectedIds);
                objectStream.close();
                fileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        questions = selected;

        // answerCounts and progressView are both sized to the final list, which can be shorter
        // than 100 when too few questions match.
        answerCounts = new int[questions.size()];


        // Fixed height of 72 pixels with a 20-pixel top margin.
        LinearLayout.LayoutParams scoreBoardLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 72);
        scoreBoardLayoutParams.setMargins( 0, 20, 0, 0);
        progressView = new ScoreScrollView( this, questions.size());
        progressView.setLayoutParams(scoreBoardLayoutParams );


        // progressView and then the navigation row become children 0 and 1, ahead of the answer
        // block slot that showQuestion uses.
        mainLayout.addView(progressView);


        mainLayout.addView(navigationLayout2);


        // With an empty list no question is shown and the counter stays blank.
        if (questions.size() > 0) {
            showQuestion(questions.get(0));
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Exit opens the device home screen without finishing this activity. Home opens the quiz
        // selection and finishes this screen. Both cases still fall through to the superclass.
        if(item.getItemId()==R.id.action_exit) {

                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);

        } else if (item.getItemId() == android.R.id.home){

            startActivity(new Intent(this, SelectQuizActivity.class));
            finish();

        }
        return super.onOptionsItemSelected(item);
    }

}
