package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's Legend: the data set key (the code only switches it off). */
public class Legend extends ComponentBase {
}
