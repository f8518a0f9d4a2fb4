/*
 * Opens the review dialog for a tapped report card. It fills a report_layout view from the Report
 * behind the card and from the bundled question the report refers to. Fields that have no data are
 * hidden. The dialog is stored in activity.alertDialog, and Approve and Reject are wired to
 * listeners that change the report's state.
 */
package app.management.handlers;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.management.ReportsManagerActivity;
import dcm.developer.sommelierquiz.management.ReportsManagerActivity.ReportsLoadTask;

import app.cellar.data.QuestionLoader;
import app.cellar.data.QuizItem;
import app.cellar.data.Report;
import app.views.report.ReportRecordView;

import java.util.ArrayList;

public class ReportDialogListener implements View.OnClickListener {

    public final ReportRecordView question;
    public final ReportsLoadTask task;

    public ReportDialogListener(ReportsLoadTask task, ReportRecordView question) {
        this.task = task;
        this.question = question;
    }

    @Override
    public void onClick(View view) {

        ReportsManagerActivity activity = task.activity;
        ReportRecordView card = question;
        ArrayList<Report> reports = ReportsManagerActivity.reports;
        View layout = LayoutInflater.from(activity).inflate(R.layout.report_layout, null);
        CheckBox wrongQuestionBox = (CheckBox) layout.findViewById(R.id.cbWrongQuestion);
        CheckBox wrongAnswerBox = (CheckBox) layout.findViewById(R.id.cbWrongAnswer);
        CheckBox wrongImageBox = (CheckBox) layout.findViewById(R.id.cbWrongImage);
        TextView dateView = (TextView) layout.findViewById(R.id.tvDate);
        TextView languageView = (TextView) layout.findViewById(R.id.tvLanguage);
        TextView questionIdView = (TextView) layout.findViewById(R.id.tvQuestionId);
        TextView userNameView = (TextView) layout.findViewById(R.id.tvUserName);
        EditText commentText = (EditText) layout.findViewById(R.id.tvComment);
        EditText questionText = (EditText) layout.findViewById(R.id.tvQuestion);
        EditText answer1Text = (EditText) layout.findViewById(R.id.tvAnswer1);
        EditText answer2Text = (EditText) layout.findViewById(R.id.tvAnswer2);
        EditText answer3Text = (EditText) layout.findViewById(R.id.tvAnswer3);
        EditText answer4Text = (EditText) layout.findViewById(R.id.tvAnswer4);
        TextView imageNameView = (TextView) layout.findViewById(R.id.imageName);
        ImageView imageView = (ImageView) layout.findViewById(R.id.imageView);

        Report report = (Report) card.getQuestion();
        dateView.setText(report.getTimestamp().formatDate());
        languageView.setText(report.getLanguage());
        // questionId is shown one-based: id 0 appears as 1.
        questionIdView.setText(String.valueOf(report.questionId + 1));
        wrongQuestionBox.setChecked(report.wrongQuestion);
        wrongAnswerBox.setChecked(report.wrongAnswer);
        wrongImageBox.setChecked(report.wrongImage);
        String userName = report.title;
        // A missing title removes the user name row with GONE, while an empty comment below uses
        // INVISIBLE and keeps its space.
        if (userName != null) {
            userNameView.setText(userName);
        } else {
            userNameView.setVisibility(View.GONE);
        }
        String comment = report.comment;
        if (comment != null && !comment.isEmpty()) {
            commentText.setText(report.comment);
        } else {
            layout.findViewById(R.id.tilComment).setVisibility(View.INVISIBLE);
            commentText.setVisibility(View.INVISIBLE);
        }

        // Find the reported question in the bundled questions of its language
        QuizItem reported = null;
        // The loop does not stop at the first hit, so with duplicate ids the last matching item is
        // shown. With no match, the question and answer fields stay empty.
        for (QuizItem item : QuestionLoader.loadQuestions(activity, report.getLanguage(), true)) {
            if (item.id == report.questionId) {
                reported = item;
            }
        }
        if (reported != null) {
            questionText.setText(reported.questionText);
            // The first two options are read without a size check, so a matching item with fewer
            // than two options throws here. The third and fourth answer fields appear only when
            // that option exists; with three options, the fourth field and its layout are hidden.
            answer1Text.setText(reported.options.get(0));
            answer2Text.setText(reported.options.get(1));
            if (reported.options.size() > 2) {
                answer3Text.setText(reported.options.get(2));
            } else {
                layout.findViewById(R.id.tilAnswer3).setVisibility(View.INVISIBLE);
                answer3Text.setVisibility(View.INVISIBLE);
            }
            if (reported.options.size() > 3) {
                answer4Text.setText(reported.options.get(3));
            } else {
                layout.findViewById(R.id.tilAnswer4).setVisibility(View.INVISIBLE);
                answer4Text.setVisibility(View.INVISIBLE);
            }
            String imageName = reported.note;
            if (imageName != null && !imageName.isEmpty()) {
                Resources resources = activity.getResources();
                imageNameView.setText(imageName);
                try {
                    // The note is used as a drawable resource name. A name with no such resource
                    // makes getIdentifier return 0 and getDrawable throw, and the catch leaves the
                    // image empty while the name text is still shown.
                    imageView.setImageDrawable(resources.getDrawable(resources.getIdentifier(imageName, "drawable",
                            activity.getPackageName())));
                } catch (Exception ignored) {
                }
            }
        }

        // All three buttons get null listeners here, so Cancel keeps the default behaviour of
        // closing the dialog.
        activity.alertDialog = new AlertDialog.Builder(activity, R.style.AlertDialog)
            .setCancelable(false)
            .setView(layout)
            .setPositiveButton(activity.getString(R.string.approve), null)
            .setNegativeButton(activity.getString(R.string.reject), null)
            .setNeutralButton(activity.getString(R.string.cancel), null)
            .create();
        // show() must come first because getButton returns null before the dialog is shown.
        // Setting listeners on the buttons themselves replaces the default dismiss, so Approve and
        // Reject leave the dialog open; activity.alertDialog lets later code close it, as
        // ReportSubmitListener does on success.
        activity.alertDialog.show();
        activity.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ReportApproveClickListener(activity, report));
        activity.alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new ReportRejectClickListener(activity, report));
    }

}
