package androidx.appcompat.widget;

import android.content.Context;

/**
 * Stand-in for AndroidX AppCompat's SearchView: the framework search field, whose typed and
 * submitted text reach the listener set with setOnQueryTextListener.
 */
public class SearchView extends android.widget.SearchView {

    /** Made by the menu inflater for the item's actionViewClass. */
    public SearchView(Context context) {
        super(context);
    }

    public void setOnQueryTextListener(final OnQueryTextListener listener) {
        super.setOnQueryTextListener(listener == null ? null : new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return listener.onQueryTextSubmit(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return listener.onQueryTextChange(newText);
            }
        });
    }

    /** Told of the text; a listener that leaves a method out does nothing with that event. */
    public interface OnQueryTextListener {
        default boolean onQueryTextSubmit(String query) {
            return false;
        }

        default boolean onQueryTextChange(String newText) {
            return false;
        }
    }
}
