package com.sdk.datamodel.realmObjects;

import com.sdk.managers.LoggerManager;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Calendar;
import java.util.Date;

/**
 * This object hold all parameters of alarm
 * it has holds also multi purpose methods
 */
public class AlarmObject extends RealmObject {

    /**
     * TAG for log messages
     */
    private static final String TAG = "AlarmObject";

    /**
     * Alarm title
     */
    private String alarmTitle;

    /**
     * Realm's primary key, so each alarmId identifies one stored alarm.
     */
    @PrimaryKey
    /**
     * This key is used only for database
     * and identify the alarm object in db
     */
    private int alarmId;


    /**
     * boolean variable to indicate if the alarm is
     * activated or deactivated
     */
    private boolean isOn;

    private String ringToneName;

    private String ringtoneURI;


    /**
     * hour and minute of the alarm
     */
    private int hour;

    private int minute;

    /**
     * Time period for sleep to be changed for fresh wake
     */
    private int freshWakePeriod;

    /**
     * Array of seven elements that holds information about the alarm days
     */
    private RealmList<DayObject> days;


    /**
     * whether the alarm repeats on the selected days
     */
    private boolean isRepeated;
    private boolean isSmartSnooze;

    /**
     * Epoch seconds: timeStampOfNextAlarm returns seconds and convertAlarmObjectToString
     * multiplies by 1000 before printing.
     */
    private long nextAlarmTime;

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public AlarmObject() {

    }

    public long getNextAlarmTime() {
        return nextAlarmTime;
    }

    public void setNextAlarmTime(long nextAlarmTime) {
        this.nextAlarmTime = nextAlarmTime;
    }

    public boolean isRepeated() {
        return isRepeated;
    }

    public void setRepeated(boolean repeated) {
        isRepeated = repeated;
    }

    public boolean isSmartSnooze() {
        return isSmartSnooze;
    }

    public void setSmartSnooze(boolean smartSnooze) {
        isSmartSnooze = smartSnooze;
    }

    public String getRingToneName() {
        return ringToneName;
    }

    public void setRingToneName(String ringToneName) {
        this.ringToneName = ringToneName;
    }

    public String getRingtoneURI() {
        return ringtoneURI;

    }

    public void setRingtoneURI(String ringtoneURI) {
        this.ringtoneURI = ringtoneURI;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public RealmList<DayObject> getDays() {
        return days;
    }

    public void setDays(RealmList<DayObject> days) {
        this.days = days;
    }

    public boolean isOn() {
        return isOn;
    }

    public void setOn(boolean on) {
        isOn = on;
    }

    public String getAlarmTitle() {
        return alarmTitle;
    }

    public void setAlarmTitle(String alarmTitle) {
        this.alarmTitle = alarmTitle;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getFreshWakePeriod() {
        return freshWakePeriod;
    }

    public void setFreshWakePeriod(int freshWakePeriod) {
        this.freshWakePeriod = freshWakePeriod;
    }

    /**
     * @param currentTime current time used to calculate the remaining time until the alarm
     * @return time stamp of the next alarm in seconds, or -1 if there is none
     */
    public long timeStampOfNextAlarm(boolean isCheckSec, Calendar currentTime) {
        // Milliseconds since epoch from the system clock; currentTime only decides the minute
        // count below.
        long currentTimeInSec = Calendar.getInstance().getTimeInMillis();

        long timeTillAlarmInMin = timeInMinutesUntilAlarm(isCheckSec, currentTime);
        // A negative count means there is no upcoming alarm, as when a one-shot alarm is off.
        if (timeTillAlarmInMin < 0) {
            return -1;
        } else
        {
            // For example, 90 min gives 5,400,000 ms.
            long timeTillAlarmInMilSec = timeTillAlarmInMin * 60 * 1000;

            long timeSinceEpochMilSec = timeTillAlarmInMilSec + currentTimeInSec;

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeSinceEpochMilSec);
            // Dropping seconds and milliseconds lands the result on a whole minute before it
            // becomes epoch seconds.
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            return calendar.getTimeInMillis() / 1000;
        }
    }

    /**
     * return time remaining till the next alarm ring in minutes
     *
     * @param currentTime current time
     * @return time in minutes until the alarm ring
     */
    public int timeInMinutesUntilAlarm(boolean isCheckSec, Calendar currentTime) {
        int dayOfTheWeek;
        int hourOfTheDay;
        int minute;
        int seconds;

        // Calendar numbers Sunday as 1 through Saturday as 7.
        dayOfTheWeek = currentTime.get(Calendar.DAY_OF_WEEK);
        hourOfTheDay = currentTime.get(Calendar.HOUR_OF_DAY);
        minute = currentTime.get(Calendar.MINUTE);
        seconds = currentTime.get(Calendar.SECOND);

        int timetillalarm;
        LoggerManager.getInstance().writeDebugDataToLog(TAG, "weekDay = " + dayOfTheWeek + " , hourOfDay = " + hourOfTheDay + " , minute = " + minute + " , seconds= " + seconds );

        if (isRepeated())
        {
            // days list starts with Monday at index 0
            dayOfTheWeek -= 2;
            // Monday 2 becomes 0 and Saturday 7 becomes 5, while Sunday 1 goes to -1 and wraps to
            // 6, matching the seven-entry days list.
            if (dayOfTheWeek < 0) {
                dayOfTheWeek += 7;
            }



            // With seconds forced to 0, an alarm set for the current minute rings now (0 min)
            // instead of on a later selected day.
            if (!isCheckSec) {
                seconds = 0;
            }
            timetillalarm = timeNearestAlarmRepeated(hourOfTheDay, minute, dayOfTheWeek, seconds);
        } else
        {
            // The one-shot path ignores the weekday and the seconds.
            timetillalarm = timeNearestAlarmNotRepeated(hourOfTheDay, minute);
        }

        return timetillalarm;

    }

    /**
     * determine the time until the next alarm will ring and the ringtone will ring only one time
     *
     * @param hour current hour of the day
     * @param min current minute
     * @return time in minutes until the alarm ring
     */
    private int timeNearestAlarmNotRepeated(int hour, int min) {
        int hourAlarm;

        hourAlarm = getHour() - hour;
        int minuteAlarm = getMinute() - min;
        if (!isOn())
        {
            return -1;
        }
        // Alarm hour already passed today, e.g. alarm 7:00 at 22:00 gives -15+24 = 9 h, so 540
        // min.
        if (hourAlarm < 0)
        {
            hourAlarm += 24;
        }

        // Alarm earlier in this same hour waits until tomorrow, e.g. 7:10 at 7:30 gives 23 h 40,
        // so 1420 min; the same minute gives 0.
        if (hourAlarm == 0 && minuteAlarm < 0)
        {
            hourAlarm = 23;
            minuteAlarm += 60;
        }

        int timetillalarm = hourAlarm * 60 + minuteAlarm;
        return timetillalarm;
    }

    /**
     * determine the time until the next alarm will work and the ringtone will ring more than one time regards to the selected days
     *
     * @param hour current hour of the day
     * @param min current minute
     * @param day current week day index
     * @param seconds current seconds
     * @return time in minutes until the alarm ring
     */
    private int timeNearestAlarmRepeated(int hour, int min, int day, int seconds) {
        // days must hold seven entries with Monday at index 0, and day must be 0..6.
        RealmList<DayObject> days = getDays();
        int hourAlarm = getHour() - hour;
        int minuteOfAlarm = getMinute() - min;
        // Today counts only while the alarm is still ahead, and the exact minute only when seconds
        // is 0. The minute part may be negative, e.g. 8:10 at 7:30 gives 60-20 = 40.
        if (days.get(day).isSelected() && ((hourAlarm > 0) || (hourAlarm == 0 && minuteOfAlarm > 0) || (hourAlarm == 0 && minuteOfAlarm == 0 && seconds == 0)))
        {
            int timeTillAlarm = hourAlarm * 60 + minuteOfAlarm;
            return timeTillAlarm;
        } else
        {
            // Later days this week add 24 h per day to a possibly negative hour gap, e.g. alarm
            // 7:00 on Monday at 22:00 with Tuesday selected gives (-15+24)*60 = 540.
            int count = day + 1;
            int d;
            while (count < 7) {
                if (days.get(count).isSelected()) {
                    d = count - day;
                    hourAlarm += 24 * d;
                    int timeTillAlarm = hourAlarm * 60 + minuteOfAlarm;
                    return timeTillAlarm;
                }
                count++;
            }
            count = 0;
            // Wraps past Sunday to days earlier in the week; d counts the days forward.
            while (count < day) {
                if (days.get(count).isSelected()) {
                    d = 7 - day + count;

                    // A negative hour gap takes one day off d and adds 24 h, leaving the total
                    // unchanged.
                    if (hourAlarm < 0) {
                        d -= 1;
                    }

                    if (hourAlarm < 0) {
                        hourAlarm += 24;
                    }
                    if (hourAlarm == 0 && minuteOfAlarm < 0) {
                        d -= 1;
                        hourAlarm = 23;
                        minuteOfAlarm += 60;
                    }

                    int timeTillAlarm = d * 24 * 60 + hourAlarm * 60 + minuteOfAlarm;

                    return timeTillAlarm;
                }
                count++;
            }
            // Reached when only today is selected and its time has passed, or when no day is
            // selected. It gives one week ahead, e.g. 7:10 at 7:30 gives 168*60-20 = 10060 min,
            // never -1.
            int timeTillAlarm = 24 * 7 + hourAlarm;
            timeTillAlarm = 60 * timeTillAlarm + minuteOfAlarm;

            return timeTillAlarm;
        }
    }

    /**
     * Debug text; days must be non-null, and every selected day is followed by " , ".
     */
    public String convertAlarmObjectToString() {
        StringBuilder daysInString = new StringBuilder();
        for (DayObject day : getDays()) {
            if (day.isSelected())
            {
                daysInString.append(day.getDayNumber()).append(" , ");
            }
        }
        String alarmInString = "alarmId = " + getAlarmId()
                + "\nalarmTitle = " + (getAlarmTitle() == null ? " NO" :
                getAlarmTitle())
                + "\nselected days = " + (daysInString.length() == 0 ? " NO " :
                daysInString.toString())
                + "\nisActive = " + isOn()
                + "\nringToneName = " + (getRingToneName() == null ?
                " NO " : getRingToneName())
                + "\nhour = " + getHour()
                + "\nminute = " + getMinute()
                + "\nfreshWakePeriod " + getFreshWakePeriod()
                + "\nisRepeated = " + isRepeated()
                + "\nnextAlarmTime = " + new Date(getNextAlarmTime() * 1000);
        return alarmInString;
    }

}
