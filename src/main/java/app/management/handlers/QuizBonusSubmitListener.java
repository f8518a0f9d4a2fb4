/*
 * Handles the confirm button of a dialog that finishes moderating a submitted quiz question and
 * can grant its author points. onClick parses the point count from the dialog's input. An
 * AsyncTask then copies the edited question and answer texts into activity.selectedQuiz on the UI
 * thread. It uploads quiz with the new status on a background thread and requests points when the
 * count is positive. Finally it refreshes the cards and either closes activity.alertDialog or
 * shows a connection warning. activity.flagged carries the "text was edited" result from the
 * pre-execute step into the upload.
 */
package app.management.handlers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.EditText;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.management.QuizManagerActivity;

import app.cellar.data.Certificate;
import app.cellar.data.Question;
import app.cloud.CloudRecordStore;

public class QuizBonusSubmitListener implements DialogInterface.OnClickListener {

    public final QuizManagerActivity activity;
    public final EditText input;
    public final CloudRecordStore manager;
    public final Context context;
    /**
     * The record that is uploaded, rewarded and refreshed; its state field is set only after the
     * background work succeeds.
     */
    public final Certificate quiz;
    public final Question.QuestionState status;

    public QuizBonusSubmitListener(QuizManagerActivity activity, EditText input, CloudRecordStore manager, Context context, Certificate quiz, Question.QuestionState status) {
        this.activity = activity;
        this.input = input;
        this.manager = manager;
        this.context = context;
        this.quiz = quiz;
        this.status = status;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The count is read on the UI thread before the task starts. An empty or non-numeric entry
        // uploads nothing and leaves the editing dialog open.
        final int count;
        try {
            // Integer.parseInt also rejects padded or decimal entries such as " 5" or "2.5", so
            // those abort here as well.
            count = Integer.parseInt(input.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        new AsyncTask() {
            @Override
            public void onPreExecute() {

                activity.progressDialog.setTitle(activity.getString(R.string.loading));
                activity.progressDialog.setMessage(activity.getString(R.string.waiting));
                activity.progressDialog.setIndeterminate(true);
                activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                activity.progressDialog.setCancelable(false);
                activity.progressDialog.show();

                // Copy edited fields back and remember whether anything changed
                activity.flagged = false;
                if (activity.questionInput != null){
                    String value = activity.questionInput.getText().toString().trim();
                    // Each input is trimmed before comparing, so a stored "Merlot" and a typed
                    // "Merlot  " count as unchanged. A null stored text always differs and is
                    // replaced. An input view that is null is skipped and leaves its stored text
                    // as it is.
                    if (!value.equals(activity.selectedQuiz.questionText)){
                        activity.flagged = true;
                        activity.selectedQuiz.questionText = value;
                    }
                }
                if (activity.answer1Input != null){
                    String value = activity.answer1Input.getText().toString().trim();
                    if (!value.equals(activity.selectedQuiz.answer1)){
                        activity.flagged = true;
                        activity.selectedQuiz.answer1 = value;
                    }
                }
                if (activity.answer2Input != null){
                    String value = activity.answer2Input.getText().toString().trim();
                    if (!value.equals(activity.selectedQuiz.answer2)){
                        activity.flagged = true;
                        activity.selectedQuiz.answer2 = value;
                    }
                }
                if (activity.answer3Input != null){
                    String value = activity.answer3Input.getText().toString().trim();
                    if (!value.equals(activity.selectedQuiz.answer3)){
                        activity.flagged = true;
                        activity.selectedQuiz.answer3 = value;
                    }
                }
                if (activity.answer4Input != null){
                    String value = activity.answer4Input.getText().toString().trim();
                    if (!value.equals(activity.selectedQuiz.answer4)){
                        activity.flagged = true;
                        activity.selectedQuiz.answer4 = value;
                    }
                }
            }

            @Override
            public Object doInBackground(Object[] params) {

                // Points are requested only after the upload succeeds. With count 0 or -3,
                // addPoints is skipped and the result is true. With count 5,
                // addPoints(quiz.userId, 5, Question) is called, and if it fails the result is
                // false and the warning appears even though the upload already went through.
                if (manager.uploadItem(context, quiz, status, activity.flagged)) {
                    if (count <= 0) {
                        quiz.state = status;
                        return true;
                    }
                    else if (manager.addPoints(quiz.userId, count, CloudRecordStore.RequestKind.Question)){
                        quiz.state = status;
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onPostExecute(Object result) {

                // Cards are refreshed whether or not the work succeeded; after a failure
                // quiz.state still holds its old value.
                QuizManagerActivity.refreshCardsFor(activity, quiz);
                try {
                    // A dismissal that throws, for example because the window is gone, is ignored
                    // so the result handling below still runs.
                    if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                } catch (final Exception ignored) {
                }

                // Success closes the editing dialog; failure keeps it open behind a non-cancelable
                // warning so the action can be retried.
                if ((Boolean) result) {
                    activity.alertDialog.dismiss();
                } else {
                    new AlertDialog.Builder(context, R.style.AlertDialog)
                        .setCancelable(false)
                        .setIcon(R.drawable.ic_warning)
                        .setTitle(R.string.internet_not_available)
                        .setMessage(R.string.check_internet)
                        .setPositiveButton(R.string.ok, null)
                        .show();
                }
            }
        }.execute();
    }
}
