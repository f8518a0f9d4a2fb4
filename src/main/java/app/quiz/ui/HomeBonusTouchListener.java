/*
 * Shows an information dialog about the friend-registration bonus when the bound view is touched;
 * its OK button only closes the dialog.
 */
package app.quiz.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.HomeActivity;

public class HomeBonusTouchListener implements View.OnTouchListener {
	public final HomeActivity activity;
	/**
	 * Point total whose level decides the message prefix; it is fixed when the listener is built.
	 */
	public final int totalPoints;
	public final Context context;
	
	public HomeBonusTouchListener(HomeActivity activity, int totalPoints, Context context) {
		this.activity = activity;
		this.totalPoints = totalPoints;
		this.context = context;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		String message = "";
		// The "from next level" prefix is added only when the level of the total points is 1 or less.
		if (activity.pointsCalculator.levelFor(totalPoints) <= 1)
			message += context.getString(R.string.from_next_level) + " ";
		message += context.getString(R.string.if_friends_register);
		new AlertDialog.Builder(context, R.style.AlertDialog)
				.setTitle(context.getString(R.string.quiz) + " Bonus")
				.setMessage(message)
				.setPositiveButton(activity.getString(R.string.ok), null)
				.setIcon(R.drawable.ic_share_black)
				.show();
		// Returning false leaves the touch unconsumed, so the view still gets its own handling of
		// the event.
		return false;
	}
}
