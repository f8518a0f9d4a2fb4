/*
 * Click handler for the first certificate. From exam level 1 upward it shows the level-one
 * certificate image and makes sharePath1 the path to share. Below level 1 it shows the unavailable
 * dialog and leaves the share path unchanged.
 */
package app.quiz.ui;

import android.view.View;

import dcm.developer.sommelierquiz.activity.ExamActivity;

public final class FirstCertificateClickListener implements View.OnClickListener {
    public final ExamLoadTask owner;

    public FirstCertificateClickListener(ExamLoadTask owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (owner.activity.examLevel >= 1) {
            ExamActivity.showCertificateDialog(owner.activity, owner.activity.levelBitmap1);
            owner.activity.sharedCertificatePath = owner.activity.sharePath1;
        } else
            ExamActivity.showCertificateUnavailableDialog(owner.activity);
    }
}
