package androidx.appcompat.view.menu;

import android.content.Context;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Stand-in for AppCompat's menu popup helper: {@code show()} shows the visible items of a menu
 * in a list at the anchor, with their icons after {@code setForceShowIcon(true)}; a tap performs
 * the item, which reaches the menu's own listener, and closes the list.
 */
public class MenuPopupHelper {
    private final Context context;
    private final Menu menu;
    private final View anchor;
    private final int styleAttr;
    private final int styleRes;
    private boolean showIcons;

    public MenuPopupHelper(Context context, Menu menu, View anchor, boolean overflowOnly, int styleAttr, int styleRes) {
        this.context = context;
        this.menu = menu;
        this.anchor = anchor;
        // a style attribute the theme does not set falls back to the framework's popup menu style
        this.styleAttr = context.getTheme().resolveAttribute(styleAttr, new TypedValue(), true)
                ? styleAttr : android.R.attr.popupMenuStyle;
        this.styleRes = styleRes;
    }

    public void setForceShowIcon(boolean showIcons) {
        this.showIcons = showIcons;
    }

    public void show() {
        final ArrayList<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) items.add(menu.getItem(i));
        }
        final ListPopupWindow popup = new ListPopupWindow(context, null, styleAttr, styleRes);
        popup.setAdapter(new ArrayAdapter<MenuItem>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(items.get(position).getTitle());
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(showIcons ? items.get(position).getIcon() : null, null, null, null);
                return view;
            }
        });
        popup.setAnchorView(anchor);
        popup.setWidth(context.getResources().getDisplayMetrics().widthPixels / 2);
        popup.setModal(true);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            menu.performIdentifierAction(items.get(position).getItemId(), 0);
        });
        popup.show();
    }
}
