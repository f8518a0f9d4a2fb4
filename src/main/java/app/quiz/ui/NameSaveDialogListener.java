/*
 * Handles the name dialog's confirm button. A blank name shows a toast and reopens the dialog;
 * otherwise certificates are built for that name and the current level's certificate is shown.
 */
package app.quiz.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.Toast;

import app.storage.records.AnswerHistory;
import app.storage.records.AttemptRecord;
import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.ExamActivity;

public class NameSaveDialogListener implements DialogInterface.OnClickListener {

    private final ExamActivity activity;
    private final AnswerHistory examResult;
    private final EditText nameField;

    public NameSaveDialogListener(ExamActivity activity, EditText input, AnswerHistory an) {
        this.activity = activity;
        this.nameField = input;
        this.examResult = an;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (this.nameField.getText().toString().trim().isEmpty()) {
            Toast.makeText(this.activity.getApplicationContext(), R.string.invalid_name, Toast.LENGTH_LONG).show();
            // Reopening with the same history lets the user try again; nothing below runs for a
            // blank name.
            ExamActivity.showNameInputDialog(this.activity, this.examResult);
            return;
        }
        // The count is the list size minus one, so the loop leaves out the last attempt. E.g. 4
        // records visit indexes 0 to 2, while an empty list gives -1 and no pass.
        int attempts = this.examResult.attempts == null ? 0 : this.examResult.attempts.size() - 1;
        for (int k = 0; k < attempts; k++) {
            AttemptRecord an = this.examResult.attempts.get(k);
            if (!an.correct) {
                // Runs for each earlier attempt whose correct flag is false, using that attempt's
                // id as the level.
                ExamActivity.createCertificateBitmap(this.activity, this.nameField.getText().toString(), an.id, false);
            }
        }
        Bitmap mBitmap = ExamActivity.createCertificateBitmap(this.activity, this.nameField.getText().toString(), this.activity.examLevel, false);
        ExamActivity.showCertificateDialog(this.activity, mBitmap);
    }

}
