/*
 * Opens FileSaveActivity for the certificate picked last, passing the path that the exam activity
 * keeps in its sharedCertificatePath field as the "CertFilePath" extra.
 */
package app.quiz.ui;

import android.content.Intent;
import android.view.View;

import dcm.developer.sommelierquiz.activity.ExamActivity;
import dcm.developer.sommelierquiz.activity.FileSaveActivity;

public final class CertSaveClickListener implements View.OnClickListener {
    /**
     * The exam screen holds the shared path and also serves as the Intent's context.
     */
    private final ExamActivity exam;

    public CertSaveClickListener(ExamActivity exam) {
        this.exam = exam;
    }

    @Override
    public final void onClick(View v) {
        Intent myIntent = new Intent(this.exam, FileSaveActivity.class);
        // Passes whatever the last certificate click stored, such as the level 4 path from
        // FourthCertificateClickListener.
        myIntent.putExtra("CertFilePath", this.exam.sharedCertificatePath);
        this.exam.startActivity(myIntent);
    }
}
