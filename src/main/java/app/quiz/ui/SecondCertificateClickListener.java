/*
 * Handles clicks on the second certificate: from level 2 it shows levelBitmap2 and makes
 * sharePath2 the path to share, and below that it shows the unavailable dialog.
 */
package app.quiz.ui;

import android.view.View;

import dcm.developer.sommelierquiz.activity.ExamActivity;

public final class SecondCertificateClickListener implements View.OnClickListener {
    public final ExamLoadTask owner;

    public SecondCertificateClickListener(ExamLoadTask owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // For example, an examLevel of 1 fails this test, while 2, 3 or 4 pass it.
        if (owner.activity.examLevel >= 2) {
            ExamActivity.showCertificateDialog(owner.activity, owner.activity.levelBitmap2);
            owner.activity.sharedCertificatePath = owner.activity.sharePath2;
        } else
            ExamActivity.showCertificateUnavailableDialog(owner.activity);
    }
}
