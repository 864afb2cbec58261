/*
 * Replaces the chart library's y-axis drawing for a hypnogram. It draws two horizontal grid lines
 * at the fixed y values 263 and 170. It also draws three resource labels, placed at 263, 170 and
 * 0, to the right of the content area. Each value goes through the shared Transformer, so lines
 * and labels follow the chart's current y scaling. Labels may contain newlines; each part is drawn
 * as its own stacked line.
 */
package com.obnomex.icon.global.custom.controls.graphcustoms;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.util.TypedValue;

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

public class HypnogramYAxisRenderer extends YAxisRenderer {

    /**
     * Used for the data-present check and for the resources and context that supply label strings
     * and sizes.
     */
    protected Chart<? extends ChartData<? extends DataSet<? extends Entry>>> chartObject;

    public HypnogramYAxisRenderer(Context context, ViewPortHandler viewPortHandler, YAxis yAxis,
                                  Transformer trans, Chart<? extends ChartData<? extends DataSet<? extends Entry>>> chart) {
        super(viewPortHandler, yAxis, trans);
        mYAxis = yAxis;
        mAxisLabelPaint.setColor(ContextCompat.getColor(context, R.color.graph_y_labels_color));
        // renderAxisLabels resets the text size on every draw, so this size only applies until the
        // first label pass.
        mAxisLabelPaint.setTextSize(Utils.convertDpToPixel(12f));
        this.chartObject = chart;
    }

    @Override
    public void renderGridLines(Canvas c) {
        mGridPaint.setColor(mYAxis.getGridColor());
        mGridPaint.setStrokeWidth(mYAxis.getGridLineWidth());
        // With no chart data the grid lines are skipped entirely.
        if (chartObject.getData() != null) {
            // pointValuesToPixel converts the array in place. value[1] therefore holds a pixel
            // afterwards and must be set again before the second line. Only the y index is read.
            float[] value = new float[2];
            value[1] = 263F;
            mTrans.pointValuesToPixel(value);
            c.drawLine(mViewPortHandler.offsetLeft(), value[1], mViewPortHandler.contentRight(), value[1], mGridPaint);

            value[1] = 170F;
            mTrans.pointValuesToPixel(value);
            c.drawLine(mViewPortHandler.offsetLeft(), value[1], mViewPortHandler.contentRight(), value[1], mGridPaint);
        }
    }

    @Override
    public void renderAxisLabels(Canvas c) {

        // This 7sp size is in effect for the width and line-height measurements below. Drawing
        // later switches to 30px.
        mAxisLabelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7f, chartObject.getResources().getDisplayMetrics()));
        // The descent plus one is treated as an sp value and scaled again. For example, descent 2
        // with scaled density 2 gives (2 + 1) * 2 = 6 px between stacked lines.
        int lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mAxisLabelPaint.getFontMetrics().descent + 1, chartObject.getResources().getDisplayMetrics());

        // Each pair holds the chart y value where the label sits and the label text.
        Pair<Integer, String> pairs[] = new Pair[]{
                new Pair<Integer, String>(263, chartObject.getContext().getString(R.string.out)),
                new Pair<Integer, String>(170, chartObject.getContext().getString(R.string.right)),
                new Pair<Integer, String>(0, chartObject.getContext().getString(R.string.deep))
        };

        float longestLabelWidth = 0f;

        for (Pair<Integer, String> pair : pairs) {
            // Labels are split on newlines so the widest single line sets the alignment width.
            String[] lines = pair.second.split("\n");
            for (String part : lines) {
                longestLabelWidth = Math.max(longestLabelWidth, mAxisLabelPaint.measureText(part));
            }
        }

        // position[1] is overwritten before each conversion; only index 1 is read after
        // converting.
        float[] position = new float[]{
                0, mViewPortHandler.contentRight()
        };

        for (Pair<Integer, String> pair : pairs) {
            position[1] = pair.first;
            mTrans.pointValuesToPixel(position);
            int offset = 0;
            int widthOfLongestLabel = (int) longestLabelWidth;
            // Set inside the loop because the 7sp size above is still active on the first pass.
            mAxisLabelPaint.setTextSize(30f);

            for (String str : pair.second.split("\n")) {
                // Lines are right-aligned: x = contentRight + padding + widest - own width. For
                // example, contentRight 900, padding 20, widest 80 and own width 50 give x = 950,
                // so every line ends at 1000.
                if (widthOfLongestLabel > 0) {
                    // Each line is compared with the full label string, so a line from a
                    // multi-line label matches only the default branch.
                    if (str.equals(chartObject.getContext().getString(R.string.out))) {
                        // This label gets padding 10 and is shifted 10 px down; the middle label
                        // gets padding 30 and the others get 20.
                        c.drawText(str, mViewPortHandler.contentRight() + 10 + widthOfLongestLabel - mAxisLabelPaint.measureText(str), position[1] + offset + 10, mAxisLabelPaint);
                    } else if (str.equals(chartObject.getContext().getString(R.string.right))) {
                        c.drawText(str, mViewPortHandler.contentRight() + 30 + widthOfLongestLabel - mAxisLabelPaint.measureText(str), position[1] + offset, mAxisLabelPaint);
                    } else {
                        c.drawText(str, mViewPortHandler.contentRight() + 20 + widthOfLongestLabel - mAxisLabelPaint.measureText(str), position[1] + offset, mAxisLabelPaint);
                    }
                } else {
                    // When the widest measured line is zero, lines are left-aligned at
                    // contentRight + 20.
                    c.drawText(str, mViewPortHandler.contentRight() + 20, position[1] + offset, mAxisLabelPaint);
                }
                // Each following line of the same label goes lineHeight pixels lower.
                offset += lineHeight;
            }
        }
    }

}
