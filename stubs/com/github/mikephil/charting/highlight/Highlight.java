package com.github.mikephil.charting.highlight;

/** Stand-in for MPAndroidChart's Highlight: the selected entry (its index as x, its value as y) of a data set. */
public class Highlight {
    public final float x;
    public final float y;
    public final int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }
}
