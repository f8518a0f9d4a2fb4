package app.quiz.ui;

import dcm.developer.sommelierquiz.activity.QuizActivity;

/**
 * Wraps QuizActivity.showResults so it can run as a Runnable.
 */
public class ShowResultsRunnable implements Runnable {

  private final QuizActivity quizActivity;

  public ShowResultsRunnable(QuizActivity quizActivity) {
    this.quizActivity = quizActivity;
  }

  @Override
  public void run() {
    QuizActivity.showResults(quizActivity);
  }

}
