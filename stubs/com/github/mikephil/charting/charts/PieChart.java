/*
 * Draws the first data set's slices, then the hole, the centre text, and each slice's label, value
 * and icon. Unlike MPAndroidChart, which puts labels 0.64 of the radius out when there is no hole,
 * this stub uses 0.6.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/**
 * Stand-in for MPAndroidChart's PieChart: one slice per entry, in the set's colours in turn, from
 * the rotation angle clockwise, each sized by its share of the total; then the hole with its
 * transparent ring, the centre text, and per slice its label, its value (as a percentage when
 * usePercentValues) and its icon. It does not turn by touch, so the rotation setting is not kept.
 */
public class PieChart extends Chart<PieData> {
    private boolean usePercentValues;
    private float[] extraOffsets = new float[4];
    private Typeface centerTextTypeface;
    private CharSequence centerText;
    private boolean drawCenterText = true;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private int entryLabelColor = Color.WHITE;
    private Typeface entryLabelTypeface;
    private float entryLabelTextSize = 13f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets = new float[]{left, top, right, bottom};
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public void setEntryLabelTypeface(Typeface typeface) {
        entryLabelTypeface = typeface;
    }

    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.dataSets.isEmpty()) return;
        PieDataSet set = data.dataSets.get(0);
        float total = 0;
        for (PieEntry e : set.entries) total += e.getY();
        if (total <= 0) return;
        float left = px(extraOffsets[0]), top = px(extraOffsets[1]);
        float width = getWidth() - left - px(extraOffsets[2]), height = getHeight() - top - px(extraOffsets[3]);
        float radius = Math.min(width, height) / 2f, cx = left + width / 2f, cy = top + height / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float gap = radius > 0 ? (float) Math.toDegrees(px(set.sliceSpace) / radius) : 0;

        float angle = rotationAngle;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.entries.size(); i++) {
            float sweep = set.entries.get(i).getY() / total * 360f * phaseY;
            paint.setColor(set.colors.get(i % set.colors.size()));
            if (sweep > gap) canvas.drawArc(oval, angle + gap / 2, sweep - gap, true, paint);
            angle += sweep;
        }
        if (drawHole && transparentCircleRadius > 0) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
        }
        if (drawHole && holeRadius > 0) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }
        if (drawCenterText && centerText != null) {
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(px(12));
            textPaint.setTypeface(centerTextTypeface);
            int textWidth = (int) Math.max(1, radius * holeRadius / 100f * 1.4f);
            StaticLayout layout = StaticLayout.Builder.obtain(centerText, 0, centerText.length(), textPaint, textWidth)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
            int saved = canvas.save();
            canvas.translate(cx - textWidth / 2f, cy - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restoreToCount(saved);
        }

        // labels, values and icons half way across each slice
        float labelRadius = drawHole && holeRadius > 0 ? radius * (1 + holeRadius / 100f) / 2f : radius * 0.6f;
        angle = rotationAngle;
        for (PieEntry e : set.entries) {
            float sweep = e.getY() / total * 360f * phaseY;
            double middle = Math.toRadians(angle + sweep / 2);
            float x = cx + labelRadius * (float) Math.cos(middle), y = cy + labelRadius * (float) Math.sin(middle);
            if (e.label != null && entryLabelTextSize > 0) {
                text(canvas, e.label, x, y, entryLabelColor, entryLabelTextSize, entryLabelTypeface);
            }
            // The label sits on the slice point and the value one line below it, whereas
            // MPAndroidChart draws the value on the point and the label one line below.
            if (set.drawValues && data.drawValues && data.valueTextSize > 0) {
                float value = usePercentValues ? e.getY() / total * 100f : e.getY();
                text(canvas, data.valueFormatter.getFormattedValue(value), x, y + px(data.valueTextSize) + px(2),
                        data.valueTextColor, data.valueTextSize, data.valueTypeface);
            }
            Drawable icon = e.icon;
            if (set.drawIcons && icon != null) {
                int ix = (int) (x + px(set.iconsOffset.x)), iy = (int) (y + px(set.iconsOffset.y));
                icon.setBounds(ix - icon.getIntrinsicWidth() / 2, iy - icon.getIntrinsicHeight() / 2,
                        ix + icon.getIntrinsicWidth() / 2, iy + icon.getIntrinsicHeight() / 2);
                icon.draw(canvas);
            }
            angle += sweep;
        }
    }
}
