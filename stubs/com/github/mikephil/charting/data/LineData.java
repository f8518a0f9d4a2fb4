package com.github.mikephil.charting.data;

import java.util.Collections;

/** Stand-in for MPAndroidChart's LineData: the data of a line chart. */
public class LineData extends ChartData<LineDataSet> {

    public LineData(LineDataSet dataSet) {
        super(Collections.singletonList(dataSet));
    }
}
