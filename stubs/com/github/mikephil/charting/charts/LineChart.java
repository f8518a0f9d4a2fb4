/*
 * Only the first data set is drawn, where MPAndroidChart draws every set. The right axis, legend
 * and description are kept but not drawn. Without setViewPortOffsets, fixed 15 dp margins are used
 * instead of offsets computed from the labels and legend.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Stand-in for MPAndroidChart's LineChart: the entries joined by a line (filled below when the set
 * asks for it) across the view inside its viewport offsets, x from the first to the last entry and
 * y over the left axis range, with grid lines and the labels of the axes that are shown. It is
 * not dragged, scaled or highlighted, and has no grid background, so those settings are not kept.
 */
public class LineChart extends Chart<LineData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private float[] viewPortOffsets;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        viewPortOffsets = new float[]{left, top, right, bottom};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.dataSets.isEmpty() || data.dataSets.get(0).entries.isEmpty()) return;
        LineDataSet set = data.dataSets.get(0);
        float[] o = viewPortOffsets != null ? viewPortOffsets : new float[]{px(15), px(15), px(15), px(15)};
        float left = o[0], top = o[1], right = getWidth() - o[2], bottom = getHeight() - o[3];
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (Entry e : set.entries) {
            minX = Math.min(minX, e.x);
            maxX = Math.max(maxX, e.x);
            minY = Math.min(minY, e.y);
            maxY = Math.max(maxY, e.y);
        }
        if (!Float.isNaN(axisLeft.axisMinimum)) minY = axisLeft.axisMinimum;
        if (!Float.isNaN(axisLeft.axisMaximum)) maxY = axisLeft.axisMaximum;
        float spanX = maxX > minX ? maxX - minX : 1f, spanY = maxY > minY ? maxY - minY : 1f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(Color.LTGRAY);
        if (xAxis.enabled && xAxis.drawGridLines) {
            // Vertical grid lines, and the x labels below, fall at each entry's x rather than at
            // evenly spaced axis label positions as in MPAndroidChart.
            for (Entry e : set.entries) {
                float x = left + (e.x - minX) / spanX * (right - left);
                canvas.drawLine(x, top, x, bottom, paint);
            }
        }
        if (axisLeft.enabled && axisLeft.drawGridLines) {
            for (int i = 0; i < axisLeft.labelCount; i++) {
                float y = bottom - i * (bottom - top) / Math.max(1, axisLeft.labelCount - 1);
                canvas.drawLine(left, y, right, y, paint);
            }
        }

        Path line = new Path();
        for (int i = 0; i < set.entries.size(); i++) {
            Entry e = set.entries.get(i);
            float x = left + (e.x - minX) / spanX * (right - left);
            float y = bottom - (e.y - minY) / spanY * (bottom - top) * phaseY;
            if (i == 0) line.moveTo(x, y);
            else line.lineTo(x, y);
            if (set.drawValues && data.drawValues && data.valueTextSize > 0) {
                text(canvas, data.valueFormatter.getFormattedValue(e.y), x, y - px(4), data.valueTextColor, data.valueTextSize, data.valueTypeface);
            }
            if (xAxis.enabled && xAxis.drawLabels && xAxis.textSize > 0) {
                float labelY = xAxis.position == XAxis.XAxisPosition.TOP ? top - px(4) : top + px(xAxis.textSize) + px(4);
                text(canvas, xAxis.valueFormatter.getFormattedValue(e.x), x + xAxis.xOffset, labelY + px(xAxis.yOffset), xAxis.textColor, xAxis.textSize, xAxis.typeface);
            }
        }
        if (set.drawFilled) {
            Path fill = new Path(line);
            fill.lineTo(left + (set.entries.get(set.entries.size() - 1).x - minX) / spanX * (right - left), bottom);
            fill.lineTo(left + (set.entries.get(0).x - minX) / spanX * (right - left), bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.fillColor);
            paint.setAlpha(set.fillAlpha);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.colors.get(0));
        paint.setStrokeWidth(px(set.lineWidth));
        canvas.drawPath(line, paint);

        if (axisLeft.enabled && axisLeft.drawLabels && axisLeft.textSize > 0) {
            for (int i = 0; i < axisLeft.labelCount; i++) {
                float value = minY + i * spanY / Math.max(1, axisLeft.labelCount - 1);
                float y = bottom - i * (bottom - top) / Math.max(1, axisLeft.labelCount - 1) + px(axisLeft.yOffset);
                float x = axisLeft.position == YAxis.YAxisLabelPosition.INSIDE_CHART ? left + px(16) : left - px(16);
                text(canvas, axisLeft.valueFormatter.getFormattedValue(value), x, y, axisLeft.textColor, axisLeft.textSize, axisLeft.typeface);
            }
        }
    }
}
