package com.github.mikephil.charting.interfaces.datasets;

/** Stand-in for MPAndroidChart's IRadarDataSet: the type of the data sets a RadarData holds. */
public interface IRadarDataSet {
}
