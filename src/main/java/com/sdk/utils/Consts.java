package com.sdk.utils;

/**
 * This is a utility class.
 * The class holds time and date constants.
 */
public class Consts {
	// All time and date constants
	public static final int MILLISECONDS_IN_SEC = 1000;
	public static final int SEC_IN_MIN = 60;
	public static final int MINUTES_IN_HOUR = 60;
	public static final int HOURS_IN_DAY = 24;
	/**
	 * Written as a literal. It equals SEC_IN_MIN * MINUTES_IN_HOUR * HOURS_IN_DAY = 60 * 60 * 24 =
	 * 86400.
	 */
	public static final int SEC_IN_DAY = 86400;
	public static final int NUM_DAYS_WEEK = 7;
}
