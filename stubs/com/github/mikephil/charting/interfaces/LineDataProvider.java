/* Stand-in for MPAndroidChart 2.1 (not served): what a line renderer asks its chart. */
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.utils.Transformer;

public interface LineDataProvider {
    LineData getLineData();

    Transformer getTransformer(YAxis.AxisDependency dependency);

    YAxis getAxis(YAxis.AxisDependency dependency);
}
