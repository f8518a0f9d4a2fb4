/*
 * Converts a snapshot of listings into Report objects in the static CloudRecordStore.reports list.
 * It parses like ItemListLoadListener, but the position is numeric. The optional "k" string gives
 * three flags, one for each of the digits "0", "1" and "2" it contains. loading brackets the
 * parsing, and done is set at the end and on cancel.
 */
package app.cloud;

import android.util.Log;

import app.cellar.data.Question;
import app.cellar.data.Report;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Map;

public class ListingLoadListener implements ValueEventListener {

    public final CloudRecordStore store;

    public ListingLoadListener(CloudRecordStore store) {
        this.store = store;
    }

    @Override
    public void onCancelled(DatabaseError cVar) {
        store.done = true;
        store.loading = false;
        Log.w("DB", "loadPost:onCancelled", cVar.toException());
    }

    @Override
    public void onDataChange(DataSnapshot bVar) {
        store.loading = true;

        if(bVar.getValue() != null) {
            // The list is replaced only when the snapshot has a value, and otherwise the previous
            // reports remain.
            store.reports = new ArrayList<>();
            Map<String, Object> listings = (Map<String, Object>) bVar.getValue();

            for (String key : listings.keySet()) {
                Map<String, Object> listing = (Map<String, Object>) listings.get(key);

                int pos  = 0;

                Question.QuestionState state = Question.QuestionState.Suspended;

                boolean confirmed = false;
                // "i" wins over "q" and marks the report confirmed. pos stays 0 when neither is
                // present, and either value must be a Long.
                if(listing.containsKey("i")) {
                    confirmed = true;
                    pos  = ((Long)listing.get("i")).intValue();
                } else if(listing.containsKey("q")) {
                    pos  = ((Long)listing.get("q")).intValue();
                }

                String label = null, url = null, o = null, certificate = null;
                if(listing.containsKey("l")) label = (String)listing.get("l");
                if(listing.containsKey("c")) certificate = (String)listing.get("c");
                if(listing.containsKey("u")) url = (String)listing.get("u");
                if(listing.containsKey("k")) o = (String)listing.get("k");
                else o = "";
                if(listing.containsKey("s")) {
                    int stateInt = ((Long)listing.get("s")).intValue();
                    state = Question.QuestionState.values()[stateInt];
                }

                // Example: "k" = "02" gives true, false and true for the three flags, in the order
                // of the digits 0, 1, 2.
                Report item = new Report(key, state,pos,url, certificate,label, o.contains("0"), o.contains("1"), o.contains("2"), confirmed);
                CloudRecordStore.reports.add(item);


            }

        }

        store.done = true;
        store.loading = false;
    }
}
