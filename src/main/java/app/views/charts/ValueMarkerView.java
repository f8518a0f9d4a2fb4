/*
 * Marker popup for chart entries that shows the entry's y value as a whole-number percent above
 * the selected point.
 */
package app.views.charts;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import dcm.developer.sommelierquiz.R;

import java.text.DecimalFormat;

public class ValueMarkerView extends MarkerView {

    public final TextView contentView;
    public final DecimalFormat decimalFormat;

    public ValueMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        // The layout passed in must contain tvContent, or the typeface call below fails.
        contentView = findViewById(R.id.tvContent);
        // The pattern "##0" prints at least one digit and no decimals, so 66.6 becomes 67.
        decimalFormat = new DecimalFormat("##0");
        contentView.setTypeface(Typeface.createFromAsset(context.getAssets(), "OpenSans-Light.ttf"));
    }

    // centre the marker horizontally above the selected point
    @Override
    public MPPointF getOffset() {
        // The extra -10 lifts the marker 10 pixels clear of the point.
        return new MPPointF(-(getWidth() / 2), -getHeight() - 10);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        contentView.setText(String.format("%s %%", decimalFormat.format(e.getY())));

        // The base call measures and lays out the view, so the text is set first for the size to
        // fit it.
        super.refreshContent(e, highlight);
    }
}
