/*
 * Failure callback for a settings write: it clears success on the shared store, logs the error,
 * then sets done, so a poller that sees done reads false.
 */
package app.cloud;

import android.util.Log;

public class SettingsSaveErrorListener implements com.google.android.gms.tasks.OnFailureListener {

    public final CloudRecordStore settings;

    public SettingsSaveErrorListener(CloudRecordStore settingsLoader) {
        this.settings = settingsLoader;
    }

    @Override
    public void onFailure(Exception e) {
        settings.success = false;
        Log.w("DB", "Error updating document", e);
        settings.done = true;
    }
}
