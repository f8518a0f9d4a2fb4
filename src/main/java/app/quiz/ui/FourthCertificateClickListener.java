/*
 * Handles clicks on the fourth certificate: from level 4 it shows levelBitmap4 and makes
 * sharePath4 the path to share, and below that it shows the unavailable dialog.
 */
package app.quiz.ui;

import android.view.View;

import dcm.developer.sommelierquiz.activity.ExamActivity;

public final class FourthCertificateClickListener implements View.OnClickListener {

    /**
     * Kept only to reach the task's activity, which is read again on each click.
     */
    private final ExamLoadTask task;

    public FourthCertificateClickListener(ExamLoadTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(View v) {
        final ExamActivity mainActivity = this.task.activity;
        // Only level 4 opens this certificate; sharedCertificatePath is set so
        // CertSaveClickListener later passes the level 4 path.
        if (mainActivity.examLevel >= 4) {
            // An examLevel of 3 or lower skips this branch, so the shared path stays unchanged.
            ExamActivity.showCertificateDialog(mainActivity, mainActivity.levelBitmap4);
            mainActivity.sharedCertificatePath = mainActivity.sharePath4;
        } else
            ExamActivity.showCertificateUnavailableDialog(mainActivity);
    }
}
