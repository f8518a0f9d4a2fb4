package app.cloud;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import d.f.a.b.k.e_2;

public class ClearMissPropListener implements e_2<Void> {

    public final CloudRecordStore store;
    public ClearMissPropListener(CloudRecordStore store) {
        this.store = store;
    }

    /**
     * Besides recording success, removes the "MissPropQuestion" preference. putString with null
     * removes the key, and apply writes it asynchronously.
     */
    @Override
    public void c(Void aVoid) {
        store.success = true;
        store.done = true;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(store.context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("MissPropQuestion", null);
        editor.apply();
        Log.d("DB", "DocumentSnapshot successfully updated!");
    }
}
