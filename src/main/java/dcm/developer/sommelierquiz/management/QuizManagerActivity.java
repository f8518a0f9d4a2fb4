/*
 * Admin screen that lists quiz submissions as cards, filters them by state or language, reverses
 * their order, changes a quiz's state with an optional bonus, and deletes. loadQuizzes builds the
 * filter buttons and headers, then runs a task. On refresh, that task starts one Firebase read of
 * node "q" and polls CloudRecordStore.sharedItems until the read finishes or the wait runs out.
 * The result is kept in the static quizzes list, and authors are renamed from
 * StartActivity.ranking. onPostExecute sorts that list and makes a card for each quiz. applyFilter
 * rebuilds visibleCards from allCards. The listener classes get this activity and work through its
 * public fields.
 */
package dcm.developer.sommelierquiz.management;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.StartActivity;

import app.chooser.TextPadding;
import app.cellar.data.Certificate;
import app.cellar.data.Question.QuestionState;
import app.cellar.data.QuestionFilter;
import app.cloud.CloudRecordStore;
import app.cloud.ItemListLoadListener;
import app.cloud.PostEntry;
import app.management.handlers.ManagementActivity;
import app.management.handlers.ProposedQuestionClickListener;
import app.management.handlers.QuizButtonTouchListener;
import app.management.handlers.QuizClearSelectionListener;
import app.management.handlers.QuizBonusSubmitListener;
import app.management.handlers.QuizSubmitTask;
import app.management.handlers.QuizDeleteClickListener;
import app.views.report.ReportRecordView;

import java.util.ArrayList;
import java.util.Collections;

public class QuizManagerActivity extends ManagementActivity {

    /**
     * Static, so the last loaded list outlives this activity instance; onCreate skips the network
     * read whenever it is already set.
     */
    public static ArrayList <Certificate> quizzes;
    public ProgressDialog progressDialog;

    public CloudRecordStore dataLoader;
    public LinearLayout cardContainer;
    /**
     * Every card from the last load, in display order; the sort action reverses this list and
     * applyFilter reads from it.
     */
    public ArrayList <ReportRecordView> allCards;
    /**
     * Cards that passed the current filter, a subset of allCards holding the same objects.
     * Select-all and refreshCardsFor act only on these.
     */
    public ArrayList <ReportRecordView> visibleCards;
    public ArrayList <String> labels;
    public ArrayList <Button> filterButtons;
    /**
     * Replaced by a fresh filter on every load, so any earlier filter selection is dropped.
     */
    public QuestionFilter questionFilter;
    public boolean flagged;
    public AlertDialog alertDialog;
    public Certificate selectedQuiz;
    public EditText questionInput;
    public EditText answer1Input;
    public EditText answer2Input;
    public EditText answer3Input;
    public EditText answer4Input;

    /** The loading task, handed to the card listeners with the screen it fills. */
    public abstract class QuizzesLoadTask extends AsyncTask<Void,Void,Void> {
        /**
         * Captured when the anonymous subclass is created in loadQuizzes, giving listeners the
         * outer activity through the task object.
         */
        public final QuizManagerActivity activity = QuizManagerActivity.this;
    }

    /**
     * Hands the base class the navigation item id for the quiz screen.
     */
    public QuizManagerActivity(){
        super(R.id.navigation_quiz);
    }

    /**
     * Compares each visible card's question key with label.key and redraws the background of every
     * match. Cards currently filtered out are skipped.
     */
    public static void refreshCardsFor(QuizManagerActivity activity, Certificate label) {
        for (ReportRecordView view : activity.visibleCards)
            if (view.getQuestion().getKey().equals(label.key))
                view.refreshBackground();
    }

    /**
     * Choosing the state a quiz already has only shows a warning and changes nothing. Otherwise a
     * quiz with a null or empty userId goes straight to QuizSubmitTask. A quiz with an author
     * first asks for a numeric bonus, and only the OK button hands the input field, store and new
     * state to QuizBonusSubmitListener. Cancel just closes the dialog.
     */
    public static void changeState(QuizManagerActivity activity, final Certificate quiz, QuestionState newState) {

        if (quiz.state == newState) {
            AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.AlertDialog)
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_warning)
                    .setTitle(R.string.same_state)
                    .setMessage(R.string.new_state_is_the_same)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
        else {

            // A new store is made for each state change and passed to whichever path runs.
            final CloudRecordStore loader = new CloudRecordStore(activity);

            if (quiz.userId == null || quiz.userId.isEmpty()) {
                new QuizSubmitTask(activity, loader, activity, quiz, newState).execute();
            }
            else {
                final EditText valueInput = new EditText(activity);
                valueInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                // The bonus defaults to 4 only when approving a quiz not yet approved, so
                // approving it again proposes 0.
                if (quiz.state != QuestionState.Approved && newState == QuestionState.Approved)
                    valueInput.setText("4");
                else valueInput.setText("0");
                // setTextAlignment exists from API 17 on, so older devices keep the default
                // alignment.
                if (Build.VERSION.SDK_INT>=17)
                    valueInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.AlertDialog)
                        .setCancelable(false)
                        .setIcon(R.drawable.ic_bonus)
                        .setTitle(R.string.add_bonus)
                        .setMessage(R.string.select_bonus_quantity)
                        .setView(valueInput)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new QuizBonusSubmitListener(activity, valueInput, loader, activity, quiz, newState))
                        .show();
            }
        }
    }

    /**
     * Builds a wrap-size button with 4 px margins and the wine background. The tag carries the
     * filter value, either a QuestionState or a language code such as "it".
     */
    public final Button createFilterButton(final String title, Object tag) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(4, 4, 4, 4);
        Button button = new Button(this);

        Drawable shape = getResources().getDrawable(R.drawable.rect_shape_style_wine);
        button.setTag(tag);
        button.setBackground(shape);
        button.setText(title);
        button.setAllCaps(false);
        button.setLayoutParams(layoutParams);

        return button;
    }

    /**
     * Rebuilds the whole screen before filling the cards. With refresh false, the background step
     * does nothing and the current static quizzes list is shown again. The progress dialog cannot
     * be cancelled and is dismissed only in onPostExecute.
     */
    public final void loadQuizzes(final boolean refresh)
    {

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.loading);
        progressDialog.setMessage(getString(R.string.waiting));
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

        questionFilter = new QuestionFilter();

        View clearSelectionVIew = findViewById(R.id.icon_filter);
        clearSelectionVIew.setOnClickListener(new QuizClearSelectionListener(this));

        final QuizButtonTouchListener onTouchFilterButton = new QuizButtonTouchListener(this);

        LinearLayout buttonContainer = findViewById(R.id.filter_layout);
        // Cleared first because this method runs again on update, and the new buttons would
        // otherwise join the old ones.
        buttonContainer.removeAllViews();

        filterButtons = new ArrayList<>();

        filterButtons.add(createFilterButton(getString(R.string.approved), QuestionState.Approved));
        filterButtons.add(createFilterButton(getString(R.string.rejected), QuestionState.Rejected));
        filterButtons.add(createFilterButton(getString(R.string.suspended), QuestionState.Suspended));
        filterButtons.add(createFilterButton(getString(R.string.italiano), "it"));
        filterButtons.add(createFilterButton(getString(R.string.english), "en"));

        for (Button button : filterButtons) {
            button.setOnTouchListener(onTouchFilterButton);
            buttonContainer.addView(button);
        }

        CheckBox multiSelectCheck = findViewById(R.id.checkBoxSel);
        // Checking or unchecking reaches only the visible cards, so cards hidden by the filter
        // keep their checked state.
        multiSelectCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                for (ReportRecordView view : visibleCards)
                    view.setChecked(checked);
            }
        });

        TextView headerDate = this.findViewById(R.id.textViewDate);
        // The date header is padded to width 10 by TextPadding.
        String headerDateText = TextPadding.padTo(getString(R.string.date), 10);
        headerDate.setText(headerDateText);

        TextView headerlanguage = this.findViewById(R.id.textViewLanguage);
        String headerLanguageText = getString(R.string.language);
        headerlanguage.setText(headerLanguageText);

        TextView headerQuestion = this.findViewById(R.id.textViewQuestion);
        headerQuestion.setText(R.string.question_up);

        TextView headerAuthor = this.findViewById(R.id.textViewUser);
        headerAuthor.setText(R.string.user);

        cardContainer = this.findViewById(R.id.scroll_layout);

        dataLoader = new CloudRecordStore(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Each card is given a tenth of the screen height in pixels; for example, 1920 gives 192.
        final int height = displayMetrics.heightPixels / 10;

        new QuizzesLoadTask() {

            @Override
            public Void doInBackground(Void... voids) {

                if (refresh) {
                    CloudRecordStore loader = QuizManagerActivity.this.dataLoader;
                    int attempts = 0;
                    // The flags and the shared result are reset before the listener is added, so
                    // the loop waits for this read rather than stopping on an earlier result.
                    loader.done = false;
                    loader.loading = false;
                    CloudRecordStore.sharedItems = null;
                    // A one-time read of the "q" node. The loop below ends only when done becomes
                    // true or sharedItems is set, and neither happens inside this method.
                    FirebaseDatabase.getInstance().getReference().child("q").addListenerForSingleValueEvent(new ItemListLoadListener(loader));

                    // Poll every 200 ms; give up after 50 tries unless data is still arriving
                    for (; !loader.done && CloudRecordStore.sharedItems == null && (attempts < 50 || loader.loading); attempts++) {
                        try {
                            // 50 tries at 200 ms is about 10 seconds. While loading stays true,
                            // the wait has no upper bound.
                            Thread.sleep(200L);
                        } catch (Exception e) {
                        }
                    }

                    // If the wait ran out first, this is null and onPostExecute shows no cards.
                    quizzes = CloudRecordStore.sharedItems;

                    ArrayList<PostEntry> questions = StartActivity.ranking;

                    // Each quiz takes the name of the first ranking entry whose key equals its userId.
                    // Quizzes with no author key or no match keep their current label.
                    if (quizzes != null && questions != null && questions.size() > 0) {
                        for (Certificate quiz : quizzes) {
                            if (quiz.userId != null) {
                                for (PostEntry question : StartActivity.ranking) {
                                    if (quiz.userId.equals(question.key)) {
                                        quiz.title = question.name;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                // New lists on every run, so old card objects are dropped. The container is not
                // cleared here; the update action clears it before calling loadQuizzes.
                allCards = new ArrayList <> ();
                visibleCards = new ArrayList<>();

                if (quizzes != null) {

                    // Sorts the static list in place, so the stored order changes as well.
                    Collections.sort(quizzes, Certificate.comparator);

                    for (Certificate quiz : quizzes) {

                        // Each card is built with the application context, not the activity.
                        ReportRecordView composite = new ReportRecordView(QuizManagerActivity.this.getApplicationContext(), quiz, height);

                        allCards.add(composite);
                        visibleCards.add(composite);
                    }
                }

                // An exception in this block ends the loop and is caught with no further action,
                // so cards after that point are not added.
                try {

                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    for (ReportRecordView card : allCards) {
                        cardContainer.addView(card);
                        // Listeners go on allCards, and visibleCards holds the same objects, so
                        // filtering keeps them attached.
                        card.setOnClickListener(new ProposedQuestionClickListener(this, card));
                    }
                }
                catch (Exception e) {

                }
            }
        }.execute();
    }

    /**
     * Always starts from allCards, so a card hidden earlier can come back. Display order follows
     * allCards, which the sort action may have reversed.
     */
    public final void applyFilter() {

        cardContainer.removeAllViews();
        visibleCards.clear();

        for (ReportRecordView card : allCards) {

            if (questionFilter.matches(card.getQuestion()))
                visibleCards.add(card);
        }

        for (ReportRecordView card : visibleCards) {
            cardContainer.addView(card);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Fetches only while the static list is null. A later creation of this activity, for
        // example after a rotation, reuses the list without a network read.
        loadQuizzes(quizzes == null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_sort:

                // Reverses the cards and reapplies the filter; the static quizzes list keeps its
                // order.
                Collections.reverse(allCards);
                applyFilter();
                break;

            case R.id.action_update:

                // Resets the old buttons' backgrounds before loadQuizzes replaces them with new
                // ones.
                if (filterButtons != null){
                    for (Button filterButton : filterButtons)
                        filterButton.setBackground(getResources().getDrawable(R.drawable.rect_shape_style_wine));
                }

                // Needed because onPostExecute adds cards without clearing the container first.
                cardContainer.removeAllViews();
                loadQuizzes(true);
                break;

            case R.id.action_delete:

                // Only Yes reaches QuizDeleteClickListener. Returning true here skips the
                // superclass handler, which sort and update still reach after their break.
                AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AlertDialog)
                            .setCancelable(false)
                            .setIcon(R.drawable.ic_warning)
                            .setTitle(R.string.delete)
                            .setMessage(R.string.sure_want_delete_report)
                            .setNegativeButton(R.string.no, null)
                            .setPositiveButton(R.string.yes, new QuizDeleteClickListener(this, this))
                            .show();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
