/*
 * Builds a filled line chart of the percent of correct answers per day from a list of day counts.
 * Short input is padded to at least three points. Each day becomes an x value counted in whole
 * days since the epoch, which DateValueFormatter turns back into date labels. The grid and label
 * flags switch gridlines, axis text and the left axis on or off.
 */
package app.views.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import dcm.developer.sommelierquiz.R;

import app.statistics.DayCount;
import app.statistics.SimpleDate;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class LineChartView extends RelativeLayout {

    public LineChart chart;
    public Typeface tf;

    /**
     * x is copied into vals, so the padding never alters the caller's list; x may be empty but not
     * null.
     */
    public LineChartView(Context context, ArrayList<DayCount> x, boolean withGrid, boolean withLabels) {
        super(context);
        // pad with neighbouring days so that the line has more than one point
        ArrayList<DayCount> vals = new ArrayList<>(x);
        // With no data, yesterday shows 0 % and today and tomorrow 50 % each (count 1 of total 2),
        // giving a placeholder line.
        if(vals.size() == 0){
            SimpleDate today = SimpleDate.today();
            SimpleDate previousDate = today.plusDays( -1 );
            vals.add(new DayCount(previousDate, 0, 2));
            vals.add(new DayCount(today, 1, 2));
            SimpleDate nextDate = today.plusDays( 1 );
            vals.add(new DayCount(nextDate, 1, 2));
        } else if(x.size() == 1){
            // A single day gets a 0 % day before it and a following day that repeats its count and
            // total, so the line rises to its value and holds it for one day.
            DayCount e = x.get(0);
            SimpleDate previousDate = e.date.plusDays( -1 );
            vals.add(0, new DayCount(previousDate, 0, 2));

            SimpleDate nextDate = e.date.plusDays( 1 );
            vals.add(new DayCount(nextDate, e.count, e.total));
        }

        // The layout must be inflated before findViewById can find chart1 among this view's
        // children.
        inflate(getContext(), R.layout.linechart_time_layout, this);
        tf = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Light.ttf");

        chart = findViewById(R.id.chart1);
        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(true);
        chart.setDragDecelerationFrictionCoef(0.9f);

        // enable scaling and dragging
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(true);

        chart.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        // Zero offsets let the plot fill the whole view, which is why the axis labels are placed
        // inside it.
        chart.setViewPortOffsets(0, 0, 0, 0);



        ArrayList<Entry> values = new ArrayList<>();
        for (DayCount d : vals) {
            // The local midnight is taken as that day in UTC and truncated to whole days, the unit
            // DateValueFormatter converts back. Day counts near 20,000 are exact in a float, where
            // millis would not be.
            long millis = d.date.toMillis();
            float i = (float) TimeUnit.MILLISECONDS.toDays(millis + TimeZone.getDefault().getOffset(millis));
            // Integer division truncates, so 2 of 3 gives 66; a zero count or total gives 0
            // without dividing.
            int percent = (d.count > 0 && d.total > 0) ? 100 * d.count / d.total : 0;
            values.add(new Entry( i, percent));
        }

        LineDataSet set1 = new LineDataSet(values, "DataSet 1");
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(Color.BLACK);
        set1.setValueTextColor(ColorTemplate.getHoloBlue());
        set1.setLineWidth(1.5f);
        set1.setDrawCircles(false);
        set1.setDrawValues(false);



        set1.setFillAlpha(255);
        set1.setDrawFilled(true);
        set1.setFillColor(getResources().getColor(R.color.green));
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setDrawCircleHole(false);

        // create a data object with the data sets
        LineData data = new LineData(set1);
        data.setValueTextColor(getResources().getColor(R.color.darkGrey));
        // A text size of zero hides the value text when labels are off.
        data.setValueTextSize(withLabels?9f:0f);

        // set data
        chart.setData(data);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.TOP_INSIDE);
        xAxis.setTypeface(tf);
        // A zero text size likewise hides the date labels without turning the axis off.
        xAxis.setTextSize(withLabels?10f:0f);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(withGrid);
        xAxis.setTextColor(getResources().getColor(R.color.darkGrey));
        xAxis.setCenterAxisLabels(true);
        // Granularity 1 keeps x labels at least one day apart, matching the whole-day x values.
        xAxis.setGranularity(1f);

        xAxis.setValueFormatter(new DateValueFormatter(this, withLabels));

        YAxis yAxis = chart.getAxisLeft();
        if(!withLabels){
            yAxis.setEnabled(false);
        }else {
            yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
            yAxis.setTypeface(tf);

            yAxis.setDrawGridLines(withGrid);
            yAxis.setGranularityEnabled(true);
            // The 0 to 100 range matches the percent values and is fixed only when labels are
            // shown.
            yAxis.setAxisMinimum(0f);
            yAxis.setAxisMaximum(100);
            yAxis.setYOffset(-9f);
            yAxis.setTextColor(getResources().getColor(R.color.darkGrey));
        }

        YAxis rightAxis = chart.getAxisRight();
        // Only the left axis is used, since the data set depends on LEFT.
        rightAxis.setEnabled(false);
    }

    public LineChart getChart(){
        return chart;
    }
}
