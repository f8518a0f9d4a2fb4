/*
 * Unlike MPAndroidChart, AxisDependency here has LEFT but not RIGHT.
 */
package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's YAxis: the value axis. */
public class YAxis extends AxisBase {
    public YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    public enum AxisDependency { LEFT }
}
