/*
 * Stand-in for MPAndroidChart 2.x (not served to this build): the data set of one line, as the
 * stand-in LineChart reads it to draw.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {
    List<Entry> getYVals();

    String getLabel();

    int getColor();

    int getCircleColor();

    float getLineWidth();

    float getCircleRadius();

    boolean isDrawCircleHoleEnabled();

    boolean isDrawCubicEnabled();

    float getCubicIntensity();

    float getValueTextSize();
}
