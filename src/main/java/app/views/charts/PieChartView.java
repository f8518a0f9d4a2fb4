/*
 * Draws a quiz result as a two-slice pie of correct and wrong answers, each shown as a percent of
 * the whole. The constructor replaces a non-positive total with a 1-of-2 split, loads the fonts
 * and inflates the layout. It then sets up the chart, the optional centre text, the hole and the
 * data, in that order. The flags choose the centre text, a donut or a solid pie, and the icons,
 * labels and percent values on the slices.
 */
package app.views.charts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;

import dcm.developer.sommelierquiz.R;

import java.util.ArrayList;

public class PieChartView extends RelativeLayout {

    public Typeface regularTypeface;
    public Typeface lightTypeface;
    /**
     * The slice counts after the empty case is replaced; correct is taken as given and is not
     * checked against total.
     */
    public int correctCount;
    public int totalCount;
    public PieChart chart;


    /**
     * withPercent adds the centre text and lets icons be drawn, while withIcons supplies the
     * icons, slice labels and visible percent text, so icons appear only when both are true.
     */
    public PieChartView(Context context, int correct, int total, boolean withPercent, boolean donut, boolean withIcons) {
        super(context);
        // With no answers (total of zero or less), an even split of 1 of 2 is shown instead of an
        // empty pie.
        if(total > 0) {
            correctCount = correct;
            totalCount = total;
        }else{
            correctCount = 1;
            totalCount = 2;
        }
        setClickable(true);
        regularTypeface = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Regular.ttf");
        lightTypeface = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Light.ttf");

        inflate(getContext(), R.layout.piechart_layout, this);
        chart = findViewById(R.id.pieChart);
        chart.setUsePercentValues(true);
        chart.getDescription().setEnabled(false);
        chart.setExtraOffsets(5, 10, 5, 5);

        chart.setDragDecelerationFrictionCoef(0.95f);

        if(withPercent) {
            chart.setCenterTextTypeface(lightTypeface);
            SpannableString s = new SpannableString(getResources().getString(R.string.correct_and_wrong));
            int l = s.length();
            // Both relative size spans cover the whole text, so both factors apply rather than the
            // later one replacing the earlier.
            s.setSpan(new RelativeSizeSpan(1.7f), 0, s.length(), 0);
            s.setSpan(new StyleSpan(Typeface.NORMAL), 0, l, 0);
            s.setSpan(new ForegroundColorSpan(Color.GRAY), 0, l, 0);
            s.setSpan(new RelativeSizeSpan(.8f), 0, l, 0);
            chart.setCenterText(s);
        }

        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);

        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);

        // A 58 % hole with a 61 % translucent ring makes a donut; a radius of zero for both fills
        // the whole circle.
        if(donut) {
            chart.setHoleRadius(58f);
            chart.setTransparentCircleRadius(61f);
        } else {
            chart.setHoleRadius(0);
            chart.setTransparentCircleRadius(0);
        }

        chart.setDrawCenterText(true);

        chart.setRotationAngle(0);

        chart.setRotationEnabled(true);
        chart.setHighlightPerTapEnabled(true);

        // The slices grow in over 1400 ms.
        chart.animateY(1400, Easing.EaseInOutQuad);

        Legend l = chart.getLegend();
        l.setEnabled(false);
        chart.setEntryLabelColor(Color.WHITE);
        chart.setEntryLabelTypeface(regularTypeface);
        chart.setEntryLabelTextSize(12f);

        Resources r1 = getResources();

        String[] parties = {r1.getString(R.string.correct), r1.getString(R.string.wrong)};
        // slice sizes: correct answers and wrong answers
        float[] mults = {correctCount,  totalCount - correctCount};

        // With 3 correct of 5, the slices are 3 and 2, which percent mode shows as 60 % and 40 %.
        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        // Entries keep the order correct then wrong, which decides the colours they get below.
        for (int i = 0; i < mults.length; i++) {
            if(withIcons) {
                entries.add(new PieEntry(mults[i], parties[i], i==0?getResources().getDrawable(R.drawable.correct_32):getResources().getDrawable(R.drawable.wrong_32)));
            }else{
                // Without icons the entry also has no label, so no slice names are drawn.
                entries.add(new PieEntry(mults[i]));
            }
        }

        PieDataSet dataSet = new PieDataSet(entries, getResources().getString(R.string.quiz_result));

        // Icons come from the entries, so they show only when withIcons also supplied them.
        dataSet.setDrawIcons(withPercent);

        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<>();

        // Colours go to slices by position: green for correct, red for wrong.
        colors.add(Color.GREEN);
        colors.add(Color.RED);
        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        // PercentFormatter with the chart formats the values computed by setUsePercentValues.
        data.setValueFormatter(new PercentFormatter(chart));
        // A zero text size hides the percentages when icons are off.
        data.setValueTextSize(withIcons ? 11f : 0f);
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(lightTypeface);
        chart.setData(data);

        // undo all highlights
        chart.highlightValues(null);

        // Redraws the chart with the new data and cleared highlights.
        chart.invalidate();
    }

    public PieChart getChart(){
        return chart;
    }

}
