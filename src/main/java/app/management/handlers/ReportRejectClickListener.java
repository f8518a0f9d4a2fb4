/*
 * Reject button handler for the dialog built by ReportDialogListener. It passes its report and the
 * Rejected state to ReportsManagerActivity.changeState. Because it replaces the button's default
 * listener, the dialog stays open after the click.
 */
package app.management.handlers;

import android.view.View;

import dcm.developer.sommelierquiz.management.ReportsManagerActivity;

import app.cellar.data.Question;
import app.cellar.data.Report;

public class ReportRejectClickListener implements View.OnClickListener {

    public final Report report;
    public final ReportsManagerActivity activity;

    public ReportRejectClickListener(ReportsManagerActivity activity, Report report) {
        this.activity = activity;
        this.report = report;
    }

    @Override
    public void onClick(View v) {

        ReportsManagerActivity.changeState(activity, report, Question.QuestionState.Rejected);
    }

}
