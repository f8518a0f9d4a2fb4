package app.cloud;

import android.util.Log;

/**
 * Callback for when a settings document fails to save.
 * It marks the update as done and failed.
 */
public class SettingsSaveFailureListener implements com.google.android.gms.tasks.OnFailureListener {

    /**
     * Failure callback: success is cleared before done is set, so a waiting loop never sees done
     * with a stale success.
     */
    public final CloudRecordStore settings;

    public SettingsSaveFailureListener(CloudRecordStore settingsLoader) {
        this.settings = settingsLoader;
    }

    @Override
    public void onFailure(Exception e) {
        settings.success = false;
        settings.done = true;
        Log.w("DB", "Error updating document", e);
    }
}
