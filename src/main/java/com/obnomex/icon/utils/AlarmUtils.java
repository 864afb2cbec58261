/*
 * Converts between an int array and a string of digits. Round trips hold only when every element
 * is 0–9: {1,0,1} gives "101" and back {1,0,1}, but {12} gives "12" and back {1,2}.
 */
package com.obnomex.icon.utils;

public class AlarmUtils {

    public static String getStringFromIntArray(int[] array) {
        StringBuilder builder = new StringBuilder();
        for (int i : array) {
            builder.append(i);
        }
        return builder.toString();
    }

    public static int[] getIntArrayFromString(String str) {
        int[] array = new int[str.length()];

        int i = 0;
        for (char c : str.toCharArray()) {
            // Each character becomes its offset from '0'; a non-digit gives a value outside 0–9,
            // for example 'a' gives 49.
            array[i++] = c - '0';
        }

        return array;
    }
}
