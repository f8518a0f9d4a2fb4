/*
 * Handles the send button of the add-question dialog. It reads the five text fields and shows a
 * warning when the question or either of the first two answers is empty. Otherwise it builds a
 * QuestionBase tagged with the current language code and the signed-in user's id, and starts
 * SubmitQuestionTask with a fresh progress dialog stored on the activity.
 */
package app.quiz.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import app.cellar.data.QuestionBase;
import app.cloud.CloudRecordStore;

import dcm.developer.sommelierquiz.R;

public class AddQuestionListener implements View.OnClickListener {

    public final BaseQuizActivity activity;
    public final EditText questionField;
    public final EditText answer1Field;
    public final EditText answer2Field;
    public final EditText answer3Field;
    public final EditText answer4Field;
    public final Context context;
    public final CloudRecordStore cloudStore;
    /**
     * Kept so that SubmitQuestionTask can dismiss the form after a successful send; the listener
     * itself never closes it, so a validation warning leaves the form open for correction.
     */
    public final AlertDialog dialog;

    public AddQuestionListener(BaseQuizActivity activity, EditText questionField, EditText answer1Field, EditText answer2Field, EditText answer3Field, EditText answer4Field, Context context, CloudRecordStore cloudStore, AlertDialog dialog) {
        this.activity = activity;
        this.questionField = questionField;
        this.answer1Field = answer1Field;
        this.answer2Field = answer2Field;
        this.answer3Field = answer3Field;
        this.answer4Field = answer4Field;
        this.context = context;
        this.cloudStore = cloudStore;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String question = questionField.getText().toString();
        String answer1 = answer1Field.getText().toString();
        String answer2 = answer2Field.getText().toString();
        String answer3 = answer3Field.getText().toString();
        String answer4 = answer4Field.getText().toString();

        QuestionBase quest;

        // Answers three and four are optional; isEmpty only rejects zero-length text, so a field
        // holding just spaces passes this check.
        if (question.isEmpty() || answer1.isEmpty() || answer2.isEmpty()) {
            new AlertDialog.Builder(context, R.style.AlertDialog)
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_warning)
                    .setTitle(R.string.create_quiz)
                    .setMessage(R.string.warning_add_question)
                    .setPositiveButton(activity.getString(R.string.ok), null)
                    .show();
        } else {
            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
            // A null id means nobody is signed in; the task then sends no user field and awards no
            // points.
            String cloudUserId = currentUser != null ? currentUser.getUid() : null;
            quest = new QuestionBase(question, answer1, answer2, answer3, answer4, activity.getString(R.string.language_code), cloudUserId, true);
            // The task's onPreExecute configures and shows this dialog through the activity field,
            // so it must be assigned before execute() is called.
            activity.progressDialog = new ProgressDialog(context);
            new SubmitQuestionTask(AddQuestionListener.this, quest).execute();
        }
    }
}
