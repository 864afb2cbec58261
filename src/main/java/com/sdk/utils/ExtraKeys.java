/*
 * Holds shared string keys, each equal to its field name except EXTRA_ALARM_TIME, whose value is
 * EXTRA_HOUR. The fields are static but not final.
 */
package com.sdk.utils;

public class ExtraKeys {
	// EXTRAS Keys
	public static String EXTRA_RINGTONE_URI = "EXTRA_RINGTONE_URI";
	public static String EXTRA_RINGTONE_NAME = "EXTRA_RINGTONE_NAME";
	public static String EXTRA_ALARM_TIME = "EXTRA_HOUR";
	public static String EXTRA_ALARM_ID = "EXTRA_ALARM_ID";
	public static String EXTRA_ALARM_IS_PERSISTENT = "EXTRA_ALARM_IS_PERSISTENT";
	public static String EXTRA_ACTIVITY = "EXTRA_ACTIVITY";
}
