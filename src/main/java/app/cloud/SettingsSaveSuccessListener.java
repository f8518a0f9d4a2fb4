package app.cloud;

import app.util.AppUtils;
import android.content.Context;
import android.util.Log;

/**
 * Callback for when a settings document has been saved successfully.
 * It marks the update as done and successful.
 */
public class SettingsSaveSuccessListener implements com.google.android.gms.tasks.OnSuccessListener<Void> {

    public final CloudRecordStore settings;
    public final Context context;

    public SettingsSaveSuccessListener(CloudRecordStore settingsLoader, Context appContext) {
        this.settings = settingsLoader;
        this.context = appContext;
    }

    @Override
    public void onSuccess(Void aVoid) {
        // success is set before done, so a loop waiting on done always reads this write's result.
        settings.success = true;
        settings.done = true;
        // The context passed in is kept only for this call.
        AppUtils.saveFailedQuestion(context, null);
        Log.d("DB", "DocumentSnapshot successfully updated!");
    }
}
