/*
 * Sends a state change for one report to the cloud store off the UI thread while the activity's
 * spinner is shown. Only when sendItemUpdate returns true is the new state written to the local
 * report. Either way the cards are refreshed and the spinner is closed; then the activity's
 * alertDialog is dismissed on success, or a connection warning is shown on failure.
 */
package app.management.handlers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.management.ReportsManagerActivity;

import app.cellar.data.Question.QuestionState;
import app.cellar.data.Report;
import app.cloud.CloudRecordStore;

public class SaveReportTask extends AsyncTask<Void, Void, Boolean> {

	public final ReportsManagerActivity activity;
	public final CloudRecordStore repository;
	public final Context context;
	public final Report report;
	public final QuestionState details;
	
	public SaveReportTask(ReportsManagerActivity activity, CloudRecordStore repository, Context context, Report report, QuestionState details) {
		this.activity = activity;
		this.repository = repository;
		this.context = context;
		this.report = report;
		this.details = details;
	}
    
    @Override
    public Boolean doInBackground(Void... params) {
    	if (repository.sendItemUpdate(context, report, details)) {
    		// The local state changes only after the remote update succeeds, so a failed save
    		// leaves the report as it was.
    		report.state = details;
    		return true;
    	}
    	else
    		return false;
    }
    
    @Override
    public void onPostExecute(Boolean result) {
    	// Cards are refreshed on failure too, in which case the report still carries its old
    	// state.
    	ReportsManagerActivity.refreshCardsFor(activity, report);
    	
    	try {
	        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
	        	activity.progressDialog.dismiss();
	        }
		} catch (Exception ex) {
		}
		
    	if (result) {
    		// On failure this dialog is not dismissed and stays open.
    		activity.alertDialog.dismiss();
    	}
    	else
    	{
    		// Display "Internet not available" message 
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialog);
			alertDialogBuilder
				.setCancelable(false)
				.setIcon(R.drawable.ic_warning)
				.setTitle(R.string.internet_not_available)
				.setMessage(R.string.check_internet)
				.setPositiveButton(activity.getString(R.string.ok), null)
				.show();
    	}
    }

    @Override
    public void onPreExecute() {
    	activity.progressDialog.setTitle(activity.getString(R.string.loading));
    	activity.progressDialog.setMessage(activity.getString(R.string.waiting));
    	activity.progressDialog.setIndeterminate(true);
    	activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	activity.progressDialog.setCancelable(false);
    	activity.progressDialog.show();
    }
}
