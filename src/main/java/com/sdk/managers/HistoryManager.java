/*
 * Serves sleep history through a single shared instance. Static helpers turn Unix-second
 * timestamps into sleep-day, week and month boundaries in GMT, where each day begins at the hour
 * held in sTimeStartDay. Instance methods read cached summaries, diaries and tips through
 * RealmController and map stored JSON with Mapper. When the cache lacks data, requests go through
 * NetworkAPIManager, whose Volley callbacks write results back to Realm before notifying the
 * caller's listener. Calling initialize before any query keeps boundaries and cache in step with
 * the chosen hour; until it runs the hour is 8. Both cached full summaries and fetched general
 * summaries can be collapsed to the longest session of each day, with placeholder entries for
 * empty days.
 */
package com.sdk.managers;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sdk.datamodel.networkObjects.history.Diary;
import com.sdk.datamodel.networkObjects.history.SleepSummaryComplete;
import com.sdk.datamodel.networkObjects.history.SleepSummaryGeneral;
import com.sdk.datamodel.networkObjects.history.SummariesKeysResponse;
import com.sdk.datamodel.networkObjects.history.diary.resp.DiaryData;
import com.sdk.datamodel.networkObjects.history.diary.resp.ResponseDiary;
import com.sdk.datamodel.networkObjects.history.diary.resp.ResponseSetDiary;
import com.sdk.datamodel.networkObjects.history.resp.ResponseSleepSummaryComplete;
import com.sdk.datamodel.networkObjects.history.resp.ResponseSleepSummaryKeys;
import com.sdk.datamodel.realmObjects.SummaryGeneral;
import com.sdk.datamodel.realmObjects.SummaryObject;
import com.sdk.datamodel.realmObjects.Tip;
import com.sdk.managers.BLE.BLEManager;
import com.sdk.managers.volley.CloudResponse;
import com.sdk.managers.volley.Mapper;
import com.sdk.utils.TimeUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Holds no instance state; the shared state lives in static fields, so the single instance and the
 * static helpers always see the same start hour.
 */
public class HistoryManager {

    /**
     * Hour of day, 0 to 23 in GMT, at which a sleep day begins. It defaults to 8, changes only
     * through initialize, and is read by every boundary helper and by the period and diary
     * queries.
     */
    private static int sTimeStartDay = 8;
    private static final String TAG = "HistoryManager";
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static HistoryManager ourInstance = new HistoryManager();
    /**
     * SharedPreferences key for the last start hour written, letting initialize tell whether
     * cached data was built with a different hour.
     */
    private static String TIME_BEGINNING_OF_DAY = "TIME_BEGINNING_OF_DAY";

    private HistoryManager() {

    }

    public static int getTimeStartDay() {
        return sTimeStartDay;
    }


    /**
     * Out-of-range hours are ignored without any signal, so the previous hour stays in force;
     * initialize(24) changes nothing and leaves the stored preference alone.
     */
    public static void initialize(int startTimeDay) {
        if (startTimeDay < 0 || startTimeDay > 23) {
            return;
        }
        sTimeStartDay = startTimeDay;
        // A stored value of -1 means nothing was saved yet, so the first call never deletes. Only
        // a saved hour that differs from the new one triggers the wipe, because cached rows were
        // split into days by the old hour.
        int timeBeginningDay = SharedPreferencesManager.getInstance().getInt(TIME_BEGINNING_OF_DAY, -1);
        if (timeBeginningDay != -1 && startTimeDay != timeBeginningDay) {
            //delete all data from Realm
            RealmController.getInstance().deleteAllSummaries();
            RealmController.getInstance().deleteAllGeneralSummaries();
            RealmController.getInstance().deleteAllDiaries();
        }
        // Written even when unchanged, so the next call compares against the current hour.
        SharedPreferencesManager.getInstance().putInt(TIME_BEGINNING_OF_DAY, startTimeDay);
    }

    public static HistoryManager getInstance() {
        return ourInstance;
    }

    /**
     * Returns, in Unix seconds, the latest start-hour moment in GMT at or before the input. With
     * the hour at 8, an input at 05:30 GMT gives 08:00 on the previous day, while 10:00 gives
     * 08:00 the same day, and an input exactly at 08:00:00 returns itself.
     */
    public static long getBeginningOfSleepDay(long unixtime) {
        // TimeZone.getTimeZone falls back to GMT for an ID it cannot parse, so either way this
        // calendar works in GMT and the device zone plays no part.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT 0"));
        cal.setTimeInMillis(unixtime * 1000);
        cal.set(Calendar.HOUR_OF_DAY, getTimeStartDay());
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Setting the hour keeps the input's GMT date, so an input earlier in the day than the
        // start hour lands in the future and must step back one day.
        if (cal.getTimeInMillis() / 1000 > unixtime) {
            cal.add(Calendar.DAY_OF_YEAR, -1);
        }
        return cal.getTimeInMillis() / 1000;
    }

    /**
     * Returns the last second of the sleep day holding the input: one second before the start
     * hour, moved a day ahead when that is already past. With the hour at 8, 05:30 GMT gives
     * 07:59:59 that day and 10:00 gives 07:59:59 the next day, so paired with
     * getBeginningOfSleepDay the span is 86399 seconds.
     */
    public static long getEndOfSleepDay(long unixtime) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT 0"));
        cal.setTimeInMillis(unixtime * 1000);
        cal.set(Calendar.HOUR_OF_DAY, getTimeStartDay());
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.SECOND, -1);
        Calendar current = Calendar.getInstance(TimeZone.getTimeZone("GMT 0"));
        current.setTimeInMillis(unixtime * 1000);
        current.set(Calendar.SECOND, 0);
        current.set(Calendar.MILLISECOND, 0);
        // The comparison uses the input with seconds cleared, so 07:59:30 still maps to 07:59:59
        // that day, while 08:00:00 rolls to the next day.
        if ((cal.getTimeInMillis() / 1000) < (current.getTimeInMillis() / 1000)) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }

        return cal.getTimeInMillis() / 1000;
    }

    /**
     * firstDayOfWeek takes Calendar.DAY_OF_WEEK values, 1 for Sunday to 7 for Saturday, and the
     * result is the start hour on the latest such weekday at or before the input's GMT date. With
     * firstDayOfWeek 2, a Wednesday (4) moves back 2 days to Monday, and a Sunday (1) moves back 6
     * days via 2 - (1 + 7). Unlike getBeginningOfSleepDay, the hour is set on the input's date
     * without stepping back when the input falls before it.
     */
    public static long getBeginningOfWeekForDate(long dateTimestamp, int firstDayOfWeek) {
        Calendar tempDate = Calendar.getInstance(TimeZone.getTimeZone("GMT 0"));
        tempDate.clear();
        tempDate.setTimeInMillis(dateTimestamp * 1000);
        tempDate.set(Calendar.HOUR_OF_DAY, getTimeStartDay());
        tempDate.clear(Calendar.MINUTE);
        tempDate.clear(Calendar.SECOND);
        tempDate.clear(Calendar.MILLISECOND);

        // A second calendar keeps the untouched input; both share the same GMT date, so its
        // weekday matches the one tested on tempDate.
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT 0"));
        date.setTimeInMillis(dateTimestamp * 1000);

        if (tempDate.get(Calendar.DAY_OF_WEEK) > firstDayOfWeek)
            tempDate.add(Calendar.DAY_OF_MONTH, firstDayOfWeek - date.get(Calendar.DAY_OF_WEEK));
        else if (tempDate.get(Calendar.DAY_OF_WEEK) < firstDayOfWeek)
            tempDate.add(Calendar.DAY_OF_MONTH, firstDayOfWeek - (date.get(Calendar.DAY_OF_WEEK) + 7));

        return tempDate.getTimeInMillis() / 1000;
    }

    /**
     * Adds 604799 seconds, one second short of seven days, so the end is one second before the
     * next week's start.
     */
    public static long getEndOfWeekForDate(long dateTimestamp, int firstDayOfWeek) {
        return getBeginningOfWeekForDate(dateTimestamp, firstDayOfWeek) + 7 * 24 * 60 * 60 - 1;
    }

    /**
     * Returns day 1 of the input's GMT month at the start hour; with the hour at 8, any moment in
     * the month, even one before 08:00 on day 1, maps to day 1 at 08:00.
     */
    public static long getBeginningOfMonthForDate(long date) {
        Calendar tempDate = Calendar.getInstance(TimeZone.getTimeZone("GMT 0"));
        tempDate.clear();
        tempDate.setTimeInMillis(date * 1000);
        tempDate.set(Calendar.HOUR_OF_DAY, getTimeStartDay());
        tempDate.clear(Calendar.MINUTE);
        tempDate.clear(Calendar.SECOND);
        tempDate.clear(Calendar.MILLISECOND);
        tempDate.set(Calendar.DAY_OF_MONTH, 1);
        return tempDate.getTimeInMillis() / 1000;
    }

    /**
     * Moves from day 1 to the last day of the month at the start hour, then getEndOfSleepDay
     * pushes it past that hour. With the hour at 8 the result is 07:59:59 on day 1 of the
     * following month, the last second of the month's final sleep day.
     */
    public static long getEndOfMonthForDate(long date) {
        Calendar tempDate = Calendar.getInstance(TimeZone.getTimeZone("GMT 0"));
        tempDate.clear();
        tempDate.setTimeInMillis(getBeginningOfMonthForDate(date) * 1000);
        // Adding a month and then subtracting a day lands on the last day whatever the month's
        // length, February in leap years included.
        tempDate.add(Calendar.MONTH, 1);
        tempDate.add(Calendar.DAY_OF_YEAR, -1);
        return getEndOfSleepDay(tempDate.getTimeInMillis() / 1000);
    }

    // note! don't change to System.currentTimeMillis(), we must exactly from 'date' parameter
    public static long createUTCTimestampForDate(long date) {
        // Offset of the default zone from GMT at this instant, in milliseconds and including any
        // daylight-saving shift; adding it turns a GMT-based count into one that reads as local
        // wall time. At UTC+2 the offset is 7,200,000 ms, so 7200 seconds are added, while zones
        // west of GMT subtract.
        int hourSpan = TimeZone.getDefault().getOffset(date * 1000);
        hourSpan /= 1000;
        return hourSpan + date;
    }

    /**
     * month is zero-based as in java.util.Calendar, so 0 is January, and the time defaults to
     * midnight GMT.
     */
    public static long createUTCTimestamp(int year, int month, int day) {
        return createUTCTimestamp(year, month, day, 0, 0, 0);
    }

    /**
     * Fields are read as GMT after clear(), which also zeroes milliseconds, so the result is a
     * whole Unix second; out-of-range values roll over under the calendar's default lenient mode.
     */
    public static long createUTCTimestamp(int year, int month, int day, int hour, int minute, int second) {
        Calendar tempDate = Calendar.getInstance(TimeZone.getTimeZone("GMT 0"));
        tempDate.clear();
        tempDate.set(year, month, day, hour, minute, second);
        return tempDate.getTimeInMillis() / 1000;
    }

    /**
     * Delivers SleepSummaryGeneral entries for a run of sleep days, from the cache or the server.
     * TimeUtils.getTime is given the day before the requested date to open the window and the date
     * numberOfDays - 1 days later to close it, both at the start hour. A window reaching past now
     * is cut back to end before the start hour tomorrow. The cache is used only when not forced
     * and when it holds at least as many rows as days.
     */
    public void getHistoryForPeriod(String userId, int day, int month, int year, int numberOfDays, boolean forceFetch, final UserSleepParamsListener listener) {
        // Records the hour in force, so a later initialize with a different hour detects the
        // change and clears this cache.
        SharedPreferencesManager.getInstance().putInt(TIME_BEGINNING_OF_DAY, sTimeStartDay);

        // This calendar uses the device's default zone, and only its date fields are read back;
        // the time of day it carries is ignored.
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        long timeStampStart = TimeUtils.getTime(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR), sTimeStartDay);
        // A window starting after now produces onFutureDate with no cache read and no request.
        if (timeStampStart > System.currentTimeMillis() / 1000) {
            listener.onFutureDate();
            return;
        }
        cal.set(year, month, day);
        // For day 10 and numberOfDays 7 this lands on day 16, and subtracting 60 puts the end a
        // minute before the start hour there, so the window runs from day 9 to day 16, seven days
        // less a minute.
        cal.add(Calendar.DAY_OF_MONTH, numberOfDays - 1);
        long timeStampEnd = TimeUtils.getTime(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR), sTimeStartDay) - 60;

        if (timeStampEnd > System.currentTimeMillis() / 1000) {
            cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, 1);
            timeStampEnd = TimeUtils.getTime(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR), sTimeStartDay) - 60;
            // toDays truncates, so the recomputed count drops any part day; a span of 172740
            // seconds, two days less a minute, counts as 1.
            numberOfDays = (int) TimeUnit.SECONDS.toDays(timeStampEnd - timeStampStart);
        }

        if (forceFetch) {
            fetchSleepParamsFromServer(userId, timeStampStart, timeStampEnd, listener);
        } else {
            List<SummaryGeneral> sleepSummaryGenerals = RealmController.getInstance().getGeneralSummaryBetween(timeStampStart, timeStampEnd, userId);
            // Placeholder rows stored by earlier fetches count here, so a range fetched once
            // before is served from cache even for days without sleep.
            if (sleepSummaryGenerals.size() < numberOfDays) {
                fetchSleepParamsFromServer(userId, timeStampStart, timeStampEnd, listener);
            } else {
                ArrayList<SleepSummaryGeneral> sleepSummaries = new ArrayList<>();

                for (SummaryGeneral summaryObject : sleepSummaryGenerals) {
                    SleepSummaryGeneral sleepSummary = null;
                    try {
                        // Placeholder rows carry no JSON to parse and become placeholder entries
                        // directly.
                        if (!summaryObject.isPlaceHolder()) {
                            sleepSummary = Mapper.objectOrThrow(summaryObject.getSummaryJson(), SleepSummaryGeneral.class);
                        } else {
                            sleepSummary = new SleepSummaryGeneral(true);
                        }
                        if (sleepSummary != null) {
                            sleepSummaries.add(sleepSummary);
                        }
                    } catch (IOException e) {
                        LoggerManager.getInstance().writeDebugDataToLog(TAG, "IOException: " + Arrays.toString(e.getStackTrace()));
                        listener.onContentEmpty();
                    }

                }
                listener.onUserSleepParamsReceived(sleepSummaries);
            }
        }
    }

    /**
     * Delivers the full summary stored under the given timestamp as a one-element list. A null
     * userId ends at once with onContentEmpty. Cached JSON is parsed here; otherwise the server is
     * asked, and this callback writes nothing to Realm.
     */
    public void getDetailedHistoryForId(String userId, int timeStamp, final UserSummaryListener listener) {
        if (userId == null) {
            listener.onContentEmpty();
            return;
        }
        // The lookup is keyed by both timestamp and user, so the same timestamp under another user
        // misses and goes to the server.
        SummaryObject summaryObject = RealmController.getInstance().getSummaryForId(timeStamp, userId);
        if (summaryObject != null) {
            if (listener != null) {
                ArrayList<SleepSummaryComplete> sleepSummaryCompletes = new ArrayList<>();
                try {
                    // Parsing and delivery share one try, so a parse failure yields onContentEmpty
                    // instead of an empty list.
                    sleepSummaryCompletes.add(Mapper.objectOrThrow(summaryObject.getSummaryJson(), SleepSummaryComplete.class));
                    listener.onUserSummaryReceived(sleepSummaryCompletes);
                } catch (IOException e) {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, Arrays.toString(e.getStackTrace()));
                    listener.onContentEmpty();
                }
            }
            return;
        } else {
            // When nothing is cached, the summary is requested by timestamp alone and userId is
            // not sent. A response with error code 0 and no data reports onContentEmpty.
            NetworkAPIManager.getInstance().getSleepSummaryComplete(timeStamp, new Response.Listener<ResponseSleepSummaryComplete>() {
                @Override
                public void onResponse(ResponseSleepSummaryComplete sleepSummaryComplete) {
                    if (sleepSummaryComplete.getErrorCode() == 0) {
                        if (sleepSummaryComplete.getData() != null) {
                            ArrayList<SleepSummaryComplete> sleepSummaryCompletes = new ArrayList<>();
                            sleepSummaryCompletes.add(sleepSummaryComplete.getData());
                            listener.onUserSummaryReceived(sleepSummaryCompletes);
                        } else {
                            listener.onContentEmpty();
                        }
                    } else {
                        // A non-zero error code also lands here, so this method never calls
                        // onServerError, unlike the diary and period queries.
                        listener.onContentEmpty();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley failures go to onNetworkError unchanged.
                    listener.onNetworkError(error);
                }
            });
        }


    }

    /**
     * Synchronous cache read returning the parsed summary RealmController gives as the next one
     * after the timestamp for this uuid. It returns null both when there is none and when its JSON
     * fails to parse, so callers cannot tell those cases apart.
     */
    public SleepSummaryComplete getNextSummaryFrom(long timestamp, String uuid) {
        SummaryObject nextSummaryObj = RealmController.getInstance().getNextSummaryFrom(timestamp, uuid);
        SleepSummaryComplete sleepSummary = null;
        if (nextSummaryObj != null) {
            try {
                sleepSummary = Mapper.objectOrThrow(nextSummaryObj.getSummaryJson(), SleepSummaryComplete.class);
            } catch (IOException e) {
                LoggerManager.getInstance().writeDebugDataToLog(TAG, "IOException: " + Arrays.toString(e.getStackTrace()));
            }

        }
        return sleepSummary;
    }

    /**
     * Mirror of getNextSummaryFrom for the preceding summary, with the same null result for a
     * missing row or a parse failure.
     */
    public SleepSummaryComplete getPrevSummaryFrom(long timestamp, String uuid) {
        SummaryObject prevSummaryObj = RealmController.getInstance().getPrevSummary(timestamp, uuid);
        SleepSummaryComplete sleepSummary = null;
        if (prevSummaryObj != null) {
            try {
                sleepSummary = Mapper.objectOrThrow(prevSummaryObj.getSummaryJson(), SleepSummaryComplete.class);
            } catch (IOException e) {
                LoggerManager.getInstance().writeDebugDataToLog(TAG, "getPrevSummaryFrom(), IOException: " + Arrays.toString(e.getStackTrace()));
            }
        }
        return sleepSummary;
    }

    /**
     * Returns every cached segment for the date that parses; rows whose JSON fails are skipped,
     * and a null or empty query result gives an empty list, never null.
     */
    public ArrayList<SleepSummaryComplete> getSleepSegmentsForDate(long timestamp, String uuid) {
        List<SummaryObject> segmentsSummariesObj = RealmController.getInstance().getSleepSegmentsForDate(timestamp, uuid);
        ArrayList<SleepSummaryComplete> sleepSummaries = new ArrayList<>();
        if (segmentsSummariesObj != null && segmentsSummariesObj.size() != 0) {
            for (SummaryObject summaryObject : segmentsSummariesObj) {
                SleepSummaryComplete sleepSummary = null;
                try {
                    sleepSummary = Mapper.objectOrThrow(summaryObject.getSummaryJson(), SleepSummaryComplete.class);
                } catch (IOException e) {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, "getSleepSegmentsForDate(), IOException: " + Arrays.toString(e.getStackTrace()));
                }
                if (sleepSummary != null) {
                    sleepSummaries.add(sleepSummary);
                }
            }
        }
        return sleepSummaries;
    }

    /**
     * With filterShortSessions the week is collapsed by getLongestSessions into per-day entries,
     * the longest session of each day or a placeholder; without it every parsable stored summary
     * is returned as is. The filtered path needs rows ordered oldest first, since
     * getLongestSessions walks them that way.
     */
    public ArrayList<SleepSummaryComplete> getWeekSummariesForDate(long timestamp, int weekStartDay, String uuid, boolean filterShortSessions) {

        List<SummaryObject> weekSummariesObj = RealmController.getInstance().getWeekSummariesForDate(timestamp, weekStartDay, uuid);

        ArrayList<SleepSummaryComplete> sleepSummaries = new ArrayList<>();


        if (filterShortSessions) {
            // Window bounds come from the week helpers, so day slots begin at the start hour on
            // the first weekday.
            long timeStampStart = getBeginningOfWeekForDate(timestamp, weekStartDay);
            long timeStampEnd = getEndOfWeekForDate(timestamp, weekStartDay);
            sleepSummaries = getLongestSessions(weekSummariesObj, timeStampStart, timeStampEnd);

        } else if (weekSummariesObj != null && weekSummariesObj.size() != 0) {
            for (SummaryObject summaryObject : weekSummariesObj) {
                SleepSummaryComplete sleepSummary = null;
                try {
                    sleepSummary = Mapper.objectOrThrow(summaryObject.getSummaryJson(), SleepSummaryComplete.class);
                } catch (IOException e) {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, "getWeekSummariesForDate(), IOException: " + Arrays.toString(e.getStackTrace()));
                }
                if (sleepSummary != null) {
                    sleepSummaries.add(sleepSummary);
                }
            }
        }

        return sleepSummaries;
    }

    /**
     * Month counterpart of getWeekSummariesForDate, with the same two modes and the same ordering
     * need on the filtered path.
     */
    public ArrayList<SleepSummaryComplete> getMonthSummariesForDate(long timestamp, String uuid, boolean filterShortSessions) {
        List<SummaryObject> monthSummariesObj = RealmController.getInstance().getMonthSummariesForDate(timestamp, uuid);


        ArrayList<SleepSummaryComplete> sleepSummaries = new ArrayList<>();

        if (filterShortSessions) {
            // With the hour at 8 the window runs from 08:00 on day 1 to 07:59:59 on day 1 of the
            // next month.
            long timeStampStart = getBeginningOfMonthForDate(timestamp);
            long timeStampEnd = getEndOfMonthForDate(timestamp);
            sleepSummaries = getLongestSessions(monthSummariesObj, timeStampStart, timeStampEnd);

        } else if (monthSummariesObj != null && monthSummariesObj.size() != 0) {
            for (SummaryObject summaryObject : monthSummariesObj) {
                SleepSummaryComplete sleepSummary = null;
                try {
                    sleepSummary = Mapper.objectOrThrow(summaryObject.getSummaryJson(), SleepSummaryComplete.class);
                } catch (IOException e) {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, "IOException: getMonthSummariesForDate() , " + Arrays.toString(e.getStackTrace()));
                }
                if (sleepSummary != null) {
                    sleepSummaries.add(sleepSummary);
                }
            }
        }

        return sleepSummaries;
    }

    /**
     * Maps the rows RealmController returns for the week after the given date; unparsable rows are
     * dropped and an empty list stands for no data.
     */
    public ArrayList<SleepSummaryComplete> getNextWeekForDate(long timestamp, int weekStartDay, String uuid) {
        List<SummaryObject> weekSummariesObj = RealmController.getInstance().getNextWeekForDate(timestamp, weekStartDay, uuid);

        ArrayList<SleepSummaryComplete> sleepSummaries = new ArrayList<>();
        if (weekSummariesObj != null && weekSummariesObj.size() != 0) {
            for (SummaryObject summaryObject : weekSummariesObj) {
                SleepSummaryComplete sleepSummary = null;
                try {
                    sleepSummary = Mapper.objectOrThrow(summaryObject.getSummaryJson(), SleepSummaryComplete.class);
                } catch (IOException e) {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, "IOException: getNextWeekForDate() , " + Arrays.toString(e.getStackTrace()));
                }
                if (sleepSummary != null) {
                    sleepSummaries.add(sleepSummary);
                }
            }
        }
        return sleepSummaries;
    }

    /**
     * Same mapping for the week before the given date.
     */
    public ArrayList<SleepSummaryComplete> getPrevWeekForDate(long timestamp, int weekStartDay, String uuid) {

        List<SummaryObject> weekSummariesObj = RealmController.getInstance().getPrevWeekForDate(timestamp, weekStartDay, uuid);

        ArrayList<SleepSummaryComplete> sleepSummaries = new ArrayList<>();
        if (weekSummariesObj != null && weekSummariesObj.size() != 0) {
            for (SummaryObject summaryObject : weekSummariesObj) {
                SleepSummaryComplete sleepSummary = null;
                try {
                    sleepSummary = Mapper.objectOrThrow(summaryObject.getSummaryJson(), SleepSummaryComplete.class);
                } catch (IOException e) {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, "IOException: getPrevWeekForDate() , " + Arrays.toString(e.getStackTrace()));
                }
                if (sleepSummary != null) {
                    sleepSummaries.add(sleepSummary);
                }
            }
        }
        return sleepSummaries;
    }

    /**
     * Same mapping for the month after the given date, with no per-day collapsing.
     */
    public ArrayList<SleepSummaryComplete> getNextMonthForDate(long timestamp, String uuid) {

        List<SummaryObject> monthSummariesObj = RealmController.getInstance().getNextMonthForDate(timestamp, uuid);

        ArrayList<SleepSummaryComplete> sleepSummaries = new ArrayList<>();
        if (monthSummariesObj != null && monthSummariesObj.size() != 0) {
            for (SummaryObject summaryObject : monthSummariesObj) {
                SleepSummaryComplete sleepSummary = null;
                try {
                    sleepSummary = Mapper.objectOrThrow(summaryObject.getSummaryJson(), SleepSummaryComplete.class);
                } catch (IOException e) {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, "IOException: getNextMonthForDate() , " + Arrays.toString(e.getStackTrace()));
                }
                if (sleepSummary != null) {
                    sleepSummaries.add(sleepSummary);
                }
            }
        }
        return sleepSummaries;
    }

    /**
     * Same mapping for the month before the given date.
     */
    public ArrayList<SleepSummaryComplete> getPrevMonthForDate(long timestamp, String uuid) {

        List<SummaryObject> monthSummariesObj = RealmController.getInstance().getPrevMonthForDate(timestamp, uuid);

        ArrayList<SleepSummaryComplete> sleepSummaries = new ArrayList<>();
        if (monthSummariesObj != null && monthSummariesObj.size() != 0) {
            for (SummaryObject summaryObject : monthSummariesObj) {
                SleepSummaryComplete sleepSummary = null;
                try {
                    sleepSummary = Mapper.objectOrThrow(summaryObject.getSummaryJson(), SleepSummaryComplete.class);
                } catch (IOException e) {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, "IOException: getPrevMonthForDate() , " + Arrays.toString(e.getStackTrace()));
                }
                if (sleepSummary != null) {
                    sleepSummaries.add(sleepSummary);
                }
            }
        }
        return sleepSummaries;
    }

    /**
     * RealmController takes the uuid first and the bounds after, the reverse of this method's
     * parameter order.
     */
    public ArrayList<SleepSummaryComplete> getSummariesInRangeFrom(long timestampFrom, long timestampTo, String uuid) {
        List<SummaryObject> summariesInRange = RealmController.getInstance().getSummaryInRange(uuid, timestampFrom, timestampTo);

        ArrayList<SleepSummaryComplete> sleepSummaries = new ArrayList<>();
        if (summariesInRange != null && summariesInRange.size() != 0) {
            for (SummaryObject summaryObject : summariesInRange) {
                SleepSummaryComplete sleepSummary = null;
                try {
                    sleepSummary = Mapper.objectOrThrow(summaryObject.getSummaryJson(), SleepSummaryComplete.class);
                } catch (IOException e) {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, "IOException: getSummariesInRangeFrom() , " + Arrays.toString(e.getStackTrace()));
                }
                if (sleepSummary != null) {
                    sleepSummaries.add(sleepSummary);
                }
            }
        }
        return sleepSummaries;
    }

    /**
     * Passes the date parts and day count unchanged to RealmController's query and maps the rows
     * like the other list queries.
     */
    public ArrayList<SleepSummaryComplete> getSummariesFrom(int year, int month, int day, int numberOfDays, String uuid) {
        List<SummaryObject> summariesInRange = RealmController.getInstance().getSummariesForYear(
                year, month, day, numberOfDays, uuid);

        ArrayList<SleepSummaryComplete> sleepSummaries = new ArrayList<>();
        if (summariesInRange != null && summariesInRange.size() != 0) {
            for (SummaryObject summaryObject : summariesInRange) {
                SleepSummaryComplete sleepSummary = null;
                try {
                    sleepSummary = Mapper.objectOrThrow(summaryObject.getSummaryJson(), SleepSummaryComplete.class);
                } catch (IOException e) {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, "IOException: getSummariesFrom() , " + Arrays.toString(e.getStackTrace()));
                }
                if (sleepSummary != null) {
                    sleepSummaries.add(sleepSummary);
                }
            }
        }
        return sleepSummaries;
    }

    /**
     * Returns the first diary RealmController gives for the sleep day holding the timestamp, or
     * null; only the cache is read. With the hour at 8, a timestamp at 05:00 GMT searches from
     * 08:00 the previous day to 07:59:59 that day.
     */
    public Diary getDayDiary(long timestamp, String uuid) {
        List<com.sdk.datamodel.realmObjects.Diary> diaries = RealmController.getInstance().getDiaries(uuid, getBeginningOfSleepDay(timestamp), getEndOfSleepDay(timestamp));

        com.sdk.datamodel.realmObjects.Diary diary = diaries.size() > 0 ? diaries.get(0) : null;

        Diary diaryResult = null;
        if (diary != null) {
            // Realm objects are copied into the network Diary type. The argument order alcohol,
            // caffeine, fitness, meal, stress, mood, other, user, sensor, timestamp, id is
            // repeated in every copy in this class and must track that constructor.
            diaryResult = new Diary(diary.getAlcohol(), diary.getCaffeine(), diary.getFitness()
                    , diary.getMeal(), diary.getStress(), diary.getMood(), diary.getOther(), diary.getUserId(), diary.getSensor(), diary.getTimeStamp(), diary.getId());
        }

        return diaryResult;
    }

    /**
     * Cache-only: copies the week's diaries into network objects; an empty list means nothing
     * cached, and no request is made.
     */
    public ArrayList<Diary> getWeekDiaries(long timestamp, int weekStartDay, String uuid) {
        List<com.sdk.datamodel.realmObjects.Diary> weekDiaries = RealmController.getInstance().getWeekDiariesForDate(timestamp, weekStartDay, uuid);
        ArrayList<Diary> diariesResult = new ArrayList<>();
        if (weekDiaries != null && weekDiaries.size() > 0) {
            for (com.sdk.datamodel.realmObjects.Diary diary : weekDiaries) {
                diariesResult.add(new Diary(diary.getAlcohol(), diary.getCaffeine(), diary.getFitness(), diary.getMeal(), diary.getStress(), diary.getMood(), diary.getOther(), diary.getUserId(), diary.getSensor(), diary.getTimeStamp(), diary.getId()));
            }
        }

        return diariesResult;
    }

    /**
     * Cache-only month counterpart of getWeekDiaries.
     */
    public ArrayList<Diary> getMonthDiaries(long timestamp, String uuid) {
        List<com.sdk.datamodel.realmObjects.Diary> monthDiariesObj = RealmController.getInstance().getMonthDiariesForDate(timestamp, uuid);
        ArrayList<Diary> diariesResult = new ArrayList<>();
        if (monthDiariesObj != null && monthDiariesObj.size() > 0) {
            for (com.sdk.datamodel.realmObjects.Diary diary : monthDiariesObj) {
                diariesResult.add(new Diary(diary.getAlcohol(), diary.getCaffeine(), diary.getFitness(), diary.getMeal(), diary.getStress(), diary.getMood(), diary.getOther(), diary.getUserId(), diary.getSensor(), diary.getTimeStamp(), diary.getId()));
            }
        }

        return diariesResult;
    }

    /**
     * Cache-only range query; as with summaries, RealmController takes the uuid before the bounds.
     */
    public ArrayList<Diary> getDiariesInRangeFrom(long timestampFrom, long timestampTo, String uuid) {
        List<com.sdk.datamodel.realmObjects.Diary> rangeDiariesObj = RealmController.getInstance().getDiariesInRange(uuid, timestampFrom, timestampTo);
        ArrayList<Diary> diariesResult = new ArrayList<>();
        if (rangeDiariesObj != null && rangeDiariesObj.size() > 0) {
            for (com.sdk.datamodel.realmObjects.Diary diary : rangeDiariesObj) {
                diariesResult.add(new Diary(diary.getAlcohol(), diary.getCaffeine(), diary.getFitness(), diary.getMeal(), diary.getStress(), diary.getMood(), diary.getOther(), diary.getUserId(), diary.getSensor(), diary.getTimeStamp(), diary.getId()));
            }
        }

        return diariesResult;
    }

    /**
     * Loads diaries for one sleep day. Start and end are computed from the same moment and then
     * pushed apart around the start hour in GMT, giving a window from the start hour to one minute
     * before it the next day. forceFetch or an empty cache sends the request to the server.
     */
    public void getDiariesForDay(String userId, int day, int month, int year, boolean forceFetch, final UserDiaryListener listener) {
        SharedPreferencesManager.getInstance().putInt(TIME_BEGINNING_OF_DAY, sTimeStartDay);

        // Both values come from the same call, so the window's width comes only from the two snaps
        // below.
        long timeStampStart = TimeUtils.clearTimezoneOffset(TimeUtils.getTime(day, month, year, sTimeStartDay));
        long timeStampEnd = TimeUtils.clearTimezoneOffset(TimeUtils.getTime(day, month, year, sTimeStartDay));


        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT 0"));
        cal.setTimeInMillis(timeStampStart * 1000);
        // sTimeStartDay is used here, so this window follows initialize(). The start snaps back
        // to the latest start hour in GMT at or before it.
        cal.set(Calendar.HOUR_OF_DAY, sTimeStartDay);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (cal.getTimeInMillis() / 1000 > timeStampStart) {
            cal.add(Calendar.DAY_OF_YEAR, -1);
        }
        timeStampStart = cal.getTimeInMillis() / 1000;

        // The end calendar uses GMT, like the start.
        cal = Calendar.getInstance(TimeZone.getTimeZone("GMT 0"));
        cal.setTimeInMillis(timeStampEnd * 1000);
        // 00 is an octal literal equal to 0. The end moves forward to the next minute before the
        // start hour at or after it.
        cal.set(Calendar.HOUR_OF_DAY, sTimeStartDay);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 00);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.MINUTE, -1);
        // Worked through with the hour at 8 and a base of 08:00 GMT: the start stays at 08:00,
        // while the end first becomes 07:59, earlier than the base, so it moves to 07:59:00 the
        // next day. The end is minute-precise, a minute earlier than getEndOfSleepDay's 07:59:59.
        if (cal.getTimeInMillis() / 1000 < timeStampEnd) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }
        timeStampEnd = cal.getTimeInMillis() / 1000;

        // forceFetch passes through so getDiariesFromTo can choose cache or server.
        getDiariesFromTo(userId, timeStampStart, timeStampEnd, forceFetch, listener);
    }

    /**
     * Sends a new diary to the server. On error code 0 the server's copy is stored in Realm under
     * its server id and session time, filed under the UUID of the user on the caller's diary
     * session, with no sensor, and the listener receives that copy. The caller's diary therefore
     * needs a session with a user. Other codes go to onServerError and Volley failures to
     * onNetworkError, neither touching Realm; the listener may be null.
     */
    public void saveDiary(final Diary diary, final UserSetDiaryListener listener) {
        NetworkAPIManager.getInstance().setSleepDiary(diary, new Response.Listener<ResponseSetDiary>() {
            @Override
            public void onResponse(ResponseSetDiary response) {
                if (response.getErrorCode() == 0) {
                    Diary diaryServer = response.getData();
                    RealmController.getInstance().addDiary(diaryServer.getId(), diaryServer.getSession().getTimeStamp(), diary.getSession().getUser().getUUID(), null, diaryServer.getAlcohol(), diaryServer.getCaffeine(), diaryServer.getFitness(), diaryServer.getMeal(), diaryServer.getStress(), diaryServer.getMood(), diaryServer.getOther());
                    if (listener != null)
                        listener.onSuccess(response.getData());
                } else {
                    if (listener != null)
                        listener.onServerError(response.getErrorCode());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null)
                    listener.onNetworkError(error);
            }
        });
    }

    /**
     * Sends an edited diary and, on success, updates the cached row only when the diary already
     * has a non-empty id, so a diary without one is not written locally here. The cached row takes
     * the caller's values and a timestamp built from the given hour and date, while the listener
     * receives the reply's data.
     */
    public void setDiary(final Diary diary, int hour, int day, int month, int year, final UserSetDiaryListener listener) {

        // Computed before the request and captured as final so the callback stores this same
        // moment.
        final long timeStamp = TimeUtils.clearTimezoneOffset(TimeUtils.getTime(day, month, year, hour));

        NetworkAPIManager.getInstance().setSleepDiary(diary, new Response.Listener<ResponseSetDiary>() {
            @Override
            public void onResponse(ResponseSetDiary response) {
                // The sensor recorded with the update is the connected one, else the last
                // selected, else null when neither is known or BLEManager has no instance.
                String macAddress = BLEManager.getInstance() == null ? null : BLEManager.getInstance().getConnectedSensorMac();
                if (macAddress == null) {
                    macAddress = BLEManager.getInstance() == null ? null : BLEManager.getInstance().getLastSelectedSensorMac();
                }
                if (response.getErrorCode() == 0) {
                    // The update is filed under the current user's email.
                    if (diary.getId() != null && !diary.getId().equals(""))
                        RealmController.getInstance().updateDiary(diary.getId(), UserManager.getUser().getEmail(), macAddress, timeStamp, diary.getAlcohol(), diary.getCaffeine(), diary.getFitness(), diary.getMeal(), diary.getStress(), diary.getMood(), diary.getOther());
                    if (listener != null)
                        listener.onSuccess(response.getData());
                } else {
                    if (listener != null)
                        listener.onServerError(response.getErrorCode());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null)
                    listener.onNetworkError(error);
            }
        });
    }

    /**
     * Looks up a tip by index, category and the default locale's language, answering synchronously
     * from Realm when cached. On a miss it requests the tip, URL-decodes its texts as UTF-8 from
     * the tipCategoryText and tipIndexText response headers, stores them and delivers them. Server
     * failures pass the CloudResponse and Volley failures the error straight to the listener.
     */
    public void getTip(final int tipIndex, final int tipCategory, final TipListener listener) {
        // Only the language part of the locale keys the cache, so regional variants of one
        // language share a cached tip.
        final String language = Locale.getDefault().getLanguage();
        Tip tip = RealmController.getInstance().getTip(tipIndex, tipCategory, language);
        if (tip != null) {
            // The cached texts go into the network Tip in its order: index, category, language,
            // tip body, category body.
            if (listener != null)
                listener.onSuccess(new com.sdk.datamodel.networkObjects.Tip.Tip(tip.getTipIndex(), tip.getCategoryIndex(), tip.getLanguageCode(), tip.getTipBody(), tip.getCategoryBody()));
        } else {
            NetworkAPIManager.getInstance().getTipAndCategory(tipIndex, tipCategory, new NetworkAPIManager.ResponseHandlerListener() {
                @Override
                public void onSuccess(CloudResponse response) {
                    String tipCategoryText = "";
                    String tipIndexText = "";
                    try {
                        tipCategoryText = URLDecoder.decode((String) response.getRawResponseHeaders().get("tipCategoryText"), "UTF-8");
                        tipIndexText = URLDecoder.decode((String) response.getRawResponseHeaders().get("tipIndexText"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        LoggerManager.getInstance().writeDebugDataToLog(TAG, "IOException: getTipAndCategory() , " + Arrays.toString(e.getStackTrace()));
                    } finally {
                        // Runs in finally, so the tip is stored and delivered even after a
                        // decoding failure, with whatever texts were decoded before it, starting
                        // from empty strings. addTip takes category before index, the reverse of
                        // getTip.
                        RealmController.getInstance().addTip(tipCategory, tipIndex, language, tipCategoryText, tipIndexText);
                        // Built with index before category, the same order as the cached branch.
                        com.sdk.datamodel.networkObjects.Tip.Tip tipResult = new com.sdk.datamodel.networkObjects.Tip.Tip(tipIndex, tipCategory, language, tipIndexText, tipCategoryText);
                        if (listener != null)
                            listener.onSuccess(tipResult);
                    }
                }

                @Override
                public void onServerFailure(CloudResponse resCode) {
                    if (listener != null)
                        listener.onServerFailure(resCode);
                }

                @Override
                public void onVolleyFailure(VolleyError error) {
                    if (listener != null)
                        listener.onVolleyFailure(error);
                }

                // Start notifications are ignored.
                @Override
                public void onStart() {

                }
            });
        }
    }

    // Picks the longest session for each day in the range and fills days without sessions with placeholders
    private ArrayList<SleepSummaryComplete> getLongestSessions(List<SummaryObject> summaryObjects, long timeStampStart, long timeStampEnd) {
        // Entries are appended in day order, one slot per 86400-second window from timeStampStart,
        // with rows assumed ordered oldest first by their UTC timestamp.
        ArrayList<SleepSummaryComplete> sleepSummariesPerDay = new ArrayList<>();
        // Each window is marked by its end, one minute before the next window begins; a row
        // belongs to the current window while its start is before this mark.
        long currentTimeStamp = timeStampStart + 86400 - 60;
        int sleepSummariesSize = summaryObjects.size();
        if (sleepSummariesSize > 0) {
            long firstSessionStart = summaryObjects.get(0).getUtcTimestamp();
            // Days before the first session get placeholders until the mark passes that session's
            // start.
            while (firstSessionStart > currentTimeStamp) {
                currentTimeStamp += 86400;
                sleepSummariesPerDay.add(new SleepSummaryComplete(true));
            }
        }
        if (sleepSummariesSize > 1) {
            // Longest row seen so far in the current window; it starts as the first row, which the
            // leading loop has already placed inside the window.
            SummaryObject maxLengthSummary = summaryObjects.get(0);
            // Worked example with window start S and rows at S+3600 of length 5, S+7200 of length
            // 8 and S+90000 of length 6: the mark is S+86340 and the second row beats the first.
            // The third row passes the mark, so the length-8 row is written and the mark moves to
            // S+172740 with no gap to fill. The third row becomes the candidate, written after the
            // loop.
            for (int i = 1; i < sleepSummariesSize; i++) {
                SummaryObject currentSleepSummary = summaryObjects.get(i);
                if (currentSleepSummary.getUtcTimestamp() < currentTimeStamp) {
                    // Only a strictly longer session replaces the candidate, so equal lengths keep
                    // the earlier row.
                    if (maxLengthSummary.getSessionLength() < currentSleepSummary.getSessionLength()) {
                        maxLengthSummary = currentSleepSummary;
                    }
                } else {
                    // A row past the mark closes the window: its longest row is written and the
                    // passed row starts the next window's contest.
                    try {
                        sleepSummariesPerDay.add(Mapper.objectOrThrow(maxLengthSummary.getSummaryJson(), SleepSummaryComplete.class));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    maxLengthSummary = currentSleepSummary;
                    currentTimeStamp += 86400;
                    // Whole days with no session between the closed window and the passed row get
                    // placeholders.
                    while (currentSleepSummary.getUtcTimestamp() > currentTimeStamp) {
                        currentTimeStamp += 86400;
                        sleepSummariesPerDay.add(new SleepSummaryComplete(true));
                    }
                }
            }
            // After the loop, the final day's entry is the longest row kept for it. It is appended
            // only when the last row starts after the previous window's end.
            SummaryObject currentSleepSummary = summaryObjects.get(sleepSummariesSize - 1);
            if (currentSleepSummary.getUtcTimestamp() > currentTimeStamp - 86400) {
                try {
                    sleepSummariesPerDay.add(Mapper.objectOrThrow(maxLengthSummary.getSummaryJson(), SleepSummaryComplete.class));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (sleepSummariesSize > 0) {
            // A single row gets placeholders for the days before it, then its own entry.
            SummaryObject currentSleepSummary = summaryObjects.get(0);
            while (currentSleepSummary.getUtcTimestamp() > currentTimeStamp) {
                sleepSummariesPerDay.add(new SleepSummaryComplete(true));
                currentTimeStamp += 86400;
            }
            try {
                sleepSummariesPerDay.add(Mapper.objectOrThrow(summaryObjects.get(0).getSummaryJson(), SleepSummaryComplete.class));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Pads with placeholders until the mark reaches timeStampEnd; an empty input yields only
        // placeholders.
        while (timeStampEnd > currentTimeStamp) {
            currentTimeStamp += 86400;
            sleepSummariesPerDay.add(new SleepSummaryComplete(true));
        }
        return sleepSummariesPerDay;
    }


    /**
     * Serves diaries for the window from Realm when not forced and at least one row exists; a
     * forced call or an empty cache goes to the server, so a day with no diary always causes a
     * request.
     */
    private void getDiariesFromTo(String userId, long timestampStartInSec, long timeStampEndInSec, boolean forceFetch, final UserDiaryListener listener) {
        if (forceFetch) {
            fetchDiariesFromServer(userId, timestampStartInSec, timeStampEndInSec, listener);
        } else {
            List<com.sdk.datamodel.realmObjects.Diary> diaries = RealmController.getInstance().getDiaries(userId, timestampStartInSec, timeStampEndInSec);
            ArrayList<Diary> diariesResult = new ArrayList<>();
            if (diaries != null && diaries.size() > 0) {
                for (com.sdk.datamodel.realmObjects.Diary diary : diaries) {
                    diariesResult.add(new Diary(diary.getAlcohol(), diary.getCaffeine(), diary.getFitness(), diary.getMeal(), diary.getStress(), diary.getMood(), diary.getOther(), diary.getUserId(), diary.getSensor(), diary.getTimeStamp(), diary.getId()));
                }
                if (listener != null)
                    listener.onUserDiaryReceived(diariesResult);
            } else {
                fetchDiariesFromServer(userId, timestampStartInSec, timeStampEndInSec, listener);
            }
        }
    }

    /**
     * Requests diaries for the window, stores each one that has a session in Realm under the given
     * userId with its sensor UUID or an empty string, and delivers the copies. Diaries without a
     * session are dropped from both cache and result. Missing data or content gives
     * onContentEmpty, a non-zero code onServerError, and a Volley failure onNetworkError.
     */
    private void fetchDiariesFromServer(final String userId, long timestampStartInSec, long timeStampEndInSec, final UserDiaryListener listener) {
        // A fresh list per call, filled inside the callback and read only once the response
        // arrives.
        final ArrayList<Diary> diariesResult = new ArrayList<>();
        NetworkAPIManager.getInstance().getSleepDiaries(userId, timestampStartInSec, timeStampEndInSec, new Response.Listener<ResponseDiary>() {
            @Override
            public void onResponse(ResponseDiary response) {
                if (response.getErrorCode() == 0) {
                    if (response.getData() != null && ((DiaryData) response.getData()).getContentArray() != null) {
                        ArrayList<Diary> diariesContent = ((DiaryData) response.getData()).getContentArray();
                        for (Diary diary : diariesContent) {
                            if (diary.getSession() != null) {
                                RealmController.getInstance().addDiary(diary.getId(), diary.getSession().getTimeStamp(), userId, diary.getSession().getSensor() == null ? "" : diary.getSession().getSensor().getUUID(), diary.getAlcohol(), diary.getCaffeine(),
                                        diary.getFitness(), diary.getMeal(), diary.getStress(), diary.getMood(), diary.getOther());
                                diariesResult.add(new Diary(diary.getAlcohol(), diary.getCaffeine(), diary.getFitness(),
                                        diary.getMeal(), diary.getStress(), diary.getMood(), diary.getOther(), userId,
                                        diary.getSession().getSensor() == null ? "" : diary.getSession().getSensor().getUUID(), diary.getSession().getTimeStamp(), diary.getId()));
                            }
                        }
                        if (listener != null)
                            listener.onUserDiaryReceived(diariesResult);
                    } else {
                        listener.onContentEmpty();
                    }
                } else {
                    listener.onServerError(response.getErrorCode());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onNetworkError(error);
            }
        });
    }

    /**
     * Requests general summaries for the window and turns them into per-day entries, keeping the
     * longest session of each day and padding empty days with placeholders, the scheme
     * getLongestSessions uses. Each delivered entry is also stored via addGeneralSummary: real
     * ones keyed by their session start with length and JSON, placeholders with length 0, empty
     * JSON and the placeholder flag. getHistoryForPeriod counts these stored rows against the
     * number of days.
     */
    private void fetchSleepParamsFromServer(final String userId, final long timestampStartInSec, final long timeStampEndInSec, final UserSleepParamsListener listener) {
        NetworkAPIManager.getInstance().getSleepSummaryAVG(userId, timestampStartInSec, timeStampEndInSec, new Response.Listener<ResponseSleepSummaryKeys>() {
            @Override
            public void onResponse(ResponseSleepSummaryKeys response) {
                if (response.getErrorCode() == 0) {
                    ArrayList<SleepSummaryGeneral> sleepSummariesPerDay = new ArrayList<>();
                    // Null data is treated as a window without sessions, and one placeholder per
                    // day is stored and delivered; a window from S to S+604740, seven days less a
                    // minute, runs the loop seven times.
                    if (response.getData() == null) {
                        long currentTimeStamp = timestampStartInSec;
                        while (timeStampEndInSec > currentTimeStamp) {
                            currentTimeStamp += 86400;
                            RealmController.getInstance().addGeneralSummary(currentTimeStamp, userId, 0, "", true);
                            sleepSummariesPerDay.add(new SleepSummaryGeneral(true));
                        }
                        if (listener != null)
                            listener.onUserSleepParamsReceived(sleepSummariesPerDay);
                    } else if (response.getData() != null) {
                        ArrayList<SleepSummaryGeneral> sleepSummaries = ((SummariesKeysResponse) response.getData()).getContentArray();

                        if (sleepSummaries != null) {
                            // Same day mark as getLongestSessions, one minute before the next
                            // window begins.
                            long currentTimeStamp = timestampStartInSec + 86400 - 60;
                            int sleepSummariesSize = sleepSummaries.size();
                            if (sleepSummariesSize > 0) {
                                // The server list is read from its last element back to the first,
                                // so the last element is treated as the earliest session.
                                long firstSessionStart = sleepSummaries.get(sleepSummaries.size() - 1).getSessionStart();
                                while (firstSessionStart > currentTimeStamp) {
                                    RealmController.getInstance().addGeneralSummary(currentTimeStamp, userId, 0, "", true);
                                    sleepSummariesPerDay.add(new SleepSummaryGeneral(true));
                                    currentTimeStamp += 86400;
                                }
                            }

                            if (sleepSummariesSize > 1) {
                                SleepSummaryGeneral maxLengthSummary = sleepSummaries.get(sleepSummariesSize - 1);
                                // Walking backward gives the oldest-first order the day grouping
                                // needs.
                                for (int i = sleepSummariesSize - 2; i >= 0; i--) {
                                    SleepSummaryGeneral currentSleepSummary = sleepSummaries.get(i);
                                    if (currentSleepSummary.getSessionStart() < currentTimeStamp) {
                                        if (maxLengthSummary.getSessionLength() < currentSleepSummary.getSessionLength()) {
                                            maxLengthSummary = currentSleepSummary;
                                        }
                                    } else {
                                        // Closing a day stores its longest session and adds it to
                                        // the result in the same step, keeping cache and delivered
                                        // list in step.
                                        sleepSummariesPerDay.add(maxLengthSummary);
                                        RealmController.getInstance().addGeneralSummary(maxLengthSummary.getSessionStart(), userId, maxLengthSummary.getSessionLength(), Mapper.string(maxLengthSummary), false);

                                        maxLengthSummary = currentSleepSummary;
                                        currentTimeStamp += 86400;
                                        // Empty days between the closed day and this session are
                                        // stored and delivered as placeholders, each keyed by its
                                        // day mark.
                                        while (currentSleepSummary.getSessionStart() > currentTimeStamp) {
                                            RealmController.getInstance().addGeneralSummary(currentTimeStamp, userId, 0, "", true);
                                            sleepSummariesPerDay.add(new SleepSummaryGeneral(true));
                                            currentTimeStamp += 86400;
                                        }
                                    }
                                }
                                // After the backward walk, index 0 is the latest session, and its
                                // day is written only if it starts after the previous mark.
                                SleepSummaryGeneral currentSleepSummary = sleepSummaries.get(0);
                                if (currentSleepSummary.getSessionStart() > currentTimeStamp - 86400) {
                                    RealmController.getInstance().addGeneralSummary(maxLengthSummary.getSessionStart(), userId, maxLengthSummary.getSessionLength(), Mapper.string(maxLengthSummary), false);
                                    sleepSummariesPerDay.add(maxLengthSummary);
                                }
                            } else if (sleepSummariesSize > 0) {
                                SleepSummaryGeneral currentSleepSummary = sleepSummaries.get(0);
                                while (currentSleepSummary.getSessionStart() > currentTimeStamp) {
                                    RealmController.getInstance().addGeneralSummary(currentTimeStamp, userId, 0, "", true);
                                    sleepSummariesPerDay.add(new SleepSummaryGeneral(true));
                                    currentTimeStamp += 86400;
                                }
                                // A single session is delivered and stored after any leading
                                // placeholders.
                                sleepSummariesPerDay.add(sleepSummaries.get(0));
                                RealmController.getInstance().addGeneralSummary(sleepSummaries.get(0).getSessionStart(), userId, sleepSummaries.get(0).getSessionLength(), Mapper.string(sleepSummaries.get(0)), false);
                            }

                            // Trailing placeholders fill the window until the mark reaches its
                            // end.
                            while (timeStampEndInSec > currentTimeStamp) {
                                currentTimeStamp += 86400;
                                RealmController.getInstance().addGeneralSummary(currentTimeStamp, userId, 0, "", true);
                                sleepSummariesPerDay.add(new SleepSummaryGeneral(true));
                            }

                            if (listener != null)
                                listener.onUserSleepParamsReceived(sleepSummariesPerDay);
                        } else {
                            // A null content array gives onContentEmpty and stores nothing.
                            if (listener != null)
                                listener.onContentEmpty();
                        }
                    }
                } else {
                    if (listener != null)
                        listener.onServerError(response.getErrorCode());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null)
                    listener.onNetworkError(error);
            }
        });

    }


    /**
     * Callback for getHistoryForPeriod, which may deliver cached or fetched general summaries,
     * placeholder entries included.
     */
    public interface UserSleepParamsListener extends HistoryErrorListener {
        void onUserSleepParamsReceived(List<SleepSummaryGeneral> sleepSummaries);
    }

    /**
     * Callback for getDetailedHistoryForId, whose list holds one summary.
     */
    public interface UserSummaryListener extends HistoryErrorListener {
        void onUserSummaryReceived(List<SleepSummaryComplete> sleepSummaries);
    }

    /**
     * Callback for diary loads; a list delivered from cache is never empty.
     */
    public interface UserDiaryListener extends HistoryErrorListener {
        void onUserDiaryReceived(List<Diary> diaries);
    }

    /**
     * Callback for saveDiary and setDiary; onSuccess receives the server's copy of the diary.
     */
    public interface UserSetDiaryListener extends HistoryErrorListener {
        void onSuccess(Diary diary);
    }

    /**
     * Shared failure callbacks; within this class onFutureDate is raised only by
     * getHistoryForPeriod, and onServerError receives the response's error code.
     */
    public interface HistoryErrorListener {
        void onContentEmpty();

        void onNetworkError(VolleyError error);

        void onServerError(int resCode);

        void onFutureDate();
    }

    /**
     * Tip callbacks, separate from HistoryErrorListener: server failures arrive as the raw
     * CloudResponse rather than a code.
     */
    public interface TipListener {
        void onSuccess(com.sdk.datamodel.networkObjects.Tip.Tip tip);

        void onGeneralError();

        void onVolleyFailure(VolleyError error);

        void onServerFailure(CloudResponse response);
    }

}
