/*
 * Checks TimeUtils' sleep-day bounds in the Berlin zone and UnitsConverter's parsing and
 * conversion of heights.
 */
package com.sdk.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class TimeUtilsTest {

    /**
     * Gives epoch seconds in the default zone, so the value depends on the zone the test sets.
     */
    private static long at(int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, which set() would otherwise leave at the
        // current time.
        cal.clear();
        cal.set(2026, Calendar.MARCH, day, hour, minute);
        return cal.getTimeInMillis() / 1000;
    }

    @Test
    public void sleepDayRunsFromEightToEight() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // A time before 8:00 belongs to the previous sleep day: 3:00 on the 10th starts at
            // 8:00 on the 9th.
            assertEquals(at(9, 8, 0), TimeUtils.getBeginningOfSleepDay(at(10, 3, 0)));
            assertEquals(at(10, 8, 0), TimeUtils.getBeginningOfSleepDay(at(10, 8, 0)));
            assertEquals(at(11, 7, 59), TimeUtils.getEndOfSleepDay(at(10, 23, 0)));
            assertEquals(at(10, 7, 59), TimeUtils.getEndOfSleepDay(at(10, 3, 0)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void heightsParseFromFeetAndInches() {
        assertEquals(68, UnitsConverter.feetToInch("5' 8\""));
        assertEquals(60, UnitsConverter.feetToInch("5'"));
        assertEquals(-1, UnitsConverter.feetToInch("5'8'1"));
        assertEquals("5'8\"", UnitsConverter.inchToFeetAndInch(68));
        // 70 inches is 177.8 cm, expected as 178.
        assertEquals(178, UnitsConverter.incToCm(70));
    }
}
