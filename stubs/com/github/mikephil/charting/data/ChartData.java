/*
 * MPAndroidChart's ChartData passes these value settings on to each data set; this stub keeps them
 * on the data object.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/** Stand-in base of MPAndroidChart's chart data: the data sets and how their values are written. */
public class ChartData<T> {
    public final List<T> dataSets;
    public int valueTextColor = Color.BLACK;
    public float valueTextSize = 9f;
    public Typeface valueTypeface;
    public ValueFormatter valueFormatter = new ValueFormatter();
    public boolean drawValues = true;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }
}
