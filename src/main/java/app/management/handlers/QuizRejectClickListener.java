/*
 * Reject button handler of the proposed-question dialog; each click passes the activity's selected
 * quiz, read at click time, to changeState with the Rejected state.
 */
package app.management.handlers;

import android.view.View;

import dcm.developer.sommelierquiz.management.QuizManagerActivity;

import app.cellar.data.Question;

public class QuizRejectClickListener implements View.OnClickListener {

    public final QuizManagerActivity activity;

    public QuizRejectClickListener(QuizManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        QuizManagerActivity.changeState(activity, activity.selectedQuiz, Question.QuestionState.Rejected);
    }
}
