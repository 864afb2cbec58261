package com.obnomex.icon.global.custom.controls.graphcustoms;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.LineDataProvider;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Draws a MultiColoredLineDataSet's fill segment by segment, each segment i to i+1 in its
 * background colour i (the hypnogram's sleep stages). Other data sets are drawn as usual.
 */
public class MultiColoredLineChartRenderer extends LineChartRenderer {

    public MultiColoredLineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawDataSet(Canvas c, LineDataSet dataSet) {
        List<Integer> colors = dataSet instanceof MultiColoredLineDataSet ? ((MultiColoredLineDataSet) dataSet).getBackgroundColors() : null;
        if (colors == null || !dataSet.isDrawFilledEnabled()) {
            super.drawDataSet(c, dataSet);
            return;
        }
        List<Entry> entries = dataSet.getYVals();
        float fillPosition = getFillPosition(dataSet);
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i + 1 < entries.size(); i++) {
            float[] pts = {entries.get(i).getXIndex(), entries.get(i).getVal(), entries.get(i + 1).getXIndex(), entries.get(i + 1).getVal(),
                    entries.get(i + 1).getXIndex(), fillPosition, entries.get(i).getXIndex(), fillPosition};
            mChart.getTransformer(dataSet.getAxisDependency()).pointValuesToPixel(pts);
            Path segment = new Path();
            segment.moveTo(pts[0], pts[1]);
            for (int p = 2; p < pts.length; p += 2) {
                segment.lineTo(pts[p], pts[p + 1]);
            }
            segment.close();
            mRenderPaint.setColor(colors.get(i));
            mRenderPaint.setAlpha(dataSet.getFillAlpha());
            c.drawPath(segment, mRenderPaint);
        }
    }
}
