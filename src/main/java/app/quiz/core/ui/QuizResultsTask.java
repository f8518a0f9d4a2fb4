/*
 * Finishes a quiz run in two phases. In the background it works out today's date and whether the
 * play limit is reached, loads or creates the signed-in user's server stats, and uploads the
 * points just earned. Afterwards, on the UI thread, it closes the loading dialog and picks one
 * end-of-quiz dialog. The phases share state only through fields of QuizActivity (todayDate,
 * limitReached, currentUser, userRecord, loggedIn) and the static StartActivity.quizData, which
 * doInBackground writes and onPostExecute reads.
 */
package app.quiz.core.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;

import app.cloud.CloudRecordStore;
import app.cloud.PostRecord;
import app.quiz.ui.QuizExitConfirmListener;
import app.quiz.ui.QuizRestartListener;
import app.quiz.ui.QuizShareListener;
import app.quiz.ui.QuizRankingListener;
import app.quiz.ui.ShareDismissListener;
import app.statistics.SimpleDate;
import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.QuizActivity;
import dcm.developer.sommelierquiz.activity.StartActivity;

public class QuizResultsTask extends AsyncTask<Void, Void, Void> {

  /**
   * The activity whose fields this task reads and writes on both the background thread and the UI
   * thread.
   */
  private final QuizActivity quizActivity;

  public QuizResultsTask(QuizActivity quizActivity) {
    this.quizActivity = quizActivity;
  }

  @Override
  protected Void doInBackground(Void... arg0) {
    // One catch covers every network and store call, so a failure part-way still lets
    // onPostExecute run with whatever fields had already been set.
    try {
      if (quizActivity.atFirstLevel) {
        // The first level always uses today. A null date skips all loading and leads to the plain
        // OK dialog.
        quizActivity.todayDate = SimpleDate.today();
      } else {
        // Later levels take the date from the server; if that returns null, every step inside the
        // next block is skipped.
        quizActivity.todayDate = quizActivity.visitTracker.fetchServerDate();
      }

      if (quizActivity.todayDate != null) {
        // A first estimate of the limit from the visit tracker; for a logged-in user it is
        // recomputed further down from the record data.
        quizActivity.limitReached = !quizActivity.visitTracker.canShowPrompt(quizActivity.todayDate, quizActivity.atFirstLevel);

        // below the limit, go on only for a known user who still has quizzes left
        if ((!quizActivity.limitReached) && ((StartActivity.quizData == null) ||
            ((StartActivity.quizData.data != null) && (StartActivity.quizData.data.bonus <= 0)))) {
          // Returning here leaves currentUser and userRecord unset and limitReached false.
          return null;
        }

        // A null user skips the stats load, the record creation and the points upload.
        quizActivity.currentUser = FirebaseAuth.getInstance().getCurrentUser();

        // A server record is created only when a first-level quiz ends with levelFor(-1) above 1.
        boolean createRecord = quizActivity.atFirstLevel && (quizActivity.levelStore.levelFor(-1) > 1);

        // Stats are loaded for a logged-in user or when a record may need creating, and the load
        // replaces StartActivity.quizData.data.
        if (((quizActivity.loggedIn) || (createRecord)) &&
            (quizActivity.currentUser != null)) {
          StartActivity.quizData.data = quizActivity.cloudStore.loadStats(quizActivity.currentUser);

          // Creation is tried only when the store reports, after loadStats, that no user exists.
          if ((createRecord) && (!quizActivity.cloudStore.userExists)) {
            //create user record on server
            PostRecord data = new PostRecord(quizActivity.currentUser.getUid(), 0, 5, 0, new SimpleDate(1, 1, 2020), new SimpleDate(1, 1, 2020), false);

            // The new record replaces local data only if uploadStats succeeds. On failure loggedIn
            // keeps its value.
            boolean recordAdded = quizActivity.cloudStore.uploadStats(data);

            if (recordAdded) {
              StartActivity.quizData.data = data;
              quizActivity.loggedIn = true;
            }
          }
        }

        if (quizActivity.loggedIn) {
          // For a logged-in user this result replaces the visit tracker's estimate, so
          // limitReached then depends on the loaded or newly created record.
          quizActivity.limitReached = !quizActivity.visitTracker.checkPermission(StartActivity.quizData.data, quizActivity.todayDate, false);
        }

        quizActivity.levelStore.loadPoints();
        int points = quizActivity.levelStore.points;

        // Points are uploaded only if they are positive, the user is signed in and below the
        // limit, and there is a record or the quiz began at the first level.
        if ((points > 0) && (((quizActivity.loggedIn) || (quizActivity.atFirstLevel)) && (quizActivity.currentUser != null) && (!quizActivity.limitReached))) {
          // loadRecord may give null, in which case nothing is uploaded and the local points are
          // kept.
          quizActivity.userRecord = quizActivity.cloudStore.loadRecord(quizActivity.currentUser);

          if (quizActivity.userRecord != null) {
            quizActivity.userRecord.addScore(points);

            // levelStore is reset to the record's score only when uploadScore succeeds; on failure
            // the local points stay as they were.
            if (quizActivity.cloudStore.uploadScore(quizActivity.userRecord)) {
              quizActivity.levelStore.reset(quizActivity.userRecord.score);
            }
          }
        }
      }
    } catch (Exception e) {
      // Logged at debug level only; the user sees no error, just whichever dialog the current
      // fields select.
      Log.d(QuizResultsTask.class.getName(), e.toString());
    }

    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    // A failure while closing the loading dialog is ignored so that the result dialog is still
    // shown.
    try {
      if ((quizActivity.loadingDialog != null) && (quizActivity.loadingDialog.isShowing())) {
        quizActivity.loadingDialog.dismiss();
      }
    } catch (Exception excp) {
    }

    quizActivity.resultsShown = false;

    // For example, 2 bonus quizzes and a record bonus of 3 give (2 + 3) * 10 = 50. A negative
    // questionCount counts as 0, but the record bonus is not clamped.
    int coinToAdd = Math.max(CloudRecordStore.questionCount, 0) * 10;

    // The bonus part is added only when both quizData and its data exist; otherwise coinToAdd is
    // questionCount * 10 alone.
    if (StartActivity.quizData != null) {
      if (StartActivity.quizData.data != null) {
        coinToAdd = coinToAdd + (StartActivity.quizData.data.bonus * 10);
      }
    }

    String quizMessage = quizActivity.resultMessage;

    // At the limit the message offers more quizzes worth coinToAdd; Yes goes to
    // QuizRestartListener and No to QuizExitConfirmListener.
    if (quizActivity.limitReached) {

      quizMessage = quizMessage + "\n" +
          quizActivity.getString(R.string.quizzes_available, String.valueOf(coinToAdd)) +
              "\n" +
              quizActivity.getString(R.string.want_continue);

      AlertDialog.Builder builder = new AlertDialog.Builder(quizActivity, R.style.AlertDialog);
      // Every dialog built here is non-cancelable, so the user has to press one of its buttons to
      // leave it.
      builder.setCancelable(false);
      builder.setTitle(quizActivity.getString(R.string.end_of_quiz));
      builder.setMessage(quizMessage);
      builder.setPositiveButton(quizActivity.getString(R.string.yes), new QuizRestartListener(quizActivity));
      builder.setNegativeButton(quizActivity.getString(R.string.no), new QuizExitConfirmListener(quizActivity));
      builder.show();
    } else if (quizActivity.todayDate != null) {

      //show share button if user is registered
      if ((StartActivity.quizData != null) && (PreferenceManager.getDefaultSharedPreferences(quizActivity).getBoolean("ShowShare", true))) {
        // The share offer appears while the ShowShare preference is true, which is also the value
        // when it was never set; the neutral button goes to ShareDismissListener.
        quizMessage = quizMessage + "\n" + quizActivity.getString(R.string.quiz_finished) +
            "\n\n" +
            quizActivity.getString(R.string.invite_friends);

        AlertDialog.Builder builder = new AlertDialog.Builder(quizActivity, R.style.AlertDialog);
        builder.setCancelable( false );
        builder.setTitle(quizActivity.getString(R.string.end_of_quiz));
        builder.setMessage(quizMessage);
        builder.setPositiveButton(quizActivity.getString(R.string.yes), new QuizShareListener(quizActivity));
        builder.setNegativeButton(quizActivity.getString(R.string.no), new QuizExitConfirmListener(quizActivity));
        builder.setNeutralButton(quizActivity.getString(R.string.dont_show_again), new ShareDismissListener(quizActivity, quizActivity));
        builder.show();
      } else {
        // Reached when sharing is turned off or there is no quizData; the daily-end line is added
        // in both cases.
        quizMessage = quizMessage + "\n" + quizActivity.getString(R.string.end_daily_quiz);

        // With quizData the dialog offers ranking, home and share; without it, only OK.
        if (StartActivity.quizData != null) {
          quizMessage = quizMessage + "\n" + quizActivity.getString(R.string.invite_friends_for_bonus);

          AlertDialog.Builder builder = new AlertDialog.Builder(quizActivity, R.style.AlertDialog);
          builder.setCancelable(false);
          builder.setTitle(quizActivity.getString(R.string.end_of_quiz));
          builder.setMessage(quizMessage);
          builder.setPositiveButton(R.string.ranking, new QuizRankingListener(quizActivity));
          builder.setNeutralButton(R.string.title_home, new QuizHomeClickListener(quizActivity));
          builder.setNegativeButton(R.string.share, new QuizShareListener(quizActivity));
          builder.show();
        } else {
          AlertDialog.Builder builder = new AlertDialog.Builder(quizActivity, R.style.AlertDialog);
          builder.setCancelable(false);
          builder.setTitle(quizActivity.getString(R.string.end_of_quiz));
          builder.setMessage(quizMessage);
          builder.setNegativeButton(quizActivity.getString(R.string.ok), new QuizExitConfirmListener(quizActivity));
          builder.show();
        }
      }
    } else {
      // With todayDate null the message is resultMessage alone, with nothing appended.
      AlertDialog.Builder builder = new AlertDialog.Builder(quizActivity, R.style.AlertDialog);
      builder.setCancelable(false);
      builder.setTitle(quizActivity.getString(R.string.end_of_quiz));
      builder.setMessage(quizMessage);
      builder.setNegativeButton(quizActivity.getString(R.string.ok), new QuizExitConfirmListener(quizActivity));
      builder.show();
    }
  }

}
