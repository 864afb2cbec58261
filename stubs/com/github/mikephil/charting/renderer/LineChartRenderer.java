/* Stand-in for MPAndroidChart 2.1 (not served): draws each line data set, its fill down to the fill position and its circles. */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.LineDataProvider;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class LineChartRenderer extends DataRenderer {
    protected LineDataProvider mChart;

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        for (LineDataSet dataSet : mChart.getLineData().getDataSets()) {
            if (dataSet.getYVals().size() > 0) {
                drawDataSet(c, dataSet);
            }
        }
    }

    // The y value where the set's fill ends: its formatter's, or else the axis minimum.
    protected float getFillPosition(LineDataSet dataSet) {
        return dataSet.getFillFormatter() != null ? dataSet.getFillFormatter().getFillLinePosition(dataSet, mChart)
                : mChart.getAxis(dataSet.getAxisDependency()).mAxisMinimum;
    }

    /**
     * The animator's phase is not applied in this stub, so each line is drawn whole at once;
     * MPAndroidChart draws only the animated fraction of the entries.
     */
    protected void drawDataSet(Canvas c, LineDataSet dataSet) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        List<Entry> entries = dataSet.getYVals();
        float[] pts = new float[entries.size() * 2];
        for (int i = 0; i < entries.size(); i++) {
            pts[i * 2] = entries.get(i).getXIndex();
            pts[i * 2 + 1] = entries.get(i).getVal();
        }
        trans.pointValuesToPixel(pts);
        Path line = new Path();
        line.moveTo(pts[0], pts[1]);
        for (int i = 2; i < pts.length; i += 2) {
            line.lineTo(pts[i], pts[i + 1]);
        }
        if (dataSet.isDrawFilledEnabled()) {
            float[] fill = {entries.get(entries.size() - 1).getXIndex(), getFillPosition(dataSet), entries.get(0).getXIndex(), getFillPosition(dataSet)};
            trans.pointValuesToPixel(fill);
            Path area = new Path(line);
            area.lineTo(fill[0], fill[1]);
            area.lineTo(fill[2], fill[3]);
            area.close();
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(dataSet.getFillColor());
            mRenderPaint.setAlpha(dataSet.getFillAlpha());
            c.drawPath(area, mRenderPaint);
        }
        // The stroke width is never set here, so lines draw as hairlines; MPAndroidChart uses the
        // data set's line width.
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setColor(dataSet.getColor());
        c.drawPath(line, mRenderPaint);
        if (dataSet.isDrawCirclesEnabled()) {
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(dataSet.getCircleColor());
            for (int i = 0; i < pts.length; i += 2) {
                c.drawCircle(pts[i], pts[i + 1], Utils.convertDpToPixel(4f), mRenderPaint);
            }
        }
    }
}
