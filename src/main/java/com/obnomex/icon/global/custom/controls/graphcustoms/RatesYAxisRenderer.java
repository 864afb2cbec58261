package com.obnomex.icon.global.custom.controls.graphcustoms;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.obnomex.icon.R;

import java.util.Locale;

/**
 * Draws the rates graphs' right axis: evenly spaced whole-number labels right of the content area,
 * with a grid line at each, only while the chart has data.
 */
public class RatesYAxisRenderer extends YAxisRenderer {

    protected Chart<? extends ChartData<? extends DataSet<? extends Entry>>> chartObject;

    public RatesYAxisRenderer(Context context, ViewPortHandler viewPortHandler, YAxis yAxis,
                              Transformer trans, Chart<? extends ChartData<? extends DataSet<? extends Entry>>> chart) {
        super(viewPortHandler, yAxis, trans);
        mAxisLabelPaint.setColor(ContextCompat.getColor(context, R.color.graph_y_labels_color));
        mAxisLabelPaint.setTextSize(Utils.convertDpToPixel(12f));
        this.chartObject = chart;
    }

    // Pixel y of each label value, from the axis minimum to its maximum.
    private float[] labelValues() {
        int count = Math.max(2, mYAxis.getLabelCount());
        float[] values = new float[count * 2];
        for (int i = 0; i < count; i++) {
            values[i * 2 + 1] = mYAxis.mAxisMinimum + (mYAxis.mAxisMaximum - mYAxis.mAxisMinimum) * i / (count - 1);
        }
        return values;
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (chartObject.getData() == null) {
            return;
        }
        mGridPaint.setColor(mYAxis.getGridColor());
        mGridPaint.setStrokeWidth(mYAxis.getGridLineWidth());
        float[] position = labelValues();
        mTrans.pointValuesToPixel(position);
        for (int i = 1; i < position.length; i += 2) {
            c.drawLine(mViewPortHandler.offsetLeft(), position[i], mViewPortHandler.contentRight(), position[i], mGridPaint);
        }
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (chartObject.getData() == null) {
            return;
        }
        float[] values = labelValues();
        float[] position = values.clone();
        mTrans.pointValuesToPixel(position);
        for (int i = 1; i < position.length; i += 2) {
            c.drawText(String.format(Locale.US, "%d", Math.round(values[i])), mViewPortHandler.contentRight() + 10,
                    position[i] + mAxisLabelPaint.getTextSize() / 3, mAxisLabelPaint);
        }
    }
}
