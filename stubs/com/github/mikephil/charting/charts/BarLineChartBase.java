/* Stand-in for MPAndroidChart 2.1 (not served): a chart with an x axis and two y axes, drawn through its axis and data renderers. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Transformer mLeftTransformer = new Transformer(mViewPortHandler);
    private final Transformer mRightTransformer = new Transformer(mViewPortHandler);
    private XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftTransformer);
    private final YAxisRenderer mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftTransformer);
    private YAxisRenderer mAxisRendererRight = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightTransformer);
    private float[] mOffsets;
    private final Paint mLimitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fixed 15 dp margins in this stub; MPAndroidChart works the margins out from its labels
        // and legend unless setViewPortOffsets is called.
        float offset = Utils.convertDpToPixel(15f);
        mOffsets = new float[]{offset, offset, offset, offset};
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency dependency) {
        return dependency == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    public Transformer getTransformer(YAxis.AxisDependency dependency) {
        return dependency == YAxis.AxisDependency.LEFT ? mLeftTransformer : mRightTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    public void setRendererRightYAxis(YAxisRenderer renderer) {
        mAxisRendererRight = renderer;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mOffsets = new float[]{left, top, right, bottom};
        invalidate();
    }

    public void fitScreen() {
        mViewPortHandler.refresh(new Matrix(), this, true);
    }

    /**
     * This stub takes no touch input, so this setter and the zoom and scale setters below are
     * ignored; MPAndroidChart applies them to its gestures.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /**
     * Ignored in this stub; when enabled, MPAndroidChart fills the content area with a grid
     * background color.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setVisibleXRangeMinimum(float minXRange) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) {
            return;
        }
        mViewPortHandler.setChartDimens(getWidth(), getHeight(), mOffsets[0], mOffsets[1], mOffsets[2], mOffsets[3]);
        float xRange = Math.max(1, mData.getXVals().size() - 1);
        for (YAxis.AxisDependency dependency : YAxis.AxisDependency.values()) {
            float[] range = mData.getYRange(dependency);
            YAxis axis = getAxis(dependency);
            axis.calculate(range[0], range[1]);
            getTransformer(dependency).prepareMatrixValuePx(0, xRange, axis.mAxisMinimum, axis.mAxisMaximum - axis.mAxisMinimum);
        }
        mXAxisRenderer.setXValues(mData.getXVals());
        mAxisRendererLeft.renderGridLines(canvas);
        mAxisRendererRight.renderGridLines(canvas);
        for (YAxis.AxisDependency dependency : YAxis.AxisDependency.values()) {
            for (LimitLine line : getAxis(dependency).getLimitLines()) {
                float[] pts = {0, line.getLimit()};
                getTransformer(dependency).pointValuesToPixel(pts);
                mLimitPaint.setColor(line.getLineColor());
                mLimitPaint.setStrokeWidth(line.getLineWidth());
                canvas.drawLine(mViewPortHandler.offsetLeft(), pts[1], mViewPortHandler.contentRight(), pts[1], mLimitPaint);
            }
        }
        if (mRenderer != null) {
            mRenderer.drawData(canvas);
        }
        mXAxisRenderer.renderAxisLabels(canvas);
        mAxisRendererLeft.renderAxisLabels(canvas);
        mAxisRendererRight.renderAxisLabels(canvas);
    }
}
