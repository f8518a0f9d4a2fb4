/*
 * Builds one selectable row of the question report from a Question. The row layout is inflated at
 * a fixed height, the date, language, name and user columns are padded to fixed widths, and the
 * background is coloured by the question's state. refreshBackground can be called again after the
 * state changes to recolour the row, and setChecked drives the row's checkbox.
 */
package app.views.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import dcm.developer.sommelierquiz.R;

import app.cellar.data.Question;
import app.chooser.TextPadding;

/**
 * One row of the question report list, coloured by the question's state.
 */
public class ReportRecordView extends LinearLayout
{
	public Question question;
	public View rowView;
	public CheckBox checkBox;
	public ReportRecordView(Context context, Question question, int recordHeight)
	{
		super(context);
		this.question = question;

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent, so the layout params are set by hand before the row is added
		// to this layout.
		rowView = inflater.inflate(R.layout.layout_report_record, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, recordHeight);
		params.setMargins(5, 5, 5, 5);
		rowView.setLayoutParams(params);
		this.addView(rowView);
		// Must follow the rowView assignment, since refreshBackground paints rowView and reads the
		// question stored above.
		refreshBackground();


		// findViewById searches this view's children, so these lookups work only after rowView has
		// been added.
		checkBox = (CheckBox) findViewById(R.id.checkBoxSel);

		TextView tvDate = (TextView) findViewById(R.id.textViewDate);
		TextView tvLanguage = (TextView) findViewById(R.id.textViewLanguage);
		TextView tvQ = (TextView) findViewById(R.id.textViewQuestion);
		TextView tvUser = (TextView) findViewById(R.id.textViewUser);

		tvDate.setText(TextPadding.padTo(question.getTimestamp().formatDate(), 10));
		tvLanguage.setText(TextPadding.padTo(question.getLanguage(), context.getString(R.string.language).length()));
		tvQ.setText(TextPadding.padTo(question.getName(), 5));
		// Shows yes when the question has a user id, padded to the length of the user label
		// string.
		tvUser.setText(TextPadding.padTo(context.getString(question.getUserId() != null ? R.string.yes : R.string.no), context.getString(R.string.user).length()));
	}


	public void refreshBackground()
	{
		// Orange for any state other than Approved (opaque green) or Rejected (opaque red).
		int color = getResources().getColor(R.color.orange);
		if (question.getState() == Question.QuestionState.Approved)
			color = 0xff00FF00;
		else if (question.getState() == Question.QuestionState.Rejected)
			color = 0xffff0000;
		rowView.setBackgroundColor(color);
	}

	public Question getQuestion()
	{
		return question ;
	}

	public void setChecked( boolean c )
	{
		checkBox.setChecked(c);
	}

}
