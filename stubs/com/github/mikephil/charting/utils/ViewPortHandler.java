/* Stand-in for MPAndroidChart 2.1 (not served): the chart's content area and its touch (scroll and zoom) matrix. */
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

public class ViewPortHandler {
    private final RectF mContentRect = new RectF();
    private final Matrix mMatrixTouch = new Matrix();
    private float mChartWidth;
    private float mChartHeight;

    public void setChartDimens(float width, float height, float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mChartWidth = width;
        mChartHeight = height;
        mContentRect.set(offsetLeft, offsetTop, width - offsetRight, height - offsetBottom);
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float offsetLeft() {
        return mContentRect.left;
    }

    public float offsetTop() {
        return mContentRect.top;
    }

    public float offsetBottom() {
        return mChartHeight - mContentRect.bottom;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    public Matrix getMatrixTouch() {
        return mMatrixTouch;
    }

    /**
     * Copies the matrix as given and returns the held one, unlike MPAndroidChart, which first
     * limits translation and scale to the content area.
     */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        mMatrixTouch.set(newMatrix);
        if (invalidate) {
            chart.invalidate();
        }
        return mMatrixTouch;
    }
}
