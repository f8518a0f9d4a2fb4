package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's Description: the chart's caption (the code only switches it off). */
public class Description extends ComponentBase {
}
