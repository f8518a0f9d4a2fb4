/*
 * Marks the shared CloudRecordStore as finished and successful when a Play services task succeeds,
 * then clears the "MissPropQuestion" entry in the app's default shared preferences.
 */
package app.cloud;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

public class ClearMissPropListener implements OnSuccessListener<Void> {

    public final CloudRecordStore store;
    public ClearMissPropListener(CloudRecordStore store) {
        this.store = store;
    }

    @Override
    public void onSuccess(Void aVoid) {
        store.success = true;
        store.done = true;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(store.context);
        SharedPreferences.Editor editor = preferences.edit();
        // Putting null for a key removes that entry, and apply writes the change asynchronously.
        editor.putString("MissPropQuestion", null);
        editor.apply();
        Log.d("DB", "DocumentSnapshot successfully updated!");
    }
}
