/* Stand-in for MPAndroidChart 2.1 (not served): draws a y axis: evenly spaced lines and labels from its minimum to its maximum. */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class YAxisRenderer extends AxisRenderer {
    protected YAxis mYAxis;

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, trans);
        mYAxis = yAxis;
    }

    // The y pixel of each label value, paired with the value.
    protected float[] labelPositions() {
        int count = Math.max(2, mYAxis.getLabelCount());
        float[] pts = new float[count * 2];
        for (int i = 0; i < count; i++) {
            pts[i * 2 + 1] = mYAxis.mAxisMinimum + (mYAxis.mAxisMaximum - mYAxis.mAxisMinimum) * i / (count - 1);
        }
        float[] values = pts.clone();
        mTrans.pointValuesToPixel(pts);
        for (int i = 0; i < count; i++) {
            pts[i * 2] = values[i * 2 + 1];
        }
        return pts;
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawLabelsEnabled()) {
            return;
        }
        mAxisLabelPaint.setColor(mYAxis.getTextColor());
        mAxisLabelPaint.setTextSize(mYAxis.getTextSize());
        float[] pts = labelPositions();
        for (int i = 0; i < pts.length; i += 2) {
            // In this stub both axes put their labels right of the content area and round them to
            // whole numbers; MPAndroidChart draws the left axis on the left and formats decimals
            // to suit the range.
            c.drawText(String.valueOf(Math.round(pts[i])), mViewPortHandler.contentRight() + 4, pts[i + 1], mAxisLabelPaint);
        }
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawGridLinesEnabled()) {
            return;
        }
        mGridPaint.setColor(mYAxis.getGridColor());
        mGridPaint.setStrokeWidth(mYAxis.getGridLineWidth());
        float[] pts = labelPositions();
        for (int i = 0; i < pts.length; i += 2) {
            c.drawLine(mViewPortHandler.offsetLeft(), pts[i + 1], mViewPortHandler.contentRight(), pts[i + 1], mGridPaint);
        }
    }
}
