/*
 * Builds the About screen from two items, the version line and a rate link that opens the share
 * URL in a viewer, and hands the builder's page view to setContentView. The Up arrow is routed
 * through onBackPressed, so both exits start the class that BaseQuizActivity.getStartActivityClass
 * returns and then finish.
 */
package dcm.developer.sommelierquiz.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import app.about.AboutItem;
import app.about.AboutItemBuilder;
import app.quiz.ui.BaseQuizActivity;
import dcm.developer.sommelierquiz.R;

/**
 * About page: the app version and a link to rate the app. The screens that open it finish
 * themselves, so Back and Up open the tab the app starts on.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher);
        // With mask 1 and value 1, only that one display bit is switched on; the options set by
        // the calls above stay as they are.
        getSupportActionBar().setDisplayOptions(1, 1);

        AboutItem version = new AboutItem();
        version.iconRes = R.drawable.ic_info;
        // The version is a literal appended to the localized label, not a value read from the
        // installed package.
        version.text = getString(R.string.version) + " 1.4.24";

        AboutItem rate = new AboutItem();
        rate.text = getString(R.string.rating);
        // The rate item gets no icon, only an ACTION_VIEW intent on the URL held in the shareUrl
        // string resource.
        rate.intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.shareUrl)));

        setContentView(new AboutItemBuilder(this).addItem(version).addItem(rate).pageView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Delegating to onBackPressed gives Up and Back the same path to the start screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, BaseQuizActivity.getStartActivityClass(this)));
        // Finishing stops the About page from staying under the screen just started.
        finish();
    }
}
