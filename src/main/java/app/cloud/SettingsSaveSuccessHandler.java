/*
 * Success callback for a settings write: it marks the shared store successful and done, and passes
 * null to AppUtils.saveFailedQuestion with the given context.
 */
package app.cloud;

import app.util.AppUtils;
import android.content.Context;
import android.util.Log;

public class SettingsSaveSuccessHandler implements com.google.android.gms.tasks.OnSuccessListener<Void> {

    public final CloudRecordStore settings;
    public final Context context;

    public SettingsSaveSuccessHandler(CloudRecordStore settingsLoader, Context ctx) {
        this.settings = settingsLoader;
        this.context = ctx;
    }

    @Override
    public void onSuccess(Void aVoid) {
        // Success is set before done, so a poller waiting on done reads the final result.
        settings.success = true;
        settings.done = true;
        AppUtils.saveFailedQuestion(context, null);
        Log.d("DB", "DocumentSnapshot successfully updated!");
    }
}
