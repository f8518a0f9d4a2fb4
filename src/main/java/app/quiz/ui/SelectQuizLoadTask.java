/*
 * Decides in the background whether a quiz session can start, then starts it or offers a bonus
 * first. doInBackground fills the activity's sessionStore, quizReady and userLoggedIn fields and
 * may replace StartActivity.quizData.data with fresh statistics. onPostExecute reads sessionStore
 * to choose between starting the quiz, showing the bonus dialog first, or reporting that the
 * connection failed.
 */
package app.quiz.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseUser;

import app.cloud.CloudRecordStore;
import app.cloud.PostRecord;
import app.statistics.SimpleDate;
import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.SelectQuizActivity;
import dcm.developer.sommelierquiz.activity.StartActivity;

public class SelectQuizLoadTask extends AsyncTask<Void, Void, Void> {
	public final SelectQuizActivity activity;
	public final Context context;
	
	public final FirebaseUser userProfile;
	public SelectQuizLoadTask(SelectQuizActivity activity, final Context context, final FirebaseUser userProfile) {
		this.activity = activity;
		this.context = context;
		this.userProfile = userProfile;
	}
	@Override
	public Void doInBackground(Void... params) {
		// When levelFor(-1) is 1, the session date is today. Otherwise it comes from
		// fetchServerDate, and a null there ends the task, so onPostExecute shows the load failure.
		boolean isDona = activity.levelStore.levelFor(-1) == 1;
		if (isDona) {
			activity.sessionStore = SimpleDate.today();
		}
		else {
			activity.sessionStore = activity.visitTracker.fetchServerDate();
			if (activity.sessionStore == null)
				return null;
		}
		// canShowPrompt gives the first readiness answer; it is replaced below when statistics are
		// present.
		activity.quizReady = activity.visitTracker.canShowPrompt(activity.sessionStore, isDona);
		// When the session is not ready and no post record is loaded, the task stops here with
		// sessionStore already set, so onPostExecute still takes the quiz or bonus path.
		if (!activity.quizReady && (StartActivity.quizData == null || StartActivity.quizData.post == null))
			return null;
		if (!isDona && StartActivity.quizData != null) {
			PostRecord statRecord;
			final CloudRecordStore cloudStore = new CloudRecordStore(context);
			statRecord = cloudStore.loadStats(userProfile);
			if (statRecord != null) {
				StartActivity.quizData.data = statRecord;
				// A signed-in user with no stored statistics gets a new starting record. It
				// becomes quizData.data only if its upload succeeds; otherwise the loaded record
				// stays.
				if (userProfile != null && !cloudStore.userExists) {
					//create for the first time
					statRecord = new PostRecord(userProfile.getUid(), 0, 5, 0, new SimpleDate(1, 1, 2020), new SimpleDate(1, 1, 2020), false);
					if (cloudStore.uploadStats(statRecord))
						StartActivity.quizData.data = statRecord;
				}
			}
		}
		//if quiz_data was loaded set bonus
		if (StartActivity.quizData != null && StartActivity.quizData.data != null) {
			activity.quizReady = activity.visitTracker.checkPermission(StartActivity.quizData.data, activity.sessionStore, true);
			activity.userLoggedIn = true;
		}
		//if quiz ready store date
		if (activity.quizReady)
			activity.visitTracker.recordDay(activity.sessionStore);
		return null;
	}
	@Override
	public void onPostExecute(Void result) {
		// Any exception while closing the spinner is ignored, so the result is still handled.
		try {
			if (activity.progressDialog3 != null && activity.progressDialog3.isShowing())
				activity.progressDialog3.dismiss();
		} catch (Exception e) {
		}
		activity.loading = false;
		if (activity.sessionStore != null) {
			//check for bonus date
			boolean checkBonus = true;
			//get dona bonus date
			SimpleDate lastBonus;
			// The bonus is considered only when questionCount is positive. With no stored date,
			// today minus two days is used, which is before a session dated today, so the bonus
			// dialog shows. A stored date equal to the session date is not before it, so the quiz
			// starts directly.
			if (CloudRecordStore.questionCount > 0) {
				final String lastDone = PreferenceManager.getDefaultSharedPreferences(context).getString("LastQuizDonaDate", null);
				lastBonus = lastDone == null ? SimpleDate.today().plusDays(-2) : SimpleDate.parse(lastDone);
				if (lastBonus.isBefore(activity.sessionStore))
					checkBonus = false;
			}
			if (checkBonus)
				SelectQuizActivity.startQuiz(activity);
			else {
				// Storing the session date makes later runs with the same date skip the bonus. The
				// dialog cannot be cancelled, so its OK button leads on to startQuiz; a
				// questionCount of 3 shows the value 30.
				PreferenceManager.getDefaultSharedPreferences(context).edit().putString("LastQuizDonaDate", activity.sessionStore.toString()).apply();
				new AlertDialog.Builder(activity, R.style.AlertDialog).setTitle(R.string.additional_quiz)
						.setMessage(activity.getString(R.string.bonus_dona, activity.getDisplayName(), String.valueOf(CloudRecordStore.questionCount * 10)))
						.setPositiveButton(R.string.ok, new SelectQuizStartListener(activity))
						.setIcon(R.drawable.ic_bonus)
						.setCancelable(false)
						.show();
			}
		}
		else
			activity.showInternetUnavailableDialog();
	}
}
