/*
 * Holds integer IDs for user custom-key settings and builds a map from setting names to IDs; the
 * map covers the 24-hour and weight-unit IDs but not the height-unit one.
 */
package com.obnomex.icon.global;

import java.util.HashMap;

public class CustomKeys {

    public static final int ParamWeightUniteType = 63;
    public static final int ParamHeightUniteType = 62;
    public static final int Param24HourUnit = 65;

    public static HashMap<String, Integer> getCustomKeys() {
        // A new map is built on each call, so a caller may change it without affecting other
        // callers.
        HashMap<String, Integer> customKeys = new HashMap<String, Integer>();
        customKeys.put("is24HoursFormat", Param24HourUnit);
        customKeys.put("weightUnit", ParamWeightUniteType);
        return customKeys;
    }
}
