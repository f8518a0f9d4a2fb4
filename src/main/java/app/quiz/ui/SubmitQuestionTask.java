package app.quiz.ui;

import app.util.AppUtils;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.firebase.database.FirebaseDatabase;

import app.cellar.data.QuestionBase;
import app.cloud.ClearMissPropListener;
import app.cloud.CloudRecordStore;
import app.cloud.DocWriteFailureListener;
import app.chooser.PathKeys;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.StartActivity;

import java.util.HashMap;

/**
 * Writes one proposed question and blocks its worker thread until the write reports back or the
 * wait ends.
 */
public class SubmitQuestionTask extends AsyncTask<Void, Void, Boolean> {

    public final AddQuestionListener listener;
    public final QuestionBase question;

    public SubmitQuestionTask(AddQuestionListener listener, QuestionBase question) {
        this.listener = listener;
        this.question = question;
    }

    @Override
    protected void onPreExecute() {
        listener.activity.progressDialog.setTitle(listener.activity.getString(R.string.loading));
        listener.activity.progressDialog.setMessage(listener.activity.getString(R.string.waiting));
        listener.activity.progressDialog.setIndeterminate(true);
        listener.activity.progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        listener.activity.progressDialog.setCancelable(false);
        listener.activity.progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        boolean ok = true;
        boolean samePending = false;

        // wait while the same question is still pending from an earlier attempt
        if (listener.activity.missPropQuestion) {
            // The pending question is matched by toString(), so that text must stay the same for
            // an unchanged question. The loop sleeps at most 10 times for 2 s each, about 20 s in
            // total, and stops early once readFailedProposal returns null.
            if (question.toString().equals(AppUtils.readFailedProposal(listener.context))) {
                samePending = true;
                int count = 0;
                while (AppUtils.readFailedProposal(listener.context) != null && ++count < 11) {
                    try {
                        Thread.sleep(200 * 10);
                    } catch (Exception ignored) {

                    }
                }
            }
        }


        CloudRecordStore cloudStore = listener.cloudStore;
        // A write happens unless this very question was pending and readFailedProposal was cleared during the
        // wait, which means the earlier attempt got through; then ok stays true and nothing is sent.
        if (!samePending || AppUtils.readFailedProposal(listener.context) != null) {
            cloudStore.done = false;
            cloudStore.success = false;
            // Empty optional fields are left out of the map rather than stored as empty strings.
            // Each question is stored under a freshly generated key.
            HashMap<String, Object> questionData = new HashMap<>();
            questionData.put("l", question.language);
            questionData.put("i", question.questionText);
            questionData.put("1", question.answer1);
            questionData.put("2", question.answer2);
            if (question.answer3 != null && !question.answer3.isEmpty()) {
                questionData.put("3", question.answer3);
            }
            if (question.answer4 != null && !question.answer4.isEmpty()) {
                questionData.put("4", question.answer4);
            }
            if (question.userId != null && !question.userId.isEmpty()) {
                questionData.put("u", question.userId);
            }
            HashMap<String, Object> entry = new HashMap<>();
            entry.put(PathKeys.newKey(), questionData);
            FirebaseDatabase.getInstance().getReference().child("q").updateChildren(entry)
                    .addOnSuccessListener(new ClearMissPropListener(cloudStore))
                    .addOnFailureListener(new DocWriteFailureListener(cloudStore));
            // Polls every 200 ms, up to 50 times, for about 10 s. On timeout, success keeps the
            // false value set above and the submit counts as failed.
            int count = 0;
            try {
                do {
                    Thread.sleep(200);
                    count++;
                } while (!cloudStore.done && count < 50);
            } catch (Exception ignored) {
            }
            ok = cloudStore.success;
        }

        // On success the failure flag is cleared and points are applied only when a user id
        // exists. On failure the question text is kept under "MissPropQuestion" for the check at
        // the start of doInBackground.
        if (ok) {
            listener.activity.missPropQuestion = false;
            if (question.userId != null) {
                listener.cloudStore.applyPoints(question.userId, 4, CloudRecordStore.RequestKind.Question, true);
            }
        } else {
            listener.activity.missPropQuestion = true;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(listener.context).edit();
            editor.putString("MissPropQuestion", question.toString());
            editor.apply();
        }

        return ok;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        try {

            if (listener.activity.progressDialog != null && listener.activity.progressDialog.isShowing()) {
                listener.activity.progressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        String infoText = null;
        // Only a success closes the add-question dialog. After a failure the typed text stays in
        // place for another try.
        if (result) {
            infoText = listener.activity.getString(R.string.thank_for_add_quiz);
            if (StartActivity.quizData != null) {
                infoText += " " + listener.activity.getString(R.string.receive_bonus);
            }
            infoText += ".";
            new AlertDialog.Builder(listener.context, R.style.AlertDialog)
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_check_green)
                    .setTitle(R.string.quiz_add)
                    .setMessage(infoText)
                    .setPositiveButton(listener.activity.getString(R.string.ok), null)
                    .show();
            listener.dialog.dismiss();
        } else {
            new AlertDialog.Builder(listener.context, R.style.AlertDialog)
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_warning)
                    .setTitle(R.string.internet_not_available)
                    .setMessage(R.string.check_internet)
                    .setPositiveButton(listener.activity.getString(R.string.ok), null)
                    .show();
        }
    }

}
