/*
 * Reads a database snapshot into a CloudRecordStore and decides whether to clear store.success.
 * The "d" child gives a device time, kept in store.deviceInfo. The "u" child sets a flag that
 * stretches the blocking window from 28 to 58 minutes. Success is only ever set to false here,
 * never to true. done is set once the callback ends, and loading is true only while the snapshot
 * is being read.
 */
package app.cloud;

import android.util.Log;

import app.statistics.SimpleDate;
import app.statistics.TimeStamp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class DocLoadListener implements ValueEventListener {
    public final CloudRecordStore store;

    public DocLoadListener(CloudRecordStore store) {
        this.store = store;
    }

    @Override
    public void onCancelled(DatabaseError cVar) {
        // On cancel only done changes, and success and loading keep their earlier values.
        store.done = true;
        Log.w("DB", "loadPost:onCancelled", cVar.toException());
    }

    @Override
    public void onDataChange(DataSnapshot bVar) {
        store.loading = true;

        // A snapshot with no value skips every check, so success and deviceInfo stay as they were.
        if(bVar.getValue() != null) {

            // A default of one day ago applies when no readable "d" child exists, so the checks
            // below pass unless "d" says otherwise.
            store.deviceInfo = new TimeStamp(SimpleDate.today().plusDays(-1));

            boolean stopFlag = false;

            for(DataSnapshot child: bVar.getChildren()) {

                String key = child.getKey();
                if (key == null) continue;

                switch (key) {
                    case "d" :
                        // Seven dash-separated integers are passed in order to TimeStamp; any
                        // other shape goes through SimpleDate.parse. Null, empty or unparsable
                        // text keeps the default of one day ago.
                        String timeString = (String) child.getValue();
                        TimeStamp deviceTime = null;
                        if(timeString !=null ) {
                            if(!timeString.isEmpty()) {
                                try {
                                    String[] parts = timeString.split("-");
                                    if(parts.length==7) {
                                        deviceTime = new TimeStamp(Integer.valueOf(parts[0]),Integer.valueOf(parts[1]),Integer.valueOf(parts[2]),Integer.valueOf(parts[3]),Integer.valueOf(parts[4]),Integer.valueOf(parts[5]),Integer.valueOf(parts[6]));
                                    } else {
                                        deviceTime = new TimeStamp(SimpleDate.parse(timeString));
                                    }
                                } catch (Exception e) {
                                    deviceTime = null;
                                }
                            }
                        }
                        if (deviceTime != null) {
                            store.deviceInfo = deviceTime;
                        }
                        break;
                    case "u" :
                        // "u" must hold a boolean, because any other type fails the cast and
                        // throws.
                        stopFlag = (boolean) child.getValue();
                        break;
                }

            }

            // Example: with "u" true and "d" thirty minutes ago, now is before d+58 and success
            // becomes false. With "u" false, thirty minutes is past d+28 and success is kept. The
            // one-day-ago default passes both checks.
            if(stopFlag && TimeStamp.now().isBefore(store.deviceInfo.plusMinutes(58))) {
                store.success = false;
            } else if(TimeStamp.now().isBefore(store.deviceInfo.plusMinutes(28))) {
                store.success = false;
            }

        }

        // done is set even when the snapshot had no value.
        store.done = true;
        store.loading = false;
    }
}
