/*
 * Entry screen that clears the launcher badge count, records itself as the last activity, creates
 * the shared notification store, applies a saved language choice, shows the start layout, stamps
 * the start time and then runs the startup loading task. Its public static fields are shared with
 * other code.
 */
package dcm.developer.sommelierquiz.activity;

import me.leolin.shortcutbadger.ShortcutBadger;
import app.util.AppUtils;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import dcm.developer.sommelierquiz.R;

import app.notifications.NotificationStore;
import app.quiz.ui.StartupLoadTask;
import app.cloud.PostHolder;
import app.cloud.PostEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class StartActivity extends AppCompatActivity {

    /**
     * Set in onCreate just before the startup task runs.
     */
    public static Calendar startTime;

    public static NotificationStore storage;
    public static PostHolder quizData;
    public static ArrayList<PostEntry> ranking;

    public static boolean languageChecked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShortcutBadger.removeCount(this);
        AppUtils.setLastActivity(this, this.getLocalClassName());

        storage = new NotificationStore(this);

        String localCode = AppUtils.getLanguage(this);
        // A null code keeps the device language. A stored code that matches the default language
        // skips the rewrite. The configuration is changed before setContentView so the layout is
        // inflated with strings in the chosen language.
        if (localCode != null) {
            if (!localCode.equals(Locale.getDefault().getLanguage())) {
                Locale locale = new Locale(localCode);
                Resources res = getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                conf.locale = locale;
                res.updateConfiguration(conf, dm);
            }
        }
        setContentView(R.layout.start_layout);

        startTime = Calendar.getInstance();

        new StartupLoadTask(this, this).execute();
    }
}
