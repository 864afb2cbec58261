/* Stand-in for MPAndroidChart 2.1 (not served): a chart's animation phase; charts here draw at once. */
package com.github.mikephil.charting.animation;

public class ChartAnimator {
}
