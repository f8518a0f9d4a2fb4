/*
 * Forwards a view click to ExamQuizActivity.showReportDialog, leaving all report dialog logic to
 * the activity.
 */
package app.quiz.ui;

import android.view.View;

import dcm.developer.sommelierquiz.activity.ExamQuizActivity;

public final class ExamReportClickListener implements android.view.View.OnClickListener {

  private final ExamQuizActivity examActivity;

  public ExamReportClickListener(ExamQuizActivity examActivity) {
    this.examActivity = examActivity;
  }

  @Override
  public final void onClick(View p1) {
    examActivity.showReportDialog();
  }

}
