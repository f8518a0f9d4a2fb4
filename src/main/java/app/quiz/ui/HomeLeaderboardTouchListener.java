/*
 * Touch handler on the home screen: a logged-in user is sent to LeaderboardActivity and home is
 * finished; otherwise the login-required dialog is shown.
 */
package app.quiz.ui;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import dcm.developer.sommelierquiz.activity.HomeActivity;
import dcm.developer.sommelierquiz.activity.LeaderboardActivity;

public final class HomeLeaderboardTouchListener implements android.view.View.OnTouchListener {

  private final HomeActivity homeActivity;

  public HomeLeaderboardTouchListener(HomeActivity homeActivity) {
    this.homeActivity = homeActivity;
  }

  @Override
  public final boolean onTouch(View p1, MotionEvent p2) {
    if (homeActivity.loggedIn) {
      Intent intent = new Intent(homeActivity, LeaderboardActivity.class);
      homeActivity.startActivity(intent);
      homeActivity.finish();
    } else {
      homeActivity.showLoginRequiredDialog(null);
    }

    // Returning false leaves the event unconsumed.
    return false;
  }

}
