package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in base of MPAndroidChart's data sets: the entries and the drawing colours. No legend shows
 * the label, and values take the chart data's text colour, so those are not kept.
 */
public class DataSet<T extends Entry> {
    public final List<T> entries;
    public List<Integer> colors = new ArrayList<>();
    public boolean drawValues = true;

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        colors.add(ColorTemplate.getHoloBlue());
    }

    public void setColor(int color) {
        colors = new ArrayList<>();
        colors.add(color);
    }

    public void setValueTextColor(int color) {
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }
}
