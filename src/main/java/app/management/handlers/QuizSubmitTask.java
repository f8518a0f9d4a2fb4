/*
 * Uploads a quiz question with a new moderation state in the background while a spinner blocks the
 * activity. It then refreshes the matching cards and either closes the editing dialog on success
 * or shows a connection warning on failure. Unlike QuizBonusSubmitListener, it neither copies
 * edited texts nor awards points.
 */
package app.management.handlers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.management.QuizManagerActivity;

import app.cellar.data.Certificate;
import app.cellar.data.Question;
import app.cloud.CloudRecordStore;

@SuppressWarnings("unchecked")
public class QuizSubmitTask extends AsyncTask {

    public final QuizManagerActivity activity;
    public final CloudRecordStore manager;
    public final Context context;
    public final Certificate quiz;
    public final Question.QuestionState status;

    public QuizSubmitTask(QuizManagerActivity activity, CloudRecordStore manager, Context context, Certificate quiz, Question.QuestionState status) {
        this.activity = activity;
        this.manager = manager;
        this.context = context;
        this.quiz = quiz;
        this.status = status;
    }

    @Override
    public void onPreExecute() {

        activity.progressDialog.setTitle(activity.getString(R.string.loading));
        activity.progressDialog.setMessage(activity.getString(R.string.waiting));
        activity.progressDialog.setIndeterminate(true);
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();
    }

    @Override
    public Object doInBackground(Object[] params) {

        // activity.flagged is read as earlier code left it; this task does not compute it.
        // quiz.state changes only when uploadItem reports success, so after a failure the
        // refreshed cards keep the old state.
        if (manager.uploadItem(context, quiz, status, activity.flagged)) {
            quiz.state = status;
            return true;
        }
        return false;
    }

    @Override
    public void onPostExecute(Object result) {

        QuizManagerActivity.refreshCardsFor(activity, quiz);
        try {
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
        } catch (final Exception ignored) {
        }

        // On success the activity's dialog is closed; on failure it stays open under the warning
        // so the same action can be retried.
        if ((Boolean) result) {
            activity.alertDialog.dismiss();
        } else {
            new AlertDialog.Builder(context, R.style.AlertDialog)
                .setCancelable(false)
                .setIcon(R.drawable.ic_warning)
                .setTitle(R.string.internet_not_available)
                .setMessage(R.string.check_internet)
                .setPositiveButton(activity.getString(R.string.ok), null)
                .show();
        }
    }
}
