package com.google.android.material.bottomnavigation;

import android.content.Context;
import android.widget.LinearLayout;

/** Stand-in for Material's bottom navigation menu view: the row of item views. */
public class BottomNavigationMenuView extends LinearLayout {

    public BottomNavigationMenuView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }
}
