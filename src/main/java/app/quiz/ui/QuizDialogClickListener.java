/*
 * Dialog button handler that opens the quiz activity's report dialog, whichever button was
 * pressed.
 */
package app.quiz.ui;

import android.content.DialogInterface;

import dcm.developer.sommelierquiz.activity.QuizActivity;

public class QuizDialogClickListener implements android.content.DialogInterface.OnClickListener {

  private final QuizActivity quizActivity;

  public QuizDialogClickListener(QuizActivity quizActivity) {
    this.quizActivity = quizActivity;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    quizActivity.showReportDialog();
  }

}
