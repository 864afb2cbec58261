/*
 * Makes a line chart fill the area between each line and its data set's highest y value, instead
 * of the area down to the axis.
 */
package com.obnomex.icon.global.custom.controls.graphcustoms;

import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.FillFormatter;
import com.github.mikephil.charting.interfaces.LineDataProvider;

public class DataSetBackgroundFillFormatter implements FillFormatter {
    @Override
    public float getFillLinePosition(LineDataSet dataSet, LineDataProvider dataProvider) {
        return dataSet.getYMax();
    }
}
