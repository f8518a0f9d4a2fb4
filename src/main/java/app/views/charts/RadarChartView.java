/*
 * Draws one radar web with a filled polygon, one spoke per label and one point per value. The
 * labels are kept on the view because LabelValueFormatter reads them for the spoke text, and
 * ValueMarkerView shows a selected point as a percent. The data is set before the axes are styled.
 * The web is scaled from 0 to 80, and the numbers on that scale are hidden.
 */
package app.views.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import dcm.developer.sommelierquiz.R;

import java.util.ArrayList;

public class RadarChartView extends RelativeLayout {

    public RadarChart chart;
    public Typeface tf;
    /**
     * Read by LabelValueFormatter, which indexes into it; it must be non-null and set before the
     * formatter is used.
     */
    public String[] labels;
    public int[] values;

    public RadarChartView(Context c, String[] labels, int[] vals, boolean withLabels) {
        super(c);

        // Stored before setData runs, because the number of entries is taken from labels.length.
        this.labels = labels;
        values = vals;

        tf = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Light.ttf");

        inflate(getContext(), R.layout.radarchart_layout, this);
        chart = findViewById(R.id.radarChart);

        chart.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        chart.getDescription().setEnabled(false);

        chart.setWebLineWidth(1f);
        chart.setWebColor(Color.GRAY);
        chart.setWebLineWidthInner(1f);
        chart.setWebColorInner(Color.GRAY);
        chart.setWebAlpha(100);

        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        MarkerView mv = new ValueMarkerView(getContext(), R.layout.radar_markerview);
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv); // Set the marker to the chart

        // Runs after the marker is attached and before the axes are styled.
        setData(withLabels);

        chart.animateXY(
                1400, 1400,
                Easing.EaseInOutQuad);

        XAxis xAxis = chart.getXAxis();
        xAxis.setTypeface(tf);
        xAxis.setTextSize(9f);
        xAxis.setYOffset(0f);
        xAxis.setXOffset(0f);
        xAxis.setValueFormatter(new LabelValueFormatter(this, withLabels));
        xAxis.setTextColor(getResources().getColor(R.color.darkGrey));

        YAxis yAxis = chart.getYAxis();
        yAxis.setTypeface(tf);

        yAxis.setLabelCount(5, false);
        yAxis.setTextSize(9f);
        yAxis.setAxisMinimum(0f);
        // A fixed 0 to 80 scale keeps the web the same size whatever the values are.
        yAxis.setAxisMaximum(80f);
        // The scale numbers are hidden, and the marker shows a selected value instead.
        yAxis.setDrawLabels(false);

        Legend l = chart.getLegend();
        l.setEnabled(false);
    }

    public RadarChart getChart(){
        return chart;
    }



    private void setData(boolean withLabels) {
        // l labels produce exactly l entries.
        int l = labels.length;

        // one entry per label; missing values count as zero
        ArrayList<RadarEntry> entries1 = new ArrayList<>();

        for (int i = 0; i < l; i++) {
            // Values beyond the labels are ignored; 5 labels with values {40, 60, 20} give 40, 60,
            // 20, 0, 0.
            float val1 = values.length > i?values[i]:0;

            entries1.add(new RadarEntry(val1));
        }

        RadarDataSet set1 = new RadarDataSet(entries1, "Last Week");
        set1.setColor(Color.rgb(103, 110, 129));

        set1.setFillColor(getResources().getColor(R.color.green));
        set1.setDrawFilled(true);
        set1.setFillAlpha(180);
        set1.setLineWidth(2f);
        set1.setDrawHighlightCircleEnabled(true);
        set1.setDrawHighlightIndicators(false);

        ArrayList<IRadarDataSet> sets = new ArrayList<>();
        sets.add(set1);

        RadarData data = new RadarData(sets);
        data.setValueTypeface(tf);
        data.setValueTextSize(8f);
        // Point values are not drawn, so the typeface, size and colour set here only matter if
        // drawing is turned on.
        data.setDrawValues(false);
        data.setValueTextColor(getResources().getColor(R.color.darkGrey));
        chart.setData(data);
        chart.invalidate();
    }
}
