/*
 * Draws only the first data set of the RadarData, as one polygon on the web, while
 * MPAndroidChart's RadarChart draws every data set it holds.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Stand-in for MPAndroidChart's RadarChart: a web of one spoke per entry (the first at the top,
 * then clockwise) and labelCount rings, the entries joined into a polygon by their value over the
 * y axis range, and the x axis labels (by entry index) past the spoke ends. A tap highlights the
 * nearest spoke and shows the marker there.
 */
public class RadarChart extends Chart<RadarData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis yAxis = new YAxis();
    private float webLineWidth = 1.5f;
    private float webLineWidthInner = 0.75f;
    private int webColor = Color.rgb(122, 122, 122);
    private int webColorInner = Color.rgb(122, 122, 122);
    private int webAlpha = 150;

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getYAxis() {
        return yAxis;
    }

    public void setWebLineWidth(float width) {
        webLineWidth = width;
    }

    public void setWebLineWidthInner(float width) {
        webLineWidthInner = width;
    }

    public void setWebColor(int color) {
        webColor = color;
    }

    public void setWebColorInner(int color) {
        webColorInner = color;
    }

    public void setWebAlpha(int alpha) {
        webAlpha = alpha;
    }

    RadarDataSet set() {
        return data == null || data.dataSets.isEmpty() ? null : (RadarDataSet) data.dataSets.get(0);
    }

    float radius() {
        return Math.min(getWidth(), getHeight()) / 2f * 0.75f;
    }

    /** The point at fraction f of the radius on spoke i of n. */
    float[] point(int i, int n, float f) {
        double angle = Math.toRadians(-90 + i * 360.0 / n);
        return new float[]{getWidth() / 2f + f * radius() * (float) Math.cos(angle),
                getHeight() / 2f + f * radius() * (float) Math.sin(angle)};
    }

    float fraction(float value, RadarDataSet set) {
        float min = Float.isNaN(yAxis.axisMinimum) ? 0 : yAxis.axisMinimum;
        float max = yAxis.axisMaximum;
        if (Float.isNaN(max)) {
            max = min;
            for (RadarEntry e : set.entries) max = Math.max(max, e.getY());
        }
        return max > min ? Math.min(1f, (value - min) / (max - min)) : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RadarDataSet set = set();
        if (set == null || set.entries.isEmpty()) return;
        int n = set.entries.size();

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(webColor);
        paint.setAlpha(webAlpha);
        paint.setStrokeWidth(px(webLineWidth));
        for (int i = 0; i < n; i++) {
            float[] end = point(i, n, 1f);
            canvas.drawLine(getWidth() / 2f, getHeight() / 2f, end[0], end[1], paint);
        }
        paint.setColor(webColorInner);
        paint.setAlpha(webAlpha);
        paint.setStrokeWidth(px(webLineWidthInner));
        for (int ring = 1; ring <= yAxis.labelCount; ring++) {
            for (int i = 0; i < n; i++) {
                float[] a = point(i, n, ring / (float) yAxis.labelCount), b = point(i + 1, n, ring / (float) yAxis.labelCount);
                canvas.drawLine(a[0], a[1], b[0], b[1], paint);
            }
        }

        Path polygon = new Path();
        for (int i = 0; i < n; i++) {
            float[] p = point(i, n, fraction(set.entries.get(i).getY(), set) * phaseY);
            if (i == 0) polygon.moveTo(p[0], p[1]);
            else polygon.lineTo(p[0], p[1]);
        }
        polygon.close();
        if (set.drawFilled) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.fillColor);
            paint.setAlpha(set.fillAlpha);
            canvas.drawPath(polygon, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.colors.get(0));
        paint.setStrokeWidth(px(set.lineWidth));
        canvas.drawPath(polygon, paint);

        for (int i = 0; i < n; i++) {
            float[] p = point(i, n, 1f);
            float value = set.entries.get(i).getY();
            if (xAxis.enabled && xAxis.drawLabels && xAxis.textSize > 0) {
                float[] label = point(i, n, 1f + px(xAxis.textSize) / radius());
                text(canvas, xAxis.valueFormatter.getFormattedValue(i), label[0] + px(xAxis.xOffset), label[1] + px(xAxis.yOffset),
                        xAxis.textColor, xAxis.textSize, xAxis.typeface);
            }
            if (set.drawValues && data.drawValues && data.valueTextSize > 0) {
                p = point(i, n, fraction(value, set) * phaseY);
                text(canvas, data.valueFormatter.getFormattedValue(value), p[0], p[1] - px(4), data.valueTextColor, data.valueTextSize, data.valueTypeface);
            }
        }
        if (yAxis.enabled && yAxis.drawLabels && yAxis.textSize > 0) {
            float min = Float.isNaN(yAxis.axisMinimum) ? 0 : yAxis.axisMinimum;
            for (int ring = 1; ring <= yAxis.labelCount; ring++) {
                float[] p = point(0, n, ring / (float) yAxis.labelCount);
                // With no axis maximum set, max equals min here, so every ring label shows the
                // minimum, while MPAndroidChart labels the rings from the range of the data.
                float max = Float.isNaN(yAxis.axisMaximum) ? min : yAxis.axisMaximum;
                text(canvas, yAxis.valueFormatter.getFormattedValue(min + ring * (max - min) / yAxis.labelCount), p[0], p[1],
                        yAxis.textColor, yAxis.textSize, yAxis.typeface);
            }
        }

        if (highlight != null && (int) highlight.x < n) {
            int i = (int) highlight.x;
            float[] p = point(i, n, fraction(set.entries.get(i).getY(), set) * phaseY);
            if (set.drawHighlightCircle) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(set.colors.get(0));
                canvas.drawCircle(p[0], p[1], px(4), paint);
            }
            if (marker != null) {
                marker.refreshContent(set.entries.get(i), highlight);
                marker.draw(canvas, p[0], p[1]);
            }
        }
    }

    /** A tap highlights the spoke nearest to it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RadarDataSet set = set();
        if (!touchEnabled || set == null || set.entries.isEmpty()) return false;
        // Each tap sets the nearest spoke, even one already selected, and a drag does not turn the
        // web; MPAndroidChart clears a highlight when the same entry is tapped again and turns the
        // chart by drag.
        if (event.getAction() == MotionEvent.ACTION_UP && highlightPerTap) {
            int n = set.entries.size();
            double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f)) + 90;
            int i = (int) Math.round(((angle % 360) + 360) % 360 / (360.0 / n)) % n;
            highlight = new Highlight(i);
            invalidate();
        }
        return true;
    }
}
