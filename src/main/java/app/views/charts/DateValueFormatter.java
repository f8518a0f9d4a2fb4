package app.views.charts;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateValueFormatter extends ValueFormatter {

    public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy", Locale.ENGLISH);
    public final boolean enabled;

    public DateValueFormatter(LineChartView chartView, boolean labelsEnabled){
        enabled = labelsEnabled;
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    // the x value is a day count since the epoch
    @Override
    public String getFormattedValue(float value) {
        // The cast drops any fraction of a day. For example, 19000 gives 19000 × 86,400,000 ms,
        // printed as that UTC day.
        long millis = TimeUnit.DAYS.toMillis((long) value);
        return enabled ? dateFormat.format(new Date(millis)) : "";
    }
}
