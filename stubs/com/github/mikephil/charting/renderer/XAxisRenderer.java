/* Stand-in for MPAndroidChart 2.1 (not served): draws the x axis's labels under the content area. */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class XAxisRenderer extends AxisRenderer {
    protected XAxis mXAxis;
    protected List<String> mXValues;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, trans);
        mXAxis = xAxis;
    }

    public void setXValues(List<String> xValues) {
        mXValues = xValues;
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (mXValues == null || !mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        float[] position = new float[2];
        for (int i = 0; i < mXValues.size(); i += mXAxis.getSpaceBetweenLabels() + 1) {
            position[0] = i;
            position[1] = 0;
            mTrans.pointValuesToPixel(position);
            String label = mXValues.get(i);
            drawLabel(c, label, position[0] - mAxisLabelPaint.measureText(label) / 2,
                    mViewPortHandler.getContentRect().bottom + mAxisLabelPaint.getTextSize() + 4);
        }
    }

    /** Draws one label with its left edge at x. */
    protected void drawLabel(Canvas c, String label, float x, float y) {
        c.drawText(label, x, y, mAxisLabelPaint);
    }

    /**
     * Empty in this stub, so no vertical grid lines appear; MPAndroidChart draws one at each
     * labelled x when grid lines are enabled.
     */
    @Override
    public void renderGridLines(Canvas c) {
    }
}
