package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart's Entry: one point of a data set. */
public class Entry {
    public final float x;
    public final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getY() {
        return y;
    }
}
