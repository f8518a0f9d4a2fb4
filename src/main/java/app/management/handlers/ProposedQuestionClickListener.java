/*
 * Opens the review dialog for a proposed question when its report row is clicked. It fills the
 * dialog from the row's question, stores that question, the text fields and the dialog on the quiz
 * manager activity, and then wires the approve and reject buttons to listeners that read those
 * shared fields. The cancel button keeps the dialog's default closing behaviour.
 */
package app.management.handlers;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.management.QuizManagerActivity;

import app.cellar.data.Certificate;

import app.views.report.ReportRecordView;

public class ProposedQuestionClickListener implements View.OnClickListener {

    public final QuizManagerActivity.QuizzesLoadTask holder;
    public final ReportRecordView question;

    public ProposedQuestionClickListener(QuizManagerActivity.QuizzesLoadTask holder, ReportRecordView question) {
        this.holder = holder;
        this.question = question;
    }

    @Override
    public void onClick(View view) {

        LayoutInflater li = LayoutInflater.from(holder.activity);
        View layout = li.inflate(R.layout.proposed_question_layout, null);

        TextView tvDialogDate = layout.findViewById(R.id.tvDate);
        TextView tvDialogUserName = layout.findViewById(R.id.tvUserName);
        TextView tvDialogLanguage = layout.findViewById(R.id.tvLanguage);
        // The inputs are kept on the activity for later code.
        holder.activity.questionInput = layout.findViewById(R.id.tvQuestion);
        holder.activity.answer1Input = layout.findViewById(R.id.tvAnswer1);
        holder.activity.answer2Input = layout.findViewById(R.id.tvAnswer2);
        holder.activity.answer3Input = layout.findViewById(R.id.tvAnswer3);
        holder.activity.answer4Input = layout.findViewById(R.id.tvAnswer4);

        // getQuestion must return a Certificate here, otherwise the cast throws ClassCastException
        // before any dialog is built.
        holder.activity.selectedQuiz = (Certificate) question.getQuestion();

        // tvDate shows the wine's display string, and tvUserName shows title.
        tvDialogDate.setText(holder.activity.selectedQuiz.getTimestamp().formatDate());
        tvDialogLanguage.setText(holder.activity.selectedQuiz.language);

        if (holder.activity.selectedQuiz.title != null) {
            tvDialogUserName.setText(holder.activity.selectedQuiz.title);
        }

        holder.activity.questionInput.setText(holder.activity.selectedQuiz.questionText);
        holder.activity.answer1Input.setText(holder.activity.selectedQuiz.answer1);
        holder.activity.answer2Input.setText(holder.activity.selectedQuiz.answer2);
        // The third and fourth answers are optional; when null, the views keep their layout text.
        if (holder.activity.selectedQuiz.answer3 != null) {
            holder.activity.answer3Input.setText(holder.activity.selectedQuiz.answer3);
        }

        if (holder.activity.selectedQuiz.answer4 != null) {
            holder.activity.answer4Input.setText(holder.activity.selectedQuiz.answer4);
        }

        // Not cancelable, so a back press or an outside touch does not close it; only the buttons
        // act.
        holder.activity.alertDialog = new AlertDialog.Builder(holder.activity, R.style.AlertDialog)
                .setCancelable(false)
                .setView(layout)
                .setPositiveButton(R.string.approve, null)
                .setNegativeButton(R.string.reject, null)
                .setNeutralButton(R.string.cancel, null)
                .create();

        holder.activity.alertDialog.show();

        // getButton returns the buttons only after show(), so the listeners are attached here;
        // replacing a button's own click handler also stops the automatic dismiss on approve and
        // reject.
        Button approveButton = holder.activity.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        approveButton.setOnClickListener(new QuizApproveClickListener(holder.activity));

        Button rejectButton = holder.activity.alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        rejectButton.setOnClickListener(new QuizRejectClickListener(holder.activity));
    }
}
