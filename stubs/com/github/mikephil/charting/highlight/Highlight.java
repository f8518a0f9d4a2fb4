package com.github.mikephil.charting.highlight;

/** Stand-in for MPAndroidChart's Highlight: the selected entry, by its index as x. */
public class Highlight {
    public final float x;

    public Highlight(float x) {
        this.x = x;
    }
}
