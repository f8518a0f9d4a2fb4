/*
 * Saves the exam date to Firebase and, only if the write is confirmed, opens ExamQuizActivity at
 * the next level. doInBackground loads the stats record into StartActivity.quizData.data if it is
 * missing and writes upperBound under /users/<title>/ed. It then polls the done and success flags
 * of the cloud store that is handed to both listeners. onPostExecute dismisses progressDialog2,
 * then either launches the quiz or shows the no-internet dialog.
 */
package app.quiz.ui;

import me.leolin.shortcutbadger.ShortcutBadger;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import app.cloud.CloudRecordStore;
import app.cloud.ExamDateSaveSuccessListener;
import app.cloud.ExamDateSaveFailureListener;
import app.cloud.PostRecord;
import dcm.developer.sommelierquiz.activity.ExamActivity;
import dcm.developer.sommelierquiz.activity.ExamQuizActivity;
import dcm.developer.sommelierquiz.activity.StartActivity;

public class ExamSyncTask extends AsyncTask<Void, Void, Void> {

    private final ExamActivity activity;

    public ExamSyncTask(ExamActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        boolean dateSaved = false;
        // Cleared first, so a missing record or a failed write leaves it false and sends
        // onPostExecute to the no-internet dialog.
        this.activity.examDateSaved = false;
        if (StartActivity.quizData != null && StartActivity.quizData.data == null) {
            StartActivity.quizData.data = this.activity.cloudStore.loadStats(FirebaseAuth.getInstance().getCurrentUser());
        }
        if (StartActivity.quizData != null && StartActivity.quizData.data != null) {
            PostRecord record = StartActivity.quizData.data;
            // upperBound is set from serverDate; its string form is used in the chain below.
            record.upperBound = this.activity.serverDate;
            CloudRecordStore store = this.activity.cloudStore;
            // Reset before the write, because a done flag left true by an earlier call would end
            // the wait after the first poll.
            store.success = false;
            store.done = false;
            FirebaseDatabase.getInstance().getReference().child("/users").child(record.title).child("ed").setValue(record.upperBound.toString())
                    .addOnSuccessListener(new ExamDateSaveSuccessListener(store)).addOnFailureListener(new ExamDateSaveFailureListener(store));
            // wait for the write result, at most 50 polls of 200 ms
            int tries = 0;
            try {
                do {
                    Thread.sleep(200L);
                    tries++;
                } while (!store.done && tries < 50);
                // When the polls run out without done, success is read as it stands, which the
                // reset above left false unless a listener has set it. The worst case blocks about
                // 10 seconds.
                dateSaved = store.success;
            } catch (Exception ignored) {
            }
            if (dateSaved)
                this.activity.examDateSaved = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        try {
            if (this.activity.progressDialog2 != null && this.activity.progressDialog2.isShowing())
                this.activity.progressDialog2.dismiss();
        } catch (Exception ignored) {
        }
        if (this.activity.examDateSaved) {
            ShortcutBadger.removeCount(this.activity.getApplicationContext());
            StartActivity.languageChecked = false;
            Intent intent = new Intent(this.activity, ExamQuizActivity.class);
            // The next level is passed, e.g. examLevel 2 starts the level 3 exam.
            intent.putExtra("ExamLevel", this.activity.examLevel + 1);
            this.activity.startActivity(intent);
            this.activity.finish();
        } else {
            this.activity.showInternetUnavailableDialog();
        }
    }
}
