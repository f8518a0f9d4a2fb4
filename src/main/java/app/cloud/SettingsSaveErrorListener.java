package app.cloud;

import android.util.Log;

/**
 * Failure callback that logs first; success is cleared and done is set last, as pollers expect.
 */
public class SettingsSaveErrorListener implements d.f.a.b.k.d_2 {

    public final CloudRecordStore settings;

    public SettingsSaveErrorListener(CloudRecordStore settingsLoader) {
        this.settings = settingsLoader;
    }

    @Override
    public void d(Exception e) {
        settings.success = false;
        Log.w("DB", "Error updating document", e);
        settings.done = true;
    }
}
