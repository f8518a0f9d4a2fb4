package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's XAxis: the horizontal axis (the spoke labels on a radar chart). */
public class XAxis extends AxisBase {
    public XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    /** Labels above the plot, or inside it along its top edge. */
    public enum XAxisPosition { TOP, TOP_INSIDE }
}
