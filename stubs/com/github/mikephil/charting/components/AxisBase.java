package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Stand-in base of MPAndroidChart's axes: range, labels and grid lines. An unset bound (NaN) follows
 * the data. Labels go at the entries, and no axis line is drawn, so the settings for those are not kept.
 */
public class AxisBase extends ComponentBase {
    public ValueFormatter valueFormatter = new ValueFormatter();
    public boolean drawGridLines = true;
    public boolean drawLabels = true;
    public float axisMinimum = Float.NaN;
    public float axisMaximum = Float.NaN;
    public int labelCount = 6;

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public void setCenterAxisLabels(boolean enabled) {
    }

    public void setGranularity(float granularity) {
    }

    public void setGranularityEnabled(boolean enabled) {
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public void setLabelCount(int count, boolean force) {
        labelCount = count;
    }
}
