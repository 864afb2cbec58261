package com.obnomex.icon.global.custom.controls.graphcustoms;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws the time and date labels under the graphs, each label kept inside the content area so the
 * first and last are not cut off. A label that would run into the one drawn before it is left out.
 */
public class GraphXAxisRenderer extends XAxisRenderer {

    // Where the last label drawn ends, with a space after it.
    private float lastLabelEnd;

    public GraphXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        lastLabelEnd = Float.NEGATIVE_INFINITY;
        super.renderAxisLabels(c);
    }

    @Override
    protected void drawLabel(Canvas c, String label, float x, float y) {
        float width = mAxisLabelPaint.measureText(label);
        float left = Math.max(mViewPortHandler.offsetLeft(), Math.min(x, mViewPortHandler.contentRight() - width));
        if (left >= lastLabelEnd) {
            super.drawLabel(c, label, left, y);
            lastLabelEnd = left + width + mAxisLabelPaint.measureText(" ");
        }
    }
}
