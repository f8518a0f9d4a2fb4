/*
 * Notification settings screen: onCreate creates the CloudRecordStore and starts a
 * NotificationsLoadTask, and the menu starts another load or a NotificationsSaveTask. The input
 * fields, progress dialog and store are public, and each task is handed this activity (twice, once
 * per parameter), so the tasks reach the screen's state through these fields rather than through
 * arguments.
 */
package dcm.developer.sommelierquiz.management;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Spinner;

import dcm.developer.sommelierquiz.R;

import app.cloud.CloudRecordStore;
import app.management.handlers.ManagementActivity;
import app.management.handlers.NotificationsLoadTask;
import app.management.handlers.NotificationsSaveTask;

public class NotificationsManagerActivity extends ManagementActivity {

    public final static int DEFAULT_VALUE = 0;

    public EditText dailyQuizCountField;
    public EditText linkField;
    public Spinner targetSpinner;
    public EditText weeklyBonusField;

    public ProgressDialog progressDialog;
    public CloudRecordStore dataLoader;

    /**
     * Hands the base class the navigation item id that marks this screen.
     */
    public NotificationsManagerActivity() {
        super(R.id.navigation_notifications);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // dataLoader is set before the first load task is started.
        dataLoader = new CloudRecordStore(this);

        new NotificationsLoadTask(this, this).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notifications_manager, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_update:
                // After starting a reload, update breaks out and falls through to the superclass
                // handler. Save returns true at once and skips it.
                new NotificationsLoadTask(this, this).execute();
                break;

            case R.id.action_save:
                new NotificationsSaveTask(this, this).execute();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
