/*
 * Dialog button handler that leaves the exam quiz: it starts ExamActivity and then finishes
 * ExamQuizActivity, so Back does not return to the quiz.
 */
package app.quiz.ui;

import android.content.DialogInterface;
import android.content.Intent;

import dcm.developer.sommelierquiz.activity.ExamActivity;
import dcm.developer.sommelierquiz.activity.ExamQuizActivity;

public class ExamQuizToExamListener implements DialogInterface.OnClickListener {

  private final ExamQuizActivity examQuizActivity;

  public ExamQuizToExamListener(ExamQuizActivity examQuizActivity) {
    this.examQuizActivity = examQuizActivity;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
    Intent intent = new Intent(examQuizActivity, ExamActivity.class);
    examQuizActivity.startActivity(intent);
    examQuizActivity.finish();
  }

}
