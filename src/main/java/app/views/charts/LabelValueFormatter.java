/*
 * Maps a radar axis value to the chart's label at that index, or to empty text when labels are
 * disabled.
 */
package app.views.charts;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class LabelValueFormatter extends ValueFormatter {
    public final boolean enabled;
    public final RadarChartView radarView;

    public LabelValueFormatter(RadarChartView radarChartView, boolean labelsEnabled){
        radarView = radarChartView;
        enabled = labelsEnabled;
    }

    @Override
    public String getFormattedValue(float value) {

        // The float is cast to int before the modulo, so with four labels the value 5.0 shows
        // labels[1].
        return enabled ?radarView.labels[(int) value % radarView.labels.length]:"";
    }
}
