package androidx.appcompat.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

/**
 * Stand-in for AppCompat's popup menu: holds the menu that the code fills; an item chosen from
 * that menu goes to the listener. Shown at its anchor by MenuPopupHelper.
 */
public class PopupMenu {
    private final Context context;
    private final Menu menu;
    private OnMenuItemClickListener listener;

    public PopupMenu(Context context, View anchor) {
        this.context = context;
        android.widget.PopupMenu holder = new android.widget.PopupMenu(context, anchor);
        holder.setOnMenuItemClickListener(item -> listener != null && listener.onMenuItemClick(item));
        menu = holder.getMenu();
    }

    public Menu getMenu() {
        return menu;
    }

    public MenuInflater getMenuInflater() {
        return new MenuInflater(context);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }
}
