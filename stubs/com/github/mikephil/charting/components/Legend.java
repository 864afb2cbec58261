/* Stand-in for MPAndroidChart 2.1 (not served): the legend; the app hides it. */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
