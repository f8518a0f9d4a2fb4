package app.quiz.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;

import app.cloud.PostRecord;
import app.statistics.SimpleDate;
import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.QuizActivity;
import dcm.developer.sommelierquiz.activity.StartActivity;

/**
 * In the background it loads the quiz date and limit, syncs the cloud record and points.
 * Afterwards it shows the matching end-of-quiz dialog.
 */
public class QuizLoadTask extends AsyncTask<Void, Void, Void> {

  private final QuizActivity quizActivity;

  public QuizLoadTask(QuizActivity quizActivity) {
    this.quizActivity = quizActivity;
  }

  @Override
  protected Void doInBackground(Void... arg0) {
    try {
      if (quizActivity.dailyQuiz) {
        // The daily quiz always uses today. A null date skips all loading and leads to the plain
        // OK dialog.
        quizActivity.quizDate = SimpleDate.today();
      } else {
        quizActivity.quizDate = quizActivity.quizManager.getNextDate();
      }

      if (quizActivity.quizDate != null) {
        quizActivity.limitReached = quizActivity.quizManager.isLimitReached(quizActivity.quizDate, quizActivity.dailyQuiz);

        // below the limit, go on only for a known user who still has quizzes left
        if ((!quizActivity.limitReached) && ((StartActivity.quizData == null) ||
            ((StartActivity.quizData.data != null) && (StartActivity.quizData.data.bonus <= 0)))) {
          // Returning here leaves user and userData unset and limitReached false.
          return null;
        }

        quizActivity.user = FirebaseAuth.getInstance().getCurrentUser();

        // A server record is created only for the daily quiz when levelFor(-1) is above 1.
        boolean createRecord = quizActivity.dailyQuiz && (quizActivity.pointsStore.levelFor(-1) > 1);

        if (((quizActivity.hasRecord) || (createRecord)) &&
            (quizActivity.user != null)) {
          StartActivity.quizData.data = quizActivity.cloudDatabase.getRecord(quizActivity.user);

          if ((createRecord) && (!quizActivity.cloudDatabase.recordExists)) {
            //create user record on server
            PostRecord data = new PostRecord(quizActivity.user.getUid(), quizActivity.quizManager.quizType, 5, 0, new SimpleDate(1, 1, 2020), new SimpleDate(1, 1, 2020), false);

            // The new record replaces local data only if addRecord succeeds. On failure hasRecord
            // keeps its value.
            boolean recordAdded = quizActivity.cloudDatabase.addRecord(data);

            if (recordAdded) {
              StartActivity.quizData.data = data;
              quizActivity.hasRecord = true;
            }
          }
        }

        if (quizActivity.hasRecord) {
          // When a record exists, its limit replaces the local limit computed above.
          quizActivity.limitReached = quizActivity.quizManager.isRecordLimitReached(StartActivity.quizData.data, quizActivity.quizDate, false);
        }

        quizActivity.pointsStore.loadPoints();
        int points = quizActivity.pointsStore.points;

        // Points are uploaded only if they are positive, the user is signed in and below the
        // limit, and there is a record or it is the daily quiz.
        if ((points > 0) && (((quizActivity.hasRecord) || (quizActivity.dailyQuiz)) && (quizActivity.user != null) && (!quizActivity.limitReached))) {
          quizActivity.userData = quizActivity.cloudDatabase.getUserData(quizActivity.user);

          if (quizActivity.userData != null) {
            quizActivity.userData.addScore(points);

            if (quizActivity.cloudDatabase.updateUserData(quizActivity.userData)) {
              // Local points are reset to the server score only after the update succeeds. A
              // failed upload keeps them locally.
              quizActivity.pointsStore.reset(quizActivity.userData.score);
            }
          }
        }
      }
    } catch (Exception e) {
      // Any failure is only logged. onPostExecute still runs with whatever fields were set so far.
      Log.d(QuizLoadTask.class.getName(), e.toString());
    }

    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    // An error from dismissing the progress dialog is ignored so the end dialog still appears.
    try {
      if ((quizActivity.progressDialog != null) && (quizActivity.progressDialog.isShowing())) {
        quizActivity.progressDialog.dismiss();
      }
    } catch (Exception excp) {
    }

    quizActivity.loading = false;

    // For example, 2 bonus quizzes and a count of 3 give (2 + 3) * 10 = 50. A negative bonus
    // counts as 0, but count is not clamped.
    int coinToAdd = Math.max(quizActivity.quizManager.bonusQuizzes, 0) * 10;

    if (StartActivity.quizData != null) {
      if (StartActivity.quizData.data != null) {
        coinToAdd = coinToAdd + (StartActivity.quizData.data.bonus * 10);
      }
    }

    String quizMessage = quizActivity.resultMessage;

    // At the limit, the user is offered to continue. With a date, registered users are offered
    // sharing unless it is hidden, and otherwise get ranking, home and share buttons. Everyone
    // else gets only OK.
    if (quizActivity.limitReached) {

      quizMessage = quizMessage + "\n" +
          quizActivity.getString(R.string.quizzes_available, String.valueOf(coinToAdd)) +
              "\n" +
              quizActivity.getString(R.string.want_continue);

      // Every end dialog is not cancellable, so one of its buttons must be chosen.
      AlertDialog.Builder builder = new AlertDialog.Builder(quizActivity, R.style.AlertDialog);
      builder.setCancelable(false);
      builder.setTitle(quizActivity.getString(R.string.end_of_quiz));
      builder.setMessage(quizMessage);
      builder.setPositiveButton(quizActivity.getString(R.string.yes), new QuizContinueClickListener(quizActivity));
      builder.setNegativeButton(quizActivity.getString(R.string.no), new QuizStopClickListener(quizActivity));
      builder.show();
    } else if (quizActivity.quizDate != null) {

      //show share button if user is registered
      if ((StartActivity.quizData != null) && (PreferenceManager.getDefaultSharedPreferences(quizActivity).getBoolean("ShowShare", true))) {
        quizMessage = quizMessage + "\n" + quizActivity.getString(R.string.quiz_finished) +
            "\n\n" +
            quizActivity.getString(R.string.invite_friends);

        AlertDialog.Builder builder = new AlertDialog.Builder(quizActivity, R.style.AlertDialog);
        builder.setCancelable( false );
        builder.setTitle(quizActivity.getString(R.string.end_of_quiz));
        builder.setMessage(quizMessage);
        builder.setPositiveButton(quizActivity.getString(R.string.yes), new QuizShareYesClickListener(quizActivity));
        builder.setNegativeButton(quizActivity.getString(R.string.no), new QuizShareNoClickListener(quizActivity));
        builder.setNeutralButton(quizActivity.getString(R.string.dont_show_again), new QuizHideShareClickListener(quizActivity, quizActivity));
        builder.show();
      } else {
        quizMessage = quizMessage + "\n" + quizActivity.getString(R.string.end_daily_quiz);

        if (StartActivity.quizData != null) {
          quizMessage = quizMessage + "\n" + quizActivity.getString(R.string.invite_friends_for_bonus);

          AlertDialog.Builder builder = new AlertDialog.Builder(quizActivity, R.style.AlertDialog);
          builder.setCancelable(false);
          builder.setTitle(quizActivity.getString(R.string.end_of_quiz));
          builder.setMessage(quizMessage);
          builder.setPositiveButton(R.string.ranking, new QuizRankingClickListener(quizActivity));
          builder.setNeutralButton(R.string.title_home, new QuizHomeClickListener(quizActivity));
          builder.setNegativeButton(R.string.share, new QuizShareClickListener(quizActivity));
          builder.show();
        } else {
          AlertDialog.Builder builder = new AlertDialog.Builder(quizActivity, R.style.AlertDialog);
          builder.setCancelable(false);
          builder.setTitle(quizActivity.getString(R.string.end_of_quiz));
          builder.setMessage(quizMessage);
          builder.setNegativeButton(quizActivity.getString(R.string.ok), new QuizOkClickListener(quizActivity));
          builder.show();
        }
      }
    } else {
      AlertDialog.Builder builder = new AlertDialog.Builder(quizActivity, R.style.AlertDialog);
      builder.setCancelable(false);
      builder.setTitle(quizActivity.getString(R.string.end_of_quiz));
      builder.setMessage(quizMessage);
      builder.setNegativeButton(quizActivity.getString(R.string.ok), new QuizOkClickListener(quizActivity));
      builder.show();
    }
  }

}
