package com.github.mikephil.charting.data;

import java.util.List;

/** Stand-in base of MPAndroidChart's line and radar data sets: the line and the fill under it. */
public class LineRadarDataSet<T extends Entry> extends DataSet<T> {
    public float lineWidth = 1f;
    public boolean drawFilled;
    public int fillColor;
    public int fillAlpha = 85;

    public LineRadarDataSet(List<T> entries, String label) {
        super(entries, label);
        fillColor = colors.get(0);
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }
}
