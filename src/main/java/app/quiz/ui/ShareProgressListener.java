/*
 * Dialog button that shares the exam through ExamActivity's storage permission check, passing
 * shareBonusGiven as the flag.
 */
package app.quiz.ui;

import android.content.DialogInterface;

import dcm.developer.sommelierquiz.activity.ExamActivity;

public class ShareProgressListener implements DialogInterface.OnClickListener {

  private final ExamActivity examActivity;

  public ShareProgressListener(ExamActivity examActivity) {
    this.examActivity = examActivity;
  }

  /**
   * The button id is ignored, and shareBonusGiven is read at click time.
   */
  @Override
  public void onClick(DialogInterface dialog, int id) {
    // Shares the passed exam after the storage permission check.
    examActivity.checkStoragePermissionAndShare(examActivity.shareBonusGiven);
  }

}
