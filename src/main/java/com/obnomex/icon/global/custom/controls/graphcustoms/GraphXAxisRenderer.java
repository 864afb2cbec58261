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
    protected void drawLabel(Canvas c, String label, float x, float y) {
        float width = mAxisLabelPaint.measureText(label);
        super.drawLabel(c, label, Math.max(mViewPortHandler.offsetLeft(), Math.min(x, mViewPortHandler.contentRight() - width)), y);
    }
}
