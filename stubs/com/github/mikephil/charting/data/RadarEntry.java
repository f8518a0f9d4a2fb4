package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart's RadarEntry: the value on one spoke. */
public class RadarEntry extends Entry {

    public RadarEntry(float value) {
        super(0, value);
    }
}
