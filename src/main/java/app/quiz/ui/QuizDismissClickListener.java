package app.quiz.ui;

import android.view.View;

import dcm.developer.sommelierquiz.activity.QuizActivity;

public class QuizDismissClickListener implements View.OnClickListener {

  private final QuizActivity quizActivity;

  public QuizDismissClickListener(QuizActivity quizActivity) {
    this.quizActivity = quizActivity;
  }

  @Override
  public void onClick(View v) {
    // imageDialog must already exist on the activity when this click arrives.
    quizActivity.imageDialog.dismiss();
  }

}
