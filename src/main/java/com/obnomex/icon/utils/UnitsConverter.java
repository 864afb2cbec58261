/*
 * Converts pounds to and from kilograms and centimetres to and from inches, rounding both length
 * results to whole numbers.
 */
package com.obnomex.icon.utils;

public class UnitsConverter {
    public static double lbToKg(double lb) {
        return lb/2.20462262;
    }

    public static double kgToIbs(double kg) {
        return kg*2.20462262;
    }

    public static double cmToInc(double cm) {
        return Math.round(cm/1.0/2.54);
    }

    public static int incToCm(double inc) {
        return (int)Math.round(inc*1.0*2.54);
    }
}
