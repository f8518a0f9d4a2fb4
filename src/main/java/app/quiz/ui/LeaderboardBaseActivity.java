/*
 * Base screen for the leaderboard tabs, general and monthly, both shown by LeaderboardActivity and
 * told apart by the "type" extra. The bottom bar and horizontal swipes reopen LeaderboardActivity
 * for the chosen or the other tab and finish the current one, while back and the home button go to
 * HomeActivity. onStop stores whether quizData, ranking and a signed-in user were present, along
 * with the class name. onCreate and onRestart compare those flags with the current static holders
 * and send the user to StartActivity when data that existed before is now gone.
 */
package app.quiz.ui;

import app.util.AppUtils;
import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;

import app.cellar.data.QuestionLoader;
import app.chooser.SwipeTouchListener;
import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.HomeActivity;
import dcm.developer.sommelierquiz.activity.LeaderboardActivity;
import dcm.developer.sommelierquiz.activity.StartActivity;

import java.util.Locale;

public abstract class LeaderboardBaseActivity extends androidx.appcompat.app.AppCompatActivity {
    public BottomNavigationView navigation;
    /**
     * Menu id of the tab this instance shows; onCreate derives it from the "type" extra and the
     * swipe handler reads it.
     */
    public int selectedMenuId;
    
    //for menu navigation
    public BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_general_ranking:
                    // The general tab is opened with type 1. The monthly tab gets no extra, so
                    // onCreate reads the default -1 and selects monthly.
                    final Intent intent2 = new Intent(LeaderboardBaseActivity.this, LeaderboardActivity.class);
                    intent2.putExtra("type", 1);
                    startActivity(intent2);
                    finish();
                    return true;
                case R.id.navigation_monthly_ranking:
                    final Intent intent3 = new Intent(LeaderboardBaseActivity.this, LeaderboardActivity.class);
                    startActivity(intent3);
                    finish();
                    return true;
            }
            return false;
        }
    };
    
    /**
     * Back always opens HomeActivity and closes this screen instead of returning to the previous
     * one.
     */
    @Override
    public void onBackPressed() {
        final Intent intent = new Intent(LeaderboardBaseActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a start marked with the "isChangeLanguage" extra reapplies the stored language to
        // the resources.
        if (getIntent().getBooleanExtra("isChangeLanguage", false)) {
            final String lang = AppUtils.getLanguage(this);
            if (lang != null) {
                final Locale locale = new Locale(lang);
                final Resources resources = getResources();
                final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                final Configuration configuration = resources.getConfiguration();
                configuration.locale = locale;
                resources.updateConfiguration(configuration, displayMetrics);
                // This runs after updateConfiguration, so language_code resolves to the newly set
                // language and the questions load in it.
                QuestionLoader.loadQuestions(this, getString(R.string.language_code), true);
            }
        }
        // The restart check applies only when this class was the last one recorded by onStop, and
        // only when quizData or ranking is null now although its stored flag says it was present.
        if (this.getLocalClassName().equals(AppUtils.getLastActivity(this)) && ((StartActivity.quizData == null && AppUtils.hadQuizData(this)) || (StartActivity.ranking == null && AppUtils.hadRanking(this)))) {
            this.startActivity(new Intent(this, StartActivity.class));
            this.finish();
        }
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher);
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_USE_LOGO, ActionBar.DISPLAY_USE_LOGO);
        // A missing extra gives -1 and the monthly tab. Any value of 0 or above, such as 1 from
        // the bar or 0 from a swipe, gives the general tab.
        selectedMenuId = getIntent().getIntExtra("type", -1) < 0? R.id.navigation_monthly_ranking : R.id.navigation_general_ranking;
        this.setContentView(R.layout.leaderboard_layout);
        navigation = findViewById(R.id.navigation);
        // The selection is made before the listener is attached, so it does not trigger navigation
        // and reopen the screen.
        navigation.setSelectedItemId(selectedMenuId);
        navigation.setOnNavigationItemSelectedListener(navigationListener);
        final View view = findViewById(R.id.layout_main);
        view.setOnTouchListener(new SwipeTouchListener(LeaderboardBaseActivity.this) {
            @Override
            public void onSwipeRight() {
                // Either swipe direction switches to the other tab. Monthly passes rank 0, which
                // is put as "type" and selects general; general passes -1, which adds no extra and
                // selects monthly.
                switch (selectedMenuId) {
                    case R.id.navigation_monthly_ranking:
                        startLeaderboard(LeaderboardBaseActivity.this, LeaderboardActivity.class, 0);
                        break;
                    case R.id.navigation_general_ranking:
                        startLeaderboard(LeaderboardBaseActivity.this, LeaderboardActivity.class, -1);
                        break;
                }
            }
            @Override
            public void onSwipeLeft() {
                switch (selectedMenuId) {
                    case R.id.navigation_monthly_ranking:
                        startLeaderboard(LeaderboardBaseActivity.this, LeaderboardActivity.class, 0);
                        break;
                    case R.id.navigation_general_ranking:
                        startLeaderboard(LeaderboardBaseActivity.this, LeaderboardActivity.class, -1);
                        break;
                }
            }
        });
    }

    /**
     * Opens leaderBoardClass from the given activity and finishes that activity; a negative rank
     * leaves out the "type" extra.
     */
    public static void startLeaderboard(LeaderboardBaseActivity myLeaderboardActivity, Class leaderBoardClass, int rank) {
        final Intent intent = new Intent(myLeaderboardActivity, leaderBoardClass);
        if (rank >= 0)
            intent.putExtra("type", rank);
        myLeaderboardActivity.startActivity(intent);
        myLeaderboardActivity.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // The action bar home button also leads to HomeActivity; super still handles the item
        // afterwards.
        if (menuItem.getItemId() == android.R.id.home) {
            final Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.d("WineLover", "onRestart");
        final String lang = AppUtils.getLanguage(this);
        // Here the stored language is reapplied only when it differs from the default locale's
        // language, and no questions are reloaded.
        if (lang != null && !lang.equals(Locale.getDefault().getLanguage())) {
            final Locale locale = new Locale(lang);
            final Resources resources = getResources();
            final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            final Configuration configuration = resources.getConfiguration();
            configuration.locale = locale;
            resources.updateConfiguration(configuration, displayMetrics);
        }
        // This is the same restart rule as in onCreate, plus a restart when the "IsLogged"
        // preference is true while no user is signed in.
        if ((StartActivity.quizData == null && AppUtils.hadQuizData(this)) || (StartActivity.ranking == null && AppUtils.hadRanking(this)) || (FirebaseAuth.getInstance().getCurrentUser() == null && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("IsLogged", false))) {
            this.startActivity(new Intent(this, StartActivity.class));
            this.finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("WineLover", "onStop");
        // At every stop, records whether both static holders are non-null and whether a user is
        // signed in, along with this class name.
        AppUtils.setHadQuizData(this, StartActivity.quizData != null);
        AppUtils.setHadRanking(this, StartActivity.ranking != null);
        AppUtils.setHadUser(this, FirebaseAuth.getInstance().getCurrentUser() != null);
        AppUtils.setLastActivity(this, this.getLocalClassName());
    }
}
