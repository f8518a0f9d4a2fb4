package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

/** Stand-in for MPAndroidChart's PieEntry: a slice's value, with an optional label and icon. */
public class PieEntry extends Entry {
    public final String label;
    public final Drawable icon;

    public PieEntry(float value) {
        this(value, null, null);
    }

    public PieEntry(float value, String label, Drawable icon) {
        super(0, value);
        this.label = label;
        this.icon = icon;
    }
}
