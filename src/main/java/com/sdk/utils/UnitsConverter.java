package com.sdk.utils;

import java.util.Locale;

/**
 * This is a helper class to convert cm to inches and vice versa
 *
 */
public class UnitsConverter {

    /**
     * Helper method to convert lb to kg
     *
     * @param lb - number of lb
     * @return - number of kg
     */
    public static int lbToKg(float lb) {
        // Negative input returns -1. The result is rounded to the nearest kg. For example, 150 lb
        // gives 68.04, which rounds to 68.
        if (lb < 0) {
            return -1;
        }
        return (int) Math.round(lb * 0.45359237);
    }

    /**
     * Helper method to convert kg to lb
     * @param kg
     * @return - number of lb
     */
    public static int kgToIbs(int kg) {
        if (kg < 0) {
            return -1;
        }
        // For example, 70 kg gives 154.32, which rounds to 154.
        return (int) Math.round(kg * 2.20462262);
    }

    /**
     * Helper method to convert cm to inch
     *
     * @param cm
     * @return the number of inches
     */
    public static int cmToInc(int cm) {
        if (cm < 0) {
            return -1;
        }
        // This truncates instead of rounding. For example, 180 cm gives 70.87, which becomes 70.
        return (int) (cm * 0.393700787);
    }

    /**
     * Helper method to convert inches to cm
     * @param inc
     * @return cm
     */
    public static int incToCm(double inc) {
        if (inc < 0) {
            return -1;
        }
        // For example, 70 in gives 177.8, which rounds to 178.
        return (int) Math.round(inc * 2.54);
    }

    /**
     * Get the position in the {@link String} array
     *
     * @param pickerArray
     * @param value
     * @param defValue
     * @return the picker index
     */
    public static int getPickerValue(String[] pickerArray, String value, String defValue) {
        // Matching is case-insensitive. value is tried first, then defValue, then the middle
        // index. An empty array gives 0.
        for (int i = 0; i < pickerArray.length; i++) {
            if (pickerArray[i].equalsIgnoreCase(value)) {
                return i;
            }
        }
        for (int i = 0; i < pickerArray.length; i++) {
            if (pickerArray[i].equalsIgnoreCase(defValue)) {
                return i;
            }
        }
        return pickerArray.length / 2;
    }

    /**
     * Convert inch to display value in feet"inch
     * @param value inches
     * @return String - string of feet'inch (eq 5'8")
     */
    public static String inchToFeetAndInch(int value) {

        if (value < 0) {
            return "";
        }

        // calculate feet and inches
        String stringFeet = String.format(Locale.US, "%d", value / 12);
        String stringInch = String.format(Locale.US, "%d", value % 12);
        String strInchAndCm = stringFeet + "'" + stringInch + "\"";

        return strInchAndCm;
    }

    /**
     * Convert string from feet'inch format to inch integer
     * @param strInchAndCm - string to parse
     * @return feets in inch
     */
    public static int feetToInch(String strInchAndCm) {

        int feetCm = -1;

        if (strInchAndCm == null || strInchAndCm.length() == 0) {
            return feetCm;
        }
        // Quotes and spaces are stripped, so 5' 8" gives 68. Both "5" and "5'" give 60. Three or
        // more parts give -1. Non-digits throw NumberFormatException.
        strInchAndCm = strInchAndCm.replace("\"", "");
        strInchAndCm = strInchAndCm.replace(" ", "");
        String[] val = strInchAndCm.split("'");

        if (val.length == 1) {
            feetCm = Integer.parseInt(val[0]) * 12;
        } else if (val.length == 2) {
            feetCm = Integer.parseInt(val[0]) * 12 + Integer.parseInt(val[1]);
        }

        return feetCm;
    }
}
