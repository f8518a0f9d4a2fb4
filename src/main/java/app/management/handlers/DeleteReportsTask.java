/*
 * Deletes the reports whose cards are checked from the "r" node of the Firebase database, one
 * request at a time, and drops each deleted report from the activity's card list. onPreExecute
 * shows the spinner and gathers the checked keys into activity.labels. doInBackground sends each
 * delete and waits for the outcome through the done and success flags on activity.dataLoader.
 * onPostExecute reapplies the filter, closes the spinner and shows a warning when nothing was
 * deleted.
 */
package app.management.handlers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.database.FirebaseDatabase;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.management.ReportsManagerActivity;

import app.cloud.DocSetFailureListener;
import app.cloud.SettingsSaveSuccessListener;
import app.views.report.ReportRecordView;

import java.util.ArrayList;
import java.util.HashMap;

public class DeleteReportsTask extends AsyncTask<Void, Void, Boolean> {

	public final ReportsManagerActivity activity;
	public final Context context;
	
	public DeleteReportsTask(ReportsManagerActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}
    
    @Override
    public Boolean doInBackground(Void... params) {
    	boolean result = false;
    	
		for (String label : activity.labels) {
    		boolean success = false;
    		// Both flags are cleared before each request so the wait below reads this label's
    		// outcome, not the one left by the previous label.
    		activity.dataLoader.done = false;
    		activity.dataLoader.success = false;
    		// Setting the key to null under "r" removes the report.
    		HashMap<String, Object> updates = new HashMap<String, Object>();
    		updates.put(label, null);
    		FirebaseDatabase.getInstance().getReference().child("r").updateChildren(updates)
    				.addOnSuccessListener(new SettingsSaveSuccessListener(activity.dataLoader, context))
    				.addOnFailureListener(new DocSetFailureListener(activity.dataLoader));
    		
    		try {
        		// Wait up to 10 seconds for the listeners to report completion.
        		int count = 0;
        		
        		// The loop sleeps at least once and gives up after 50 rounds of 200 ms, so a
        		// request with no answer costs 10 seconds before success is read as it stands.
        		do {
    				Thread.sleep(200);
    				count ++;
    	    	} while (!activity.dataLoader.done && count < 50);
        		
        		success = activity.dataLoader.success;
    		} catch (Exception ex) {
				// If the sleep is interrupted, whatever the success flag holds at that moment is
				// taken.
				success = activity.dataLoader.success;
			}
    		
			if (success) {
				// Remove the deleted report from the list of cards.
				for (int i = 0; i < activity.allCards.size(); i ++) {
					// Only the first card with this key is removed, and the break stops the loop
					// right after the list shifts.
					if (activity.allCards.get(i).getQuestion().getKey().equals(label)) {
						activity.allCards.remove(i);
						break;
					}
				}
				// One successful delete is enough: with three labels and one success the task
				// returns true and no warning appears.
				result = true;
			}
    	}
		
		return result;
    }
    
    @Override
    public void onPostExecute(Boolean result) {
    	activity.applyFilter();
    	
    	try {
	        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
	        	activity.progressDialog.dismiss();
	        }
		} catch (Exception ex) {
		}
		
    	// An empty selection also returns false, so the size check keeps it from showing the
    	// warning.
    	if (!result && activity.labels.size() > 0) {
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
    	
    	activity.labels = new ArrayList<String>();
		
		for (ReportRecordView view : activity.visibleCards) {
			if (view.checkBox.isChecked()) {
				// Save label of checked reports in a temporary list.
				activity.labels.add(view.getQuestion().getKey());	
			}
		}
    }
}
