/*
 * Realm-stored alarm whose setters encode flags as 1/0 integers, weekdays as a digit string and
 * the snooze type as an int id, with getters decoding them and reading null as off or default.
 * calculateNextAlarmTime uses timeEnd, the weekday digits, the repeat flag and ESAlarmManager's
 * week start to write nextAlarmTime in epoch seconds, and may switch the alarm off.
 */
package com.sdk.datamodel.realmObjects;

import android.util.Log;

import com.sdk.managers.ESAlarmManager;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Calendar;

public class ESAlarm extends RealmObject {


    @PrimaryKey
    private Long id;
    private String title;
    private Long timeStart;
    /**
     * Seconds after midnight, split into hour and minute by calculateNextAlarmTime; hour 24 is
     * treated as midnight.
     */
    private Long timeEnd;
    private Integer snoozeType;
    private String ringtone;
    /**
     * Concatenated single-digit weekday codes, read back by stringToDays.
     */
    private String repeatingDays;
    private Long nextAlarmTime;
    /**
     * This and the other Integer flags hold 1 for true; their getters read null as false.
     */
    private Integer isOn;
    private Integer repeatAlarm;
    private Long bedTimeReminder;
    private Integer bedTimeIsOn;
    private String customData;


    public ESAlarm() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(Long timeStart) {
        this.timeStart = timeStart;
    }

    public Long getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(Long timeEnd) {
        this.timeEnd = timeEnd;
    }

    public AlarmSnoozeType getSnoozeType() {
        // A null stored id falls back to 0, and unknown ids also map to SmartSnooze.
        return AlarmSnoozeType.getAlarmSnoozeType(snoozeType == null ? 0 : snoozeType);
    }

    public void setSnoozeType(AlarmSnoozeType snoozeType) {
        this.snoozeType = snoozeType.getId();
    }

    public String getRingtone() {
        return ringtone;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public int[] getRepeatingDays() {
        return stringToDays(repeatingDays);
    }

    public void setRepeatingDays(int[] repeatingDays) {
        this.repeatingDays = daysToString(repeatingDays);
    }

    public Long getNextAlarmTime() {
        return nextAlarmTime;
    }

    public void setNextAlarmTime(Long nextAlarmTime) {
        this.nextAlarmTime = nextAlarmTime;
    }

    public Boolean getOn() {
        return isOn != null && isOn == 1;
    }

    public void setOn(Boolean on) {
        isOn = on ? 1 : 0;
    }

    public Boolean getRepeatAlarm() {
        return repeatAlarm != null && repeatAlarm == 1;
    }

    public void setRepeatAlarm(Boolean repeatAlarm) {
        this.repeatAlarm = repeatAlarm ? 1 : 0;
    }

    public Long getBedTimeReminder() {
        return bedTimeReminder;
    }

    public void setBedTimeReminder(Long bedTimeReminder) {
        this.bedTimeReminder = bedTimeReminder;
    }

    public Boolean getBedTimeIsOn() {
        return bedTimeIsOn != null && bedTimeIsOn == 1;
    }

    public void setBedTimeIsOn(Boolean bedTimeIsOn) {
        this.bedTimeIsOn = bedTimeIsOn ? 1 : 0;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public enum AlarmSnoozeType {
        SmartSnooze(0),
        PersistentSnooze(1);

        private final int id;

        AlarmSnoozeType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public static AlarmSnoozeType getAlarmSnoozeType(int id) {
            AlarmSnoozeType res;
            switch (id) {
                case 1:
                    res = PersistentSnooze;
                    break;
                case 0:
                default:
                    res = SmartSnooze;
                    break;
            }
            return res;
        }
    }

    /**
     * Writes nextAlarmTime in epoch seconds. With isStartCalculation, now is moved to the start of
     * tomorrow so today is skipped. A one-off alarm gets today's or tomorrow's time, or is
     * switched off once its stored time has passed; a repeating one takes the next matching
     * weekday.
     */
    public void calculateNextAlarmTime(boolean isStartCalculation) {
        Calendar now = Calendar.getInstance();
        if (isStartCalculation) {
            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.add(Calendar.DAY_OF_MONTH, 1);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // timeEnd must be non-null since it is unboxed; 27000 gives hour 7, minute 30.
        int hour = (int) (getTimeEnd() / 3600);
        int minute = (int) ((getTimeEnd() % 3600) / 60);
        if (hour == 24) {
            hour = 0;
        }
        if (getRepeatingDays().length == 0) { //not repeating
            if (nextAlarmTime == null) {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                if (now.getTimeInMillis() > calendar.getTimeInMillis()) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    nextAlarmTime = calendar.getTimeInMillis() / 1000;
                } else {
                    nextAlarmTime = calendar.getTimeInMillis() / 1000;
                }
            } else if (nextAlarmTime < now.getTimeInMillis() / 1000) {
                isOn = 0;
                nextAlarmTime = null;
            }
        } else {
            // Days from now's date to the weekday being tried; starting at 1 skips today unless
            // the check below finds today's time still ahead.
            int repeatingDayIndex = isStartCalculation ? 0 : 1;
            // Calendar numbers Sunday 1 to Saturday 7 and codes are compared as i % 7, so code 0
            // means Saturday.
            if (contains(getRepeatingDays(), now.get(Calendar.DAY_OF_WEEK)) || now.get(Calendar.DAY_OF_WEEK) == 7 && contains(getRepeatingDays(), 0)) { //if we match day of week
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                if (now.getTimeInMillis() <= calendar.getTimeInMillis()) {
                    repeatingDayIndex = 0; // alarm is still ahead today
                }
            }
            int btDayOfWeek = now.get(Calendar.DAY_OF_WEEK) + 8; //to make sure we made it
            // i and repeatingDayIndex rise together, so the index stays equal to i minus today's
            // weekday number.
            for (int i = now.get(Calendar.DAY_OF_WEEK) + repeatingDayIndex; i <= btDayOfWeek; i++) {

                if (contains(getRepeatingDays(), i % 7)) {
                    // Without repeatAlarm, a match that wrapped to or below the week start ends
                    // the alarm: with week start 1 and today Friday (6), i = 8 gives code 1, which
                    // is <= 1 while 8 > 1.
                    if (!getRepeatAlarm() && i % 7 <= ESAlarmManager.getInstance().getWeekStart() && i > ESAlarmManager.getInstance().getWeekStart()) {
                        isOn = 0;
                        nextAlarmTime = null;
                        return;
                    } else {
                        // Start mode adds one more day because now is tomorrow while calendar
                        // starts from today. E.g. Wednesday 08:00, alarm 07:00, days {5}: i = 5
                        // matches at index 1, calendar becomes Thursday 07:00 and the loop breaks.
                        calendar.add(Calendar.DAY_OF_MONTH, repeatingDayIndex + (isStartCalculation ? 1 : 0));
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        if (now.getTimeInMillis() <= calendar.getTimeInMillis()) {
                            break;
                        }
                    }
                }
                repeatingDayIndex++;

            }

            // This branch returns before the log call, so only one-off alarms are logged.
            nextAlarmTime = calendar.getTimeInMillis() / 1000;
            return;
        }
        Log.d("Next alarm time d ", String.valueOf(nextAlarmTime));
    }

    /**
     * No separators are written, so only codes 0 to 9 round-trip: [1, 3, 5] becomes 135, but [10]
     * reads back as [1, 0].
     */
    private String daysToString(int[] days) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < days.length; i++) {
            sb.append(days[i]);
        }
        return sb.toString();
    }

    private int[] stringToDays(String days) {
        int[] result;
        if (days == null || days.isEmpty()) {
            result = new int[]{};
        } else {
            // Commas are dropped first, so 1,3,5 and 135 both give [1, 3, 5].
            days = days.replace(",", "");
            char[] chars = days.toCharArray();
            result = new int[chars.length];
            for (int i = 0; i < chars.length; i++) {
                result[i] = Integer.valueOf(chars[i]) - '0';
            }
        }
        return result;
    }

    private boolean contains(int[] intArr, int i) {
        boolean result = false;
        for (int j : intArr) {
            if (j == i) {
                result = true;
                break;
            }
        }
        return result;
    }
}
