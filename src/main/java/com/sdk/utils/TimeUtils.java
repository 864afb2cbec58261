package com.sdk.utils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This is a utility class.
 * The class is used to work with date and time.
 */
public class TimeUtils {

	private static final String TAG = "TimeUtils";
	public static final int kNumOfMinsInHour = 60;
	public static final int kNumOfSecsInHour = kNumOfMinsInHour * 60;
	public static final int kNumOfSecsInMin = 60;

	/**
	 * timestamp is in milliseconds. Passing true changes the caller's dateFormat permanently.
	 * Passing false keeps whatever zone that format already has.
	 */
	public static String getTimeStringFrom(long timestamp, DateFormat dateFormat, boolean useGmtTimezone) {
		if (useGmtTimezone) {
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		}
		Date date = new Date(timestamp);
		String formattedString = dateFormat.format(date);
		return formattedString;
	}

	/**
	 * Remove the current timezone offset (including day light saving) from the timestamp
	 *
	 * @param secondsFromGMT - in seconds with the added timezone offset
	 * @return - timestamp in seconds with removed timezone offset
	 */
	public static long clearTimezoneOffset(long secondsFromGMT) {
		// For example, with a current offset of +2 h (7200 s), 10000 becomes 2800. The offset is
		// taken now, not at the given time.
		return secondsFromGMT - getGmtTimeZoneOffset();
	}

	/**
	 * Add the whole hours of the default timezone offset to the timestamp,
	 * unless the offset is -8 hours or less
	 *
	 * @param timestamp - in milliseconds
	 * @return - timestamp in milliseconds with the added offset
	 */
	public static long getFixedTimeInMillis(long timestamp) {
		TimeZone timeZone = TimeZone.getDefault();
		Date date = new Date();
		// Only whole hours are kept, so a +5:30 zone adds 5 h. The offset is the one in effect
		// now, not at the timestamp.
		int hoursFromGmtTime = timeZone.getOffset(date.getTime()) / 3600000;
		int secondsFromGmtTime = hoursFromGmtTime * 3600;
		// -28800 s is -8 h, so zones at -8 h or further west are left unchanged. For example, +3 h
		// adds 10,800,000 ms.
		if (secondsFromGmtTime > -28800) {
			timestamp += (secondsFromGmtTime * 1000);
		}
		return timestamp;
	}

	/**
	 * Get the timezone offset from UTC in seconds. The value contain all the day
	 * light saving offset add
	 *
	 * @return - day light saving seconds offset according to UTC
	 */
	public static int getGmtTimeZoneOffset() {
		Calendar mCalendar = Calendar.getInstance();
		// Both fields are in milliseconds. For example, 7,200,000 + 3,600,000 gives 10800 s.
		int mGMTOffset = mCalendar.get(Calendar.ZONE_OFFSET) + mCalendar.get(Calendar.DST_OFFSET);
		return mGMTOffset / 1000;
	}

	private static int getSecCount(int fromValue) {
		return kNumOfSecsInHour * fromValue;
	}

	public static Date getBeginingOfDay(Calendar calendar) {

		// set the calendar to the actual day at 00:00
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		// Mutates the given calendar. Clearing HOUR makes the time resolve from HOUR_OF_DAY.
		calendar.clear(Calendar.HOUR);
		calendar.clear(Calendar.MINUTE);
		calendar.clear(Calendar.SECOND);
		calendar.clear(Calendar.MILLISECOND);
		return calendar.getTime();
	}

	/**
	 * A sleep day runs from 08:00 local time to the next 08:00. unixtime is in seconds. For
	 * example, 03:00 maps to the previous day's 08:00, and 09:00 maps to the same day's 08:00.
	 */
	public static long getBeginningOfSleepDay(long unixtime) {

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(unixtime * 1000);
		cal.set(Calendar.HOUR_OF_DAY, 8);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		if ((cal.getTimeInMillis() / 1000) > unixtime) {
			cal.add(Calendar.DAY_OF_YEAR, -1);
		}
		return cal.getTimeInMillis() / 1000;
	}

	/**
	 * Returns the next 07:59:00 local time at or after unixtime. For example, 07:59:30 maps to the
	 * next day.
	 */
	public static long getEndOfSleepDay(long unixtime) {

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(unixtime * 1000);
		cal.set(Calendar.HOUR_OF_DAY, 7);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		if ((cal.getTimeInMillis() / 1000) < unixtime) {
			cal.add(Calendar.DAY_OF_YEAR, 1);
		}

		return cal.getTimeInMillis() / 1000;
	}

	public static Date getWeekStart(Calendar calendar) {

		// set the calendar to the actual week at 00:00
		// get a value for the first day of this week
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.clear(Calendar.HOUR);
		calendar.clear(Calendar.MINUTE);
		calendar.clear(Calendar.SECOND);
		calendar.clear(Calendar.MILLISECOND);
		// The week always starts on Monday, whatever the locale. Sunday (1) moves back 2 - (1 + 7)
		// = -6 days, and Tuesday (3) moves back 1 day.
		int firstDayOfCurrentWeek = Calendar.MONDAY;

		if (calendar.get(Calendar.DAY_OF_WEEK) > firstDayOfCurrentWeek) {
			calendar.add(Calendar.DATE, firstDayOfCurrentWeek - calendar.get(Calendar.DAY_OF_WEEK));
		} else if (calendar.get(Calendar.DAY_OF_WEEK) < firstDayOfCurrentWeek) {
			calendar.add(Calendar.DATE, firstDayOfCurrentWeek - (calendar.get(Calendar.DAY_OF_WEEK) + 7));
		}
		return calendar.getTime();
	}

	public static Date getWeekEnd(Calendar calendar) {

		Calendar today = Calendar.getInstance();
		today.clear();
		// This copy keeps the given day's midnight for comparison, since calendar is changed
		// below.
		today.setTimeInMillis(calendar.getTimeInMillis());
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.clear(Calendar.HOUR);
		today.clear(Calendar.MINUTE);
		today.clear(Calendar.SECOND);
		today.clear(Calendar.MILLISECOND);

		// set the calendar to the actual week at 00:00
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.clear(Calendar.HOUR);
		calendar.clear(Calendar.MINUTE);
		calendar.clear(Calendar.SECOND);
		calendar.clear(Calendar.MILLISECOND);

		// move to the Sunday of this week; if that lies before the given day, take the next one
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

		// Which Sunday DAY_OF_WEEK selects depends on the calendar's first day of the week, so
		// this check is needed.
		if (calendar.getTimeInMillis() < today.getTimeInMillis()) {
			calendar.add(Calendar.WEEK_OF_YEAR, 1);
		}
		return calendar.getTime();
	}

	public static Date getMonthStart(Calendar calendar) {

		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.clear(Calendar.HOUR);
		calendar.clear(Calendar.MINUTE);
		calendar.clear(Calendar.SECOND);
		calendar.clear(Calendar.MILLISECOND);

		// Mutates the given calendar. The result is the first day of the month at 00:00.
		calendar.set(Calendar.DATE, 1);
		return calendar.getTime();
	}

	public static Date getMonthEnd(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.clear(Calendar.HOUR);
		calendar.clear(Calendar.MINUTE);
		calendar.clear(Calendar.SECOND);
		calendar.clear(Calendar.MILLISECOND);

		// Moving to day 1 before adding a month stops day 31 from clamping into a shorter month.
		// The step back then lands on that month's last day.
		calendar.set(Calendar.DATE, 1);

		calendar.add(Calendar.MONTH, 1);

		calendar.add(Calendar.DAY_OF_YEAR, -1);

		return calendar.getTime();
	}

	/**
	 * Convert secs to time string in format 00:00:00
	 */
	public static String convertSecsToTimeWithSecString(long secs) {
		// For example, 3725 gives "01:02:05". Hours are not wrapped at 24.
		final int hours = (int) (secs / 3600);
		secs = (int) (secs % 3600);
		final int mins = (int) (secs / 60);
		secs = (int) (secs % 60);
		return String.format("%02d:%02d:%02d", hours, mins, (int) secs);
	}

	/**
	 * Convert minutes to time string in format 00:00
	 */
	public static String convertMinsToTimeString(Double mins) {
		// Fractional minutes are converted through seconds, and leftover seconds are dropped. For
		// example, 90.5 gives "01:30".
		double secs = mins * 60;
		final int hours = (int) (secs / 3600);
		secs = (int) (secs % 3600);
		final int min = (int) (secs / 60);
		secs = (int) (secs % 60);
		return String.format("%02d:%02d", hours, min);
	}

	public static String getHourAndMinsToTimeString(Double mins) {
		double secs = mins * 60;
		final int hours = (int) (secs / 3600);
		secs = (int) (secs % 3600);
		final int min = (int) (secs / 60);
		secs = (int) (secs % 60);
		// %2d pads with spaces, not zeros. For example, 65 gives " 1 h  5 m".
		return String.format("%2d h %2d m", hours, min);
	}

	/**
	 * Convert secs to time string in format 00:00, or 00:00 AM/PM when not in 24 hours mode
	 */
	public static String convertSecsToTimeString(long secs, boolean is24Hours) {
		// secs counts from midnight. For example, 47100 gives "01:05 PM". Hour 0 stays "00" with
		// AM.
		final int hours = (int) (secs / 3600);
		secs = (int) (secs % 3600);
		final int mins = (int) (secs / 60);

		String timeStr;
		if (is24Hours) {
			timeStr = String.format("%02d:%02d", hours, mins);
		} else {
			String timeFormatStr = "AM";
			int formattedHours = hours;
			if (hours > 12) {
				formattedHours -= 12;
				timeFormatStr = "PM";
			} else if (hours == 12) {
				timeFormatStr = "PM";
			}
			timeStr = String.format("%02d:%02d %s", formattedHours, mins, timeFormatStr);
		}

		return timeStr;
	}

	/**
	 * @param subSec - seconds to subtract
	 * @return current unix time in seconds minus subSec
	 */
	public static long timeStampSec(long subSec) {

		Date date = new Date();

		long timeStamp = date.getTime() / 1000;

		// For example, with now at 1000 s, 3600 gives -2600.
		return timeStamp - subSec;
	}

	/**
	 * get unix time of the given local date and hour
	 *
	 * @param day
	 * @param month
	 * @param year
	 * @param hour
	 * @return unix time in seconds
	 */
	public static long getTime(int day, int month, int year, int hour) {

		// month is 0-based per Calendar. set only stores fields, and they resolve together at
		// getTime, so the order of these calls does not matter.
		Calendar calendar = Calendar.getInstance();

		// DATE
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);

		// TIME
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, 00);
		calendar.set(Calendar.SECOND, 00);

		long time = calendar.getTime().getTime() / 1000;

		return time;
	}
}
