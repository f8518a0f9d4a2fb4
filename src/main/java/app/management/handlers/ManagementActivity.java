/*
 * Base screen for the management area: a subclass passes the bottom-navigation item it stands for,
 * and onCreate builds the shared layout, action bar and navigation bar around it. Choosing another
 * tab, pressing back or tapping the home icon all go through navigateTo, which starts the target
 * screen and finishes this one, so management screens replace each other rather than stacking up.
 * When started with the isChangeLanguage extra, the stored language is applied to the resources
 * and the questions are reloaded before the layout is inflated.
 */
package app.management.handlers;

import app.util.AppUtils;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;


import com.google.android.material.bottomnavigation.BottomNavigationView;

import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.HomeActivity;
import dcm.developer.sommelierquiz.management.NotificationsManagerActivity;
import dcm.developer.sommelierquiz.management.QuizManagerActivity;
import dcm.developer.sommelierquiz.management.ReportsManagerActivity;
import dcm.developer.sommelierquiz.management.UsersManagerActivity;

import app.cellar.data.QuestionLoader;

import java.util.Locale;

public abstract class ManagementActivity extends androidx.appcompat.app.AppCompatActivity {

    public static final int NO_ITEM = 0;

    public LinearLayout contentLayout;

    public BottomNavigationView navigation;

    /**
     * Tab id given by the subclass constructor; onCreate applies it to the bottom bar.
     */
    public int selectedItem = NO_ITEM;

    public ManagementActivity(int selectedItem) {
        super();
        this.selectedItem = selectedItem;
    }

    /**
     * Maps each bottom-bar item to its manager screen; returning false for any other id tells the
     * view not to show that item as selected.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {

            switch (item.getItemId()) {
                case R.id.navigation_user:
                    navigateTo(UsersManagerActivity.class);
                    return true;
                case R.id.navigation_quiz:
                    navigateTo(QuizManagerActivity.class);
                    return true;
                case R.id.navigation_reports:
                    navigateTo(ReportsManagerActivity.class);
                    return true;
                case R.id.navigation_notifications:
                    navigateTo(NotificationsManagerActivity.class);
                    return true;
            }

            return false;
        }
    };

    /**
     * Finishing right after the start means the current screen does not stay behind the new one.
     */
    public final void navigateTo(Class activity) {
        Intent intent = new Intent(ManagementActivity.this, activity);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        //Back button has been pressed, go back to home
        navigateTo(HomeActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        boolean isChangeLanguage = intent.getBooleanExtra("isChangeLanguage", false);

        // The locale must change before setContentView, so the inflated views and the getString
        // call below use the new language; language_code is read after the update for the same
        // reason.
        if (isChangeLanguage) {
            // Updating language in resource.
            String language = AppUtils.getLanguage(this);

            if (language != null) {
                Locale local = new Locale(language);
                Resources resources = getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                Configuration configuration = resources.getConfiguration();
                configuration.locale = local;
                resources.updateConfiguration(configuration, displayMetrics);

                QuestionLoader.loadQuestions(this, getString(R.string.language_code), true);
            }
        }

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayOptions(1, 1);

        setContentView(R.layout.management_layout);

        navigation = findViewById(R.id.management_navigation);
        // The tab is selected before the listener is attached, so marking the current tab does not
        // fire navigation back to this same screen.
        navigation.setSelectedItemId(selectedItem);
        navigation.setOnNavigationItemSelectedListener(navigationListener);

        contentLayout = findViewById(R.id.layout_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the page with the options menu
        getMenuInflater().inflate(R.menu.menu_manage, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            navigateTo(HomeActivity.class);
        }
        // After navigating home, the item is still passed on to super.
        return super.onOptionsItemSelected(item);
    }
}
