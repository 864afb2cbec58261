/*
 * Turns a maximum data value into a graph axis top by rounding up to the next multiple of ten and
 * adding 20 of headroom. For example, 43 gives 70 and 250 gives 270. Values below 10 are not
 * rounded: 7.5 gives 27.
 */
package com.obnomex.icon.utils;

public class GraphUtils {

    public static int getCorrectMax(double max) {

        int toReturn;

        double maxToReturn = max;

        if (maxToReturn < 10) {
            toReturn = (int) (maxToReturn + 20);
        } else if (maxToReturn < 100) {
            toReturn = (int) Math.ceil(maxToReturn / 10.0) * 10 + 20;
        } else {
            // Splitting into hundreds and remainder gives the same result as rounding the whole
            // value up to ten. For example, 123.4 gives remainder 23.4, rounded to 30, plus 20
            // plus 100, which is 150.
            double leftOver = maxToReturn % 100;
            int houndrends = (int) (maxToReturn / 100);
            toReturn = (int) (Math.ceil(leftOver / 10.0) * 10) + 20 + houndrends * 100;
        }
        return toReturn;
    }
}
