package dcm.developer.sommelierquiz.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import app.util.AppUtils;

import dcm.developer.sommelierquiz.R;

import app.cellar.data.WineFilterSettings;
import app.statistics.SimpleDate;
import app.filter.ui.SelectableFilterView;

import java.util.ArrayList;

/**
 * Lets the user choose at most one wine type and one year for the cellar filter. The choice is
 * written to disk when the screen is left by apply or back; abort discards it.
 */
public class FilterActivity extends AppCompatActivity {

    // Settings for the filter to run in the wines view
    public WineFilterSettings filterSettings;

    // Values for the view
    public ArrayList<SelectableFilterView> wineTypeViews;
    public SelectableFilterView selectedWineType;

    // Values for the view
    public ArrayList<Button> yearButtons;
    public HorizontalScrollView yearScroll;
    public Button selectedYear;

    /* Return to the cellar and apply filters */
    public final void returnToCellar() {

        // Overwrite the old filter settings (stored on disk)
        if (this.filterSettings != null) {
            // Apply and back end here, so the current settings overwrite the stored ones; abort
            // clears filterSettings first.
            this.filterSettings.save(this);
        }

        // Return
        startActivity(new Intent(this, CellarActivity.class));
        finish();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Set scroll to year
        if (this.selectedYear != null && this.yearScroll != null) {
            // getLeft is only meaningful after layout, so the scroll to the chosen year waits for
            // window focus instead of running in onCreate.
            this.yearScroll.scrollTo(this.selectedYear.getLeft(), 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Return to START SCREEN if the loaded data has been lost
        if ((this.getLocalClassName().equals(AppUtils.getLastActivity(this)))
                && ((StartActivity.quizData == null && AppUtils
                .hadQuizData(this)) || (StartActivity.ranking == null && AppUtils
                .hadRanking(this)))) {

            startActivity(new Intent(this, StartActivity.class));
            finish();
        }

        // BackButton on Actionbar
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayOptions(1, 1);
        setContentView(R.layout.layout_filter);

        // Set the Layout
        final Resources res = getResources();
        final LinearLayout layoutFilter = (LinearLayout) findViewById(R.id.layoutFilter);
        layoutFilter.setBackgroundColor(res.getColor(R.color.ligthGrey));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1.0f;
        layoutParams.setMargins(20, 20, 20, 5);

        // Touch listener for wine type buttons
        View.OnTouchListener touchTypeListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        break;

                    case MotionEvent.ACTION_UP: {

                        SelectableFilterView touchedView = (SelectableFilterView) v;

                        // Change selected button
                        if (touchedView != selectedWineType
                                && selectedWineType != null) {
                            selectedWineType.toggle();
                        }
                        touchedView.toggle();

                        // Set new filter (-1 = no type filter)
                        if (touchedView.isSelected()) {

                            // Set filter setting to the selected type
                            selectedWineType = touchedView;
                            filterSettings.typeFilter = selectedWineType.getFilter();

                        } else {

                            selectedWineType = null;
                            filterSettings.typeFilter = -1;
                        }

                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {

                        break;
                    }
                }
                return false;
            }
        };

        // Heading for wine types
        TextView text = new TextView(this);
        text.setText(res.getString(R.string.type));
        text.setLayoutParams(layoutParams);
        text.setAllCaps(true);

        layoutFilter.addView(text);

        // Set the height for each wine type view and add the views with
        // touch listener and filter setting
        wineTypeViews = new ArrayList<>();
        // The layout has no height yet in onCreate, so it falls back to a share of the screen. For
        // example, a 2200 px screen gives 200 px per type view.
        int height = layoutFilter.getHeight() / 10;
        if (height == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            height = metrics.heightPixels / 11;

        }

        int filterId = 0;
        String[] wineTypes = res.getStringArray(R.array.spinnerWineType);
        for (String wineType : wineTypes) {

            // The name and icon of the wine type
            String nameWineType = wineType;
            // Expects drawables type_0, type_1, … with one per entry of spinnerWineType, in array
            // order. filterId is the array index and is the value stored in
            // filterSettings.typeFilter.
            String resName = "type_" + filterId;
            Drawable wineTypeIcon = res.getDrawable(res.getIdentifier(resName,
                    "drawable", getPackageName()));
            SelectableFilterView typeView = new SelectableFilterView(this, nameWineType,
                    wineTypeIcon, height, filterId);

            // Add the touch listener and the heading to the layout
            typeView.setOnTouchListener(touchTypeListener);
            layoutFilter.addView(typeView);
            wineTypeViews.add(typeView);

            filterId += 1;
        }

        // Create a simple text
        text = new TextView(this);
        text.setText(res.getString(R.string.year));

        text.setLayoutParams(layoutParams);
        text.setAllCaps(true);

        layoutFilter.addView(text);

        // Create a new layout for button selection
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.yearScroll = new HorizontalScrollView(this);
        this.yearScroll.setLayoutParams(scrollParams);

        /* LAYOUT FOR THE YEAR BUTTONS */
        final LinearLayout horScrollLayout = new LinearLayout(this);
        horScrollLayout.setOrientation(LinearLayout.HORIZONTAL);
        horScrollLayout.setBackgroundColor(res.getColor(R.color.colorPrimary));
        this.yearScroll.addView(horScrollLayout);
        layoutFilter.addView(this.yearScroll);

        // Touch listener for the year buttons
        View.OnTouchListener yearListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        break;

                    case MotionEvent.ACTION_UP: {

                        Button buttonSelected = (Button) v;
                        Resources res = getResources();
                        if (buttonSelected != selectedYear) {

                            // un-select last button
                            if (selectedYear != null) {
                                selectedYear
                                        .setBackground(res
                                                .getDrawable(R.drawable.rect_shape_style_wine));
                            }
                            // select new and set values
                            selectedYear = buttonSelected;
                            selectedYear
                                    .setBackground(res
                                            .getDrawable(R.drawable.rect_shape_style_wine_sel));
                            String selValue = "";
                            if (selectedYear != null) {
                                selValue = selectedYear.getText().toString();
                            }

                            // Year encoding: 0 means the n.d. button, -1 means no year filter, and
                            // a positive value is that year.
                            if (selValue.isEmpty() || selValue.equals(getResources().getString(R.string.nd))) {
                                // set year value for filter
                                filterSettings.yearFilter = 0;
                            } else {
                                // set year value for filter
                                filterSettings.yearFilter = Integer.valueOf(selValue);
                            }
                        } else {
                            // Touching the selected year again clears it and removes the year
                            // filter.
                            selectedYear = buttonSelected;
                            selectedYear
                                    .setBackground(res
                                            .getDrawable(R.drawable.rect_shape_style_wine));
                            selectedYear = null;
                            filterSettings.yearFilter = -1;
                        }

                        break;
                    }

                    case MotionEvent.ACTION_CANCEL: {

                        break;
                    }
                }
                return false;
            }
        };

        /* SETUP BUTTON IN THE HORIZONTAL SCROLL VIEW */
        this.yearButtons = new ArrayList<>();
        final Drawable buttonDrawable = res
                .getDrawable(R.drawable.rect_shape_style_wine);
        // The n.d. button must stay at index 0; restoring a stored 0 relies on that position.
        Button b = new Button(this);

        b.setText(res.getString(R.string.nd));
        b.setBackground(buttonDrawable);
        b.setLayoutParams(layoutParams);
        b.setOnTouchListener(yearListener);

        this.yearButtons.add(b);
        horScrollLayout.addView(b);

        // Get the current year
        int currentYear = SimpleDate.today().year;

        // Add buttons to layout
        for (int bNumber = 0; bNumber <= 100; bNumber++) {

            int actualYear = currentYear - bNumber;
            b = new Button(this);
            b.setText("" + actualYear);
            b.setBackground(buttonDrawable);
            b.setLayoutParams(layoutParams);
            b.setOnTouchListener(yearListener);

            this.yearButtons.add(b);
            horScrollLayout.addView(b);
        }
        /* SETUP END BUTTON */

        // Get the current filter settings from disk
        this.filterSettings = new WineFilterSettings();
        this.filterSettings.load(this);

        // Set the year and type from current settings in the layout
        int typeFilter = this.filterSettings.typeFilter;
        int yearFilter = this.filterSettings.yearFilter;
        if (yearFilter == 0) {

            // select the n.d. button
            this.selectedYear = this.yearButtons.get(0);
            this.selectedYear
                    .setBackground(res
                            .getDrawable(R.drawable.rect_shape_style_wine_sel));

        } else if (yearFilter > 0) {
            String year = String.valueOf(yearFilter);
            for (Button button : this.yearButtons) {

                if (button.getText().toString().equals(year)
                        && button != selectedYear) {
                    this.selectedYear = button;
                    button.setBackground(res
                            .getDrawable(R.drawable.rect_shape_style_wine_sel));
                }
            }
        }

        // Loop through the wine types and select the selected button
        for (SelectableFilterView typeView : this.wineTypeViews) {
            // A stored -1 matches no type view, so no type is shown as selected.
            if (typeView.getFilter() == typeFilter) {
                if (typeView != this.selectedWineType) {
                    this.selectedWineType = typeView;
                    typeView.toggle();
                }
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Click select
        switch (id) {

            case R.id.action_apply:
                returnToCellar();
                break;
            case R.id.action_abort:
                // Without settings returnToCellar saves nothing, so the stored filter stays.
                this.filterSettings = null;
                returnToCellar();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppUtils.setHadQuizData(this, !(StartActivity.quizData == null));
        AppUtils.setHadRanking(this, !(StartActivity.ranking == null));
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        AppUtils.setHadUser(this, !(mAuth.getCurrentUser() == null));
        AppUtils.setLastActivity(this, this.getLocalClassName());
    }

    @Override
    public void onBackPressed() {
        returnToCellar();
    }

}
