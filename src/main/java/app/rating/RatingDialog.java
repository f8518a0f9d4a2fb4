package app.rating;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import dcm.developer.sommelierquiz.R;

/**
 * Rating prompt. It keeps state in preferences named after the package: accessCount, and
 * ratingMessage, which is -1 once the user has rated and otherwise counts "remind later" presses.
 */
public class RatingDialog implements DialogInterface.OnClickListener {
	
	public final Context context;
	public final SharedPreferences preferences;
	public AlertDialog dialog;
	public View dialogView;
	public TextView contentText;
	public TextView bottomText;
	public RatingBar ratingBar;
	
	
	public RatingDialog(Context context) {
		this.context = context;
		// Mode 0 is MODE_PRIVATE, the same preferences file that onClick writes.
		this.preferences = context.getSharedPreferences(context.getPackageName(), 0);
	}
	
	public final void buildDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final LayoutInflater inflater = LayoutInflater.from(context);
		// Create an "evaluation dialog box"
		this.dialogView = inflater.inflate(R.layout.layout_stars_google, null);
		
		// Add some text that asks to leave a positive or negative comment
		Resources resources = context.getResources();
		
		this.contentText = (TextView) dialogView.findViewById(R.id.text_content);
		this.contentText.setText(context.getString(R.string.work_to_offer)
				+ "\n\n"
				+ context.getString(R.string.appreciate_feedback));
		
		this.bottomText = (TextView) dialogView.findViewById(R.id.text_bottom);
		this.bottomText.setText(context.getString(R.string.positive_evaluation) + " :-)");
		
		ratingBar = (RatingBar) dialogView.findViewById(R.id.ratingBar);
		// Starting at five stars means an untouched positive press leads to the store page.
		ratingBar.setRating(5.0f);
		
		// Tint the stars dark yellow
		int starColor = context.getResources().getColor(R.color.darkYellow);
		LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();  
		// Layers 1 and 2 are tinted; layer 0, the empty-star background, keeps its own color.
		stars.getDrawable(1).setColorFilter(starColor, PorterDuff.Mode.SRC_ATOP);
		stars.getDrawable(2).setColorFilter(starColor, PorterDuff.Mode.SRC_ATOP);
		
		builder.setTitle(resources.getString(R.string.rating) + " " 
				+ resources.getString(R.string.app_name))
				.setView(dialogView);
		
		// Add 2 buttons ("remind later" and "rating")
		builder.setNegativeButton(resources.getString(R.string.remind_later), this);
		builder.setPositiveButton(resources.getString(R.string.rating), this);
		
		this.dialog = builder.create();
	}
	
	public void showIfDue(int minAccessCount) {
		buildDialog();
		
		// Show only once the access count is reached and the user has not rated yet
		int accessCount = preferences.getInt("accessCount", 0);
		int rate = preferences.getInt("ratingMessage", 0);
		
		// A negative ratingMessage, written after the user rates, stops the prompt for good.
		if (accessCount >= minAccessCount && rate >= 0) {
			buildDialog();
			dialog.show();	// Display information dialog box
		}
	}
	
	@Override
	public void onClick(DialogInterface dialogIn, int whichButton){
		// Any positive press counts as rated, even below five stars when it only opens the email
		// chooser.
		if(whichButton == DialogInterface.BUTTON_POSITIVE) {
			if (ratingBar.getRating() >= 5.0f) {
				// If 5 stars, redirect user to the play store
				final String appPackageName = context.getPackageName();
		    	try {
					// The market scheme opens the Play Store app. Without a handler for it, the
					// web URL is used instead.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
				}
			} else {
				// If < 5 stars, ask user to give us an email to improve the app
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/email");
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.app_improvement) + " " + context.getString(R.string.app_name));
				intent.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(R.string.write_improvement) + "\n");
				context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_email)));
			}
			
			// Remember that the user has rated the app
			SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("ratingMessage", -1);	// Memorize this -1 value do not display rating message anymore
			editor.apply();
		}
	    
		if(whichButton == DialogInterface.BUTTON_NEGATIVE) {
			// If remind later, reset the access count so the dialog box is shown again later
			int rate = preferences.getInt("ratingMessage", 0); // Count number of times we do not rate
			SharedPreferences.Editor editor = preferences.edit();
			
			// The prompt returns only when accessCount climbs back to minAccessCount. With
			// minAccessCount 3, that is 10 steps of one after the first postponement and 46 after
			// later ones.
			if (rate == 0)
				editor.putInt("accessCount", -7);
			else
				editor.putInt("accessCount", -43);
				
			// This count stays non-negative, so postponing never disables the prompt.
			editor.putInt("ratingMessage", rate + 1);
			editor.apply();
		}
		
		dialog.hide();
	}
}
