/* Stand-in for MPAndroidChart 2.1 (not served): a y axis; its range is the set one, or else its data's, from zero when the data is not negative. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private Float mCustomMin;
    private Float mCustomMax;
    private int mLabelCount = 6;
    public float mAxisMinimum;
    public float mAxisMaximum;

    public void setAxisMinValue(float min) {
        mCustomMin = min;
    }

    public void setAxisMaxValue(float max) {
        mCustomMax = max;
    }

    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setPosition(YAxisLabelPosition position) {
    }

    public void calculate(float dataMin, float dataMax) {
        mAxisMinimum = mCustomMin != null ? mCustomMin : Math.min(0, dataMin);
        mAxisMaximum = mCustomMax != null ? mCustomMax : dataMax;
    }
}
