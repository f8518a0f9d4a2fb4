package com.google.android.material.bottomnavigation;

import android.content.Context;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Material's bottom navigation item view: the item's icon above its title; the
 * selected item is shown bold and opaque. A frame, so a badge can be laid over it.
 */
public class BottomNavigationItemView extends FrameLayout {
    public final MenuItem item;
    private final TextView label;

    public BottomNavigationItemView(Context context, MenuItem item) {
        super(context);
        this.item = item;
        label = new TextView(context);
        label.setText(item.getTitle());
        label.setGravity(Gravity.CENTER);
        label.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true);
        setItemSelected(false);
    }

    public void setItemSelected(boolean selected) {
        setSelected(selected);
        label.setAlpha(selected ? 1f : 0.6f);
        label.setTypeface(null, selected ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
    }
}
