package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Stand-in base of MPAndroidChart's charts: a View that keeps its data and draws it plainly (each
 * chart in its own way), with an optional marker at the highlighted entry. An animation grows the
 * drawing from nothing to full (phaseY from 0 to 1). There is no dragging, so its friction is not kept.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    public T data;
    final Description description = new Description();
    final Legend legend = new Legend();
    MarkerView marker;
    Highlight highlight;
    boolean touchEnabled = true;
    boolean highlightPerTap = true;
    float phaseY = 1f;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    /** Highlights the first of the values, or nothing for null. */
    public void highlightValues(Highlight[] values) {
        highlight = values == null || values.length == 0 ? null : values[0];
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        animate(durationMillis, easing);
    }

    public void animateXY(int durationMillisX, int durationMillisY, Easing.EasingFunction easing) {
        animate(Math.max(durationMillisX, durationMillisY), easing);
    }

    void animate(int durationMillis, Easing.EasingFunction easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** Pixels for a size in dp. */
    float px(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    /** Writes text centred on (x, y) in the given colour, size (dp) and typeface. */
    void text(Canvas canvas, String text, float x, float y, int color, float sizeDp, Typeface typeface) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextSize(px(sizeDp));
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, x, y, paint);
    }
}
