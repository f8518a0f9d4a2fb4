/*
 * Turns a database snapshot that holds a map of listings into Certificate objects in
 * CloudRecordStore.sharedItems. Each listing's key becomes the certificate key. Short child keys
 * supply the position, a label, a url, four answer strings and a state index. loading is true
 * while parsing, and done is set when the callback ends, including on cancel.
 */
package app.cloud;

import android.util.Log;

import app.cellar.data.Certificate;
import app.cellar.data.Question;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Map;

public class ItemListLoadListener implements ValueEventListener {

    public final CloudRecordStore store;

    public ItemListLoadListener(CloudRecordStore store) {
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
            // sharedItems is written through the instance and added to through the class, so it is
            // a static list shared by all stores. A snapshot without a value keeps the old list,
            // and otherwise the list is replaced before it is filled.
            store.sharedItems = new ArrayList<>();
            Map<String, Object> listings = (Map<String, Object>) bVar.getValue();

            for (String key : listings.keySet()) {
                Map<String, Object> listing = (Map<String, Object>) listings.get(key);

                String pos  = null;

                Question.QuestionState state = Question.QuestionState.Suspended;

                boolean confirmed = false;
                // "i" takes precedence over "q". A listing with "i" is confirmed and uses that
                // value as pos. One with only "q" stays unconfirmed, and with neither, pos stays
                // null.
                if(listing.containsKey("i")) {
                    confirmed = true;
                    pos  = (String) listing.get("i");
                } else if(listing.containsKey("q")) {
                    pos  = (String)listing.get("q");
                }

                String label = null, url = null, a= null, b= null, c= null, d= null;
                if(listing.containsKey("l")) label = (String)listing.get("l");
                if(listing.containsKey("u")) url = (String)listing.get("u");
                if(listing.containsKey("1")) a = (String)listing.get("1");
                if(listing.containsKey("2")) b = (String)listing.get("2");
                if(listing.containsKey("3")) c = (String)listing.get("3");
                if(listing.containsKey("4")) d = (String)listing.get("4");

                if(listing.containsKey("s")) {
                    // Database integers arrive as Long. The value indexes QuestionState.values()
                    // in declaration order, so 0 gives the first constant, and an out-of-range
                    // index throws. A missing "s" leaves Suspended.
                    int stateInt = ((Long)listing.get("s")).intValue();
                    state = Question.QuestionState.values()[stateInt];
                }

                Certificate item = new Certificate(key, state,pos, a, b, c, d,label,url, confirmed);
                CloudRecordStore.sharedItems.add(item);

            }

        }

        store.done = true;
        store.loading = false;
    }
}
