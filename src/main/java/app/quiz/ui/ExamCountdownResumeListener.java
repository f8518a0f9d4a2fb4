/*
 * Dialog button that resumes the ExamQuizActivity countdown from the seconds still left, whichever
 * button was pressed.
 */
package app.quiz.ui;

import android.content.DialogInterface;

import dcm.developer.sommelierquiz.activity.ExamQuizActivity;

public final class ExamCountdownResumeListener implements android.content.DialogInterface.OnClickListener {

  /**
   * Read on each click, so the remaining time is the value at that moment.
   */
  private final ExamQuizActivity examActivity;

  public ExamCountdownResumeListener(ExamQuizActivity examActivity) {
    this.examActivity = examActivity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int w) {
    // remainingSeconds is in seconds and startCountdown takes milliseconds, so 90 becomes 90000.
    examActivity.startCountdown(examActivity.remainingSeconds * 1000);
  }

}
