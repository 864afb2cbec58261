package com.obnomex.icon.global.custom.controls.graphcustoms;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws the time and date labels under the graphs, each label kept inside the content area so the
 * first and last are not cut off.
 */
public class GraphXAxisRenderer extends XAxisRenderer {

    public GraphXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (mXValues == null || !mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        float y = mViewPortHandler.getContentRect().bottom + mAxisLabelPaint.getTextSize() + 4;
        float[] position = new float[2];
        for (int i = 0; i < mXValues.size(); i += mXAxis.getSpaceBetweenLabels() + 1) {
            String label = mXValues.get(i);
            float width = mAxisLabelPaint.measureText(label);
            position[0] = i;
            position[1] = 0;
            mTrans.pointValuesToPixel(position);
            float x = Math.max(mViewPortHandler.offsetLeft(), Math.min(position[0] - width / 2, mViewPortHandler.contentRight() - width));
            c.drawText(label, x, y, mAxisLabelPaint);
        }
    }
}
