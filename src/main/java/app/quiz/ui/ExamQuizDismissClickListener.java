package app.quiz.ui;

import android.view.View;

import dcm.developer.sommelierquiz.activity.ExamQuizActivity;

public class ExamQuizDismissClickListener implements View.OnClickListener {

  private final ExamQuizActivity examQuizActivity;

  public ExamQuizDismissClickListener(ExamQuizActivity examQuizActivity) {
    this.examQuizActivity = examQuizActivity;
  }

  @Override
  public void onClick(View v) {
    // imageDialog must already exist on the activity when this click arrives.
    examQuizActivity.imageDialog.dismiss();
  }

}
