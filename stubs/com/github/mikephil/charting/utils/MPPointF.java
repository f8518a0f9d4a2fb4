package com.github.mikephil.charting.utils;

/** Stand-in for MPAndroidChart's MPPointF: a point (an offset, in the charts). */
public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
