package app.quiz.ui;

import dcm.developer.sommelierquiz.activity.QuizActivity;

/**
 * Wraps QuizActivity.finishQuiz so it can run as a Runnable.
 */
public class QuizFinishRunnable implements Runnable {

  private final QuizActivity quizActivity;

  public QuizFinishRunnable(QuizActivity quizActivity) {
    this.quizActivity = quizActivity;
  }

  @Override
  public void run() {
    QuizActivity.showResults(quizActivity);
  }

}
