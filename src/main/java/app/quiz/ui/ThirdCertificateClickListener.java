/*
 * Handles clicks on the third certificate: from level 3 it shows levelBitmap3 and makes sharePath3
 * the path to share, and below that it shows the unavailable dialog.
 */
package app.quiz.ui;

import android.view.View;

import dcm.developer.sommelierquiz.activity.ExamActivity;

public final class ThirdCertificateClickListener implements View.OnClickListener {
    public final ExamLoadTask owner;

    public ThirdCertificateClickListener(ExamLoadTask owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // For example, an examLevel of 3 or 4 opens it, while 2 or lower leads to the unavailable
        // dialog.
        if (owner.activity.examLevel >= 3) {
            ExamActivity.showCertificateDialog(owner.activity, owner.activity.levelBitmap3);
            owner.activity.sharedCertificatePath = owner.activity.sharePath3;
        } else
            ExamActivity.showCertificateUnavailableDialog(owner.activity);
    }
}
