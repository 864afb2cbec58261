package com.sdk.utils;

import java.util.Calendar;

/**
 * This is a utility class.
 * The class is used to work with date and time.
 */
public class DateUtils {

	/**
	 * @param hour
	 *            For hour decrease.
	 * @param minute
	 *            For minute decrease.
	 * @param periodInMinutes
	 *            Decrease in minutes.
	 * @return HourMinute - decrease time.
	 */
	public static HourMinute timePeriodValue(int hour, int minute, int periodInMinutes) {
		HourMinute newTime;
		if (periodInMinutes == 0) {
			newTime = new HourMinute(hour, minute);
			return newTime;
		}
		// At most one hour is borrowed, so the result is only right when periodInMinutes <= minute
		// + 60. Hour 0 with a borrow gives -1, not 23. For example, 7:10 minus 30 gives 6:40.
		int decHour = 0;
		int decMin = minute - periodInMinutes;

		if (decMin < 0) {
			decHour = -1;
		}

		decMin = decMin < 0 ? decMin + 60 : decMin;
		newTime = new HourMinute(hour + decHour, decMin);
		return newTime;
	}

	public static class HourMinute {

		private int mHour;
		private int mMinute;

		public int getMinute() {
			return mMinute;
		}

		public int getHour() {
			return mHour;
		}

		public HourMinute(int hour, int minute) {
			mHour = hour;
			mMinute = minute;
		}
	}

	/**
	 * Get number of days in specific month
	 *
	 * @param month
	 * @param year
	 * @return number of days in specific month
	 */
	public static int getNumberDaysInMonth(int month, int year) {

		Calendar cal = Calendar.getInstance();
		// Calendar months are 0-based, and day 0 rolls back to the last day of the previous month,
		// so month here is 1-based. For example, month 2 of a leap year gives 29.
		cal.set(year, month, 0);
		int DAY_OF_MONTH = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		return DAY_OF_MONTH;
	}

}
