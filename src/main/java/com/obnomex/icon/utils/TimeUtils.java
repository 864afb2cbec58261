/*
 * Converts between Unix timestamps, calendar boundaries and display strings for a day that runs
 * from 08:00 to 07:59. Most methods take and return timestamps in seconds, multiply by 1000 for
 * Calendar and divide the result back. Most boundary methods build a fresh GMT calendar from
 * GMT_ZERO, while the WithOfSet variants use the device's default zone. Several Calendar-taking
 * methods modify the caller's Calendar in place. The remaining methods format second or minute
 * counts as clock strings.
 */
package com.obnomex.icon.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    public static final int kNumOfSecsInMin = 60;
    public static final int kNumOfMinsInHour = 60;
    /**
     * 60 * 60 = 3600.
     */
    public static final int kNumOfSecsInHour = kNumOfSecsInMin * kNumOfMinsInHour;

    /**
     * TimeZone.getTimeZone returns the GMT zone for an ID it cannot parse, so calendars built from
     * this string work in GMT.
     */
    private static final String GMT_ZERO = "GMT 0";

    /**
     * Unlike the other methods, timestamp here is in milliseconds because it goes straight into
     * Date. With fixTimezoneOffset the passed format's zone is changed, and stays changed for any
     * later use of that same format object.
     */
    public static String getTimeStringFrom(long timestamp, DateFormat format, boolean fixTimezoneOffset) {
        if (fixTimezoneOffset) {
            format.setTimeZone(TimeZone.getTimeZone(GMT_ZERO));
        }
        Date date = new Date(timestamp );
        String formattedString = format.format(date);
        return formattedString;
    }

    private static long getActualVisualTimestamp(long timestamp) {
        // Offset is in milliseconds and includes daylight saving at the current moment, not at
        // timestamp.
        long tzOffset = Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis());
        long timestampToReturn = getBeginningOfSleepDay(timestamp) + tzOffset / 1000;
        // A zone west of GMT gives a negative offset, so one day (86400 s) is added back.
        if (tzOffset < 0) {
            timestampToReturn = timestampToReturn + 86400;
        }
        return timestampToReturn;
    }

    public static long getFixedTimeInMillis(long gmtTimeInMillis) {
        final TimeZone tz = TimeZone.getDefault();
        final Date d = new Date();
        // Integer division drops partial hours: a +5:30 zone gives 5, so 18000 s is added.
        final int offsetInHours = tz.getOffset(d.getTime()) / 3600000;
        final int offsetInSec = offsetInHours * 3600;
        // Offsets of -8 hours or further west leave the input unchanged; -7 hours gives
        // gmtTimeInMillis - 25200000.
        if (offsetInSec > -28800) {
            return gmtTimeInMillis + (offsetInSec * 1000);
        }
        return gmtTimeInMillis;
    }

    public static int getGmtTimeZoneOffset() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        Date currentLocalTime = cal.getTime();
        DateFormat date = new SimpleDateFormat("Z");
        String localTime = date.format(currentLocalTime);

        // "-0330" splits into "-03" and "30"; hours become -3, and the sign is taken from the
        // first character.
        String sHours = localTime.substring(0, 3);
        String sMins = localTime.substring(3, 5);

        Integer hours = Integer.valueOf(sHours.substring(1, 3));
        String sign = sHours.substring(0, 1);
        if (sign.equals("-")) hours = hours * (-1);

        Integer hoursInSeconds = getSecCount(hours);
        Integer minutesInSeconds = Integer.valueOf(sMins) * TimeUtils.kNumOfSecsInMin;
        // Minutes take the sign of the hours: "-0330" gives -10800 - 1800 = -12600 seconds.
        if (hoursInSeconds < 0) minutesInSeconds = minutesInSeconds * (-1);
        return hoursInSeconds + minutesInSeconds;
    }

    private static int getSecCount(int from) {
        int seconds = from * TimeUtils.kNumOfMinsInHour * TimeUtils.kNumOfSecsInMin;
        return seconds;
    }

    public static long getCurrectDay(long timestamp) {
        Calendar todayCalendar = Calendar.getInstance(TimeZone.getTimeZone(GMT_ZERO));
        todayCalendar.setTimeInMillis(timestamp * 1000);
        // HOUR_OF_DAY is always 0 to 23, so this block runs for every input and the result is
        // 08:00 GMT of the next calendar day.
        if (todayCalendar.get(Calendar.HOUR_OF_DAY) >= 0) {
            todayCalendar.add(Calendar.DAY_OF_YEAR, 1);
            todayCalendar.set(Calendar.HOUR_OF_DAY, 8);
            todayCalendar.set(Calendar.MINUTE, 0);
            todayCalendar.set(Calendar.SECOND, 0);
            todayCalendar.set(Calendar.MILLISECOND, 0);
        }
        return todayCalendar.getTimeInMillis() / 1000;
    }

    /**
     * The returned value comes only from todayCalendar, giving 08:00 GMT of the day after
     * timestamp, as in getCurrectDay.
     */
    public static long getCurrectWeekDay(long timestamp) {
        Calendar todayCalendar = Calendar.getInstance(TimeZone.getTimeZone(GMT_ZERO));
        todayCalendar.setTimeInMillis(timestamp * 1000);

        Calendar sundayCalendar = Calendar.getInstance(TimeZone.getTimeZone(GMT_ZERO));
        sundayCalendar.setTimeInMillis(timestamp * 1000);
        sundayCalendar.set(Calendar.DAY_OF_WEEK, 1);
        sundayCalendar.set(Calendar.HOUR_OF_DAY, 8);
        sundayCalendar.set(Calendar.MINUTE, 0);
        sundayCalendar.set(Calendar.SECOND, 0);
        sundayCalendar.set(Calendar.MILLISECOND, 0);

        Calendar mondayCalendar = Calendar.getInstance(TimeZone.getTimeZone(GMT_ZERO));
        mondayCalendar.setTimeInMillis(timestamp * 1000);
        mondayCalendar.set(Calendar.DAY_OF_WEEK, 2);
        mondayCalendar.set(Calendar.HOUR_OF_DAY, 7);
        mondayCalendar.set(Calendar.MINUTE, 59);
        mondayCalendar.set(Calendar.SECOND, 0);
        mondayCalendar.set(Calendar.MILLISECOND, 0);

        if (todayCalendar.get(Calendar.HOUR_OF_DAY) >= 0) {
            todayCalendar.add(Calendar.DAY_OF_YEAR, 1);
            todayCalendar.set(Calendar.HOUR_OF_DAY, 8);
            todayCalendar.set(Calendar.MINUTE, 0);
            todayCalendar.set(Calendar.SECOND, 0);
            todayCalendar.set(Calendar.MILLISECOND, 0);
        }
        return todayCalendar.getTimeInMillis() / 1000;
    }

    public static int getMaxDayInMonth(Calendar calendar) {
        int getActualMaximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return getActualMaximum;
    }

    public static long getCurrectMonthDay(long timestamp) {
        Calendar todayCalendar = Calendar.getInstance(TimeZone.getTimeZone(GMT_ZERO));
        todayCalendar.setTimeInMillis(timestamp * 1000);
        // On the last day of the month the input is returned as is; on any earlier day the result
        // is 08:00 GMT of the next day.
        if (todayCalendar.get(Calendar.DAY_OF_MONTH) < todayCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            if (todayCalendar.get(Calendar.HOUR_OF_DAY) >= 0) {
                todayCalendar.add(Calendar.DAY_OF_YEAR, 1);
                todayCalendar.set(Calendar.HOUR_OF_DAY, 8);
                todayCalendar.set(Calendar.MINUTE, 0);
                todayCalendar.set(Calendar.SECOND, 0);
                todayCalendar.set(Calendar.MILLISECOND, 0);
            }
        }
        return todayCalendar.getTimeInMillis() / 1000;
    }

    /**
     * Changes the passed Calendar itself, in that calendar's own zone, before reading its time.
     */
    public static Date getBeginingOfDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 8);
        c.clear(Calendar.HOUR);
        c.clear(Calendar.MINUTE);
        c.clear(Calendar.SECOND);
        c.clear(Calendar.MILLISECOND);
        return c.getTime();
    }

    public static long getBeginningOfSleepDay(long timestamp) {
        return getBeginningOfSleepDay(timestamp, false);
    }

    /**
     * Same rule as getBeginningOfSleepDay, but in the default zone, so the 08:00 boundary is local
     * time.
     */
    public static long getBeginningOfSleepDayWithOfSet(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000);
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if ((calendar.getTimeInMillis() / 1000) > timestamp) {
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }
        return calendar.getTimeInMillis() / 1000;
    }

    public static long getBeginningOfSleepDay(long timestamp, boolean setOffset) {
        Calendar calendar;
        if (setOffset) {
            calendar = Calendar.getInstance(TimeZone.getTimeZone(GMT_ZERO));
        } else {
            calendar = Calendar.getInstance(TimeZone.getTimeZone(GMT_ZERO));
        }
        calendar.setTimeInMillis(timestamp * 1000);
        // Snaps to 08:00 GMT of the timestamp's date. For 05:00 on the 10th this is 08:00 on the
        // 10th, later than the input, so the next step moves back to 08:00 on the 9th.
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if ((calendar.getTimeInMillis() / 1000) > timestamp) {
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }
        return calendar.getTimeInMillis() / 1000;
    }


    public static long getEndOfSleepDayWithOfSet(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000);
        // Snaps to 07:59 of the timestamp's local date, moving forward a day if that is already
        // past.
        calendar.set(Calendar.HOUR_OF_DAY, 7);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if ((calendar.getTimeInMillis() / 1000) < timestamp) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return calendar.getTimeInMillis() / 1000;
    }

    public static long getEndOfSleepDay(long timestamp) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(GMT_ZERO));
        calendar.setTimeInMillis(timestamp * 1000);
        // 10:00 GMT on the 10th gives 07:59 on the 10th, which is earlier, so the result becomes
        // 07:59 on the 11th; 06:00 keeps 07:59 the same day.
        calendar.set(Calendar.HOUR_OF_DAY, 7);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if ((calendar.getTimeInMillis() / 1000) < timestamp) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * Always the 08:00 GMT boundary of the following date, whatever the hour of timestamp.
     */
    public static long getNextDay(long timestamp) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(GMT_ZERO));
        calendar.setTimeInMillis(timestamp * 1000);
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * Always the 08:00 GMT boundary of the previous date.
     */
    public static long getPrevDay(long timestamp) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(GMT_ZERO));
        calendar.setTimeInMillis(timestamp * 1000);
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        return calendar.getTimeInMillis() / 1000;
    }

    public static Date getWeekStart(Calendar c) {
        Calendar monday = Calendar.getInstance(TimeZone.getTimeZone(GMT_ZERO));
        monday.clear();
        monday.setTimeInMillis(c.getTimeInMillis());
        monday.set(Calendar.HOUR_OF_DAY, 8);
        monday.clear(Calendar.HOUR);
        monday.clear(Calendar.MINUTE);
        monday.clear(Calendar.SECOND);
        monday.clear(Calendar.MILLISECOND);
        int startDayOfWeek = Calendar.MONDAY;
        // DAY_OF_WEEK runs Sunday=1 to Saturday=7. Tuesday (3) moves by 2-3 = -1 day; Sunday (1)
        // moves by 2-(1+7) = -6 days, so Sunday belongs to the week that started the Monday
        // before.
        if (monday.get(Calendar.DAY_OF_WEEK) > startDayOfWeek) {
            monday.add(Calendar.DATE, startDayOfWeek - monday.get(Calendar.DAY_OF_WEEK));
        } else if (monday.get(Calendar.DAY_OF_WEEK) < startDayOfWeek) {
            monday.add(Calendar.DATE, startDayOfWeek - (monday.get(Calendar.DAY_OF_WEEK) + 7));
        }
        return monday.getTime();
    }

    /**
     * Changes the passed Calendar c and returns its time, a Monday at 07:59 in c's own zone; the
     * GMT copy is only used for comparison.
     */
    public static Date getWeekEnd(Calendar c) {
        Calendar sunday = Calendar.getInstance(TimeZone.getTimeZone(GMT_ZERO));
        sunday.clear();
        sunday.setTimeInMillis(c.getTimeInMillis());
        sunday.set(Calendar.HOUR_OF_DAY, 7);
        sunday.set(Calendar.MINUTE, 59);
        sunday.clear(Calendar.HOUR);
        sunday.clear(Calendar.SECOND);
        sunday.clear(Calendar.MILLISECOND);

        c.set(Calendar.HOUR_OF_DAY, 7);
        c.set(Calendar.MINUTE, 59);
        c.clear(Calendar.HOUR);
        c.clear(Calendar.SECOND);
        c.clear(Calendar.MILLISECOND);
        // When the GMT copy falls on a Monday, c is first pushed forward one week.
        if (sunday.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            c.add(Calendar.WEEK_OF_YEAR, 1);
        }
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // If setting Monday landed before the GMT copy, a further week is added so the result lies
        // after it.
        if (c.getTimeInMillis() < sunday.getTimeInMillis()) {
            c.add(Calendar.WEEK_OF_YEAR, 1);
        }
        return c.getTime();
    }

    public static Date getMonthStart(Calendar c) {
        Calendar SUNDAY = Calendar.getInstance(TimeZone.getTimeZone(GMT_ZERO));
        SUNDAY.clear();
        SUNDAY.setTimeInMillis(c.getTimeInMillis());
        SUNDAY.set(Calendar.HOUR_OF_DAY, 8);
        SUNDAY.clear(Calendar.HOUR);
        SUNDAY.clear(Calendar.MINUTE);
        SUNDAY.clear(Calendar.SECOND);
        SUNDAY.clear(Calendar.MILLISECOND);
        // Day 1 of the month that c's moment falls in as seen in GMT, at 08:00.
        SUNDAY.set(Calendar.DAY_OF_MONTH, 1);
        return SUNDAY.getTime();
    }

    public static Date getMonthEnd(Calendar c) {
        Calendar monthEnd = Calendar.getInstance(TimeZone.getTimeZone(GMT_ZERO));
        monthEnd.clear();
        monthEnd.setTimeInMillis(c.getTimeInMillis());
        monthEnd.set(Calendar.HOUR_OF_DAY, 7);
        monthEnd.set(Calendar.MINUTE, 59);
        monthEnd.clear(Calendar.HOUR);
        monthEnd.clear(Calendar.SECOND);
        monthEnd.clear(Calendar.MILLISECOND);
        // Day 1, plus one month, minus one day gives the month's last day at 07:59 GMT; February
        // in a leap year gives the 29th.
        monthEnd.set(Calendar.DAY_OF_MONTH, 1);
        monthEnd.add(Calendar.MONTH, 1);
        monthEnd.add(Calendar.DAY_OF_YEAR, -1);
        return monthEnd.getTime();

    }

    /**
     * Hours are not wrapped at 24: 3725 gives "01:02:05" and 90000 gives "25:00:00".
     */
    public static String convertSecsToTimeWithSecString(long secs) {
        int hours = (int) (secs / 3600);
        int remainder = (int) (secs % 3600);
        int mins = remainder / 60;
        remainder = remainder % 60;
        int secs2 = (int) remainder;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, mins, secs2);
    }

    /**
     * Seconds are dropped from the output: 90.5 minutes is 5430 s, giving "01:30".
     */
    public static String convertMinsToTimeString(Double minutes) {
        double secs = minutes * 60;
        int hours = (int) (secs / 3600);
        double remainder = (int) (secs % 3600);
        int mins = (int) (remainder / 60);
        remainder = remainder % 60;
        int secs2 = (int) remainder;

        return String.format(Locale.US, "%02d:%02d", hours, mins);
    }

    public static String getHourAndMinsToTimeString(double minutes) {
        String result = "--";
        // Negative input gives "--". %2d pads with spaces: 125
        // gives " 2 h  5 m".
        if (minutes >= 0) {
            int hour = (int) Math.floor(minutes / 60);
            // The cast truncates fractional minutes: 125.7 gives hour 2 and min 5.
            int min = (int) minutes - (hour * 60);
            if (hour > 0) {
                result = String.format(Locale.US, "%2d h %2d m", hour, min);
            } else {
                result = String.format(Locale.US, "%2d m", min);
            }
        }
        return result;
    }

    /**
     * In 24-hour mode only the hour resets at 24 or more, so 90000 s gives "00:00". In 12-hour
     * mode 46800 s (13 h) gives "01:00 PM", 12 h gives "12:xx PM", 24 h gives "12:xx AM", and 0 h
     * gives "00:xx AM".
     */
    public static String convertSecsToTimeString(long secs, boolean use24H) {
        int hours = (int) (secs / 3600);
        int mins = (int) ((secs % 3600) / 60);

        String result;
        if (use24H) {
            if (hours >= 24) {
                hours = 0;
            }
            result = String.format(Locale.US, "%02d:%02d", hours, mins);
        } else {
            String meridian = "AM";
            if (hours > 12 && hours < 24) {
                hours = hours - 12;	// subtract 12 hours from time
                meridian = "PM";
            } else if (hours == 12) {
                meridian = "PM";
            } else if (hours == 24) {
                hours = hours - 12;	// subtract 12 hours from time
                meridian = "AM";
            }
            result = String.format(Locale.US, "%02d:%02d %s", hours, mins, meridian);
        }
        return result;
    }

    public static String convertSecsToTimeStringWithoudAMPM(long secs, boolean use24H) {
        int hours = (int) (secs / 3600);
        int mins = (int) ((secs % 3600) / 60);

        String result;
        if (use24H) {
            if (hours >= 24) {
                hours = 0;
            }
            result = String.format(Locale.US, "%02d:%02d", hours, mins);
        } else {
            // 24 hours becomes 12, and 25 becomes 13 because only one 12 is subtracted.
            if (hours > 12) {
                hours = hours - 12; // subtract 12 hours from time
            }
            result = String.format(Locale.US, "%02d:%02d", hours, mins);
        }

        return result;
    }

    /**
     * Uses the zone of the passed calendar and returns that zone's saving in milliseconds only
     * when timeInMilis falls inside daylight time, otherwise 0.
     */
    public static int getDstOffset(Calendar calendar, long timeInMilis) {
        final TimeZone tz = calendar.getTimeZone();
        Date dateFromTimeStamp = new Date(timeInMilis);
        boolean isDaylightSavings = tz.inDaylightTime(dateFromTimeStamp);
        if(isDaylightSavings) {
            return tz.getDSTSavings();
        }
        return 0;
    }

    public static Calendar getGmtZeroCalendar() {
        // A new GMT calendar at the current moment on each call.
        return Calendar.getInstance(TimeZone.getTimeZone(GMT_ZERO));
    }
}
