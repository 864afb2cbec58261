/* Stand-in for MPAndroidChart 2.1 (not served): a horizontal line at a value. */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class LimitLine extends ComponentBase {
    private final float mLimit;
    private int mLineColor = Color.RED;
    private float mLineWidth = 1f;

    public LimitLine(float limit) {
        mLimit = limit;
    }

    public float getLimit() {
        return mLimit;
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }

    public int getLineColor() {
        return mLineColor;
    }

    /**
     * Stored raw here; MPAndroidChart clamps it to 0.2–12 dp and stores pixels.
     */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }
}
