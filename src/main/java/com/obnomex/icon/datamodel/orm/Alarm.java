/*
 * Alarm entity stored through AlarmDao, holding an alarm's times, repeat settings, on/off state
 * and bedtime fields, and able to work out when the alarm next rings. AlarmDao fills and writes
 * its fields in column order and calls __setDaoSession when it attaches an entity, so that delete,
 * update and refresh can reach the session's AlarmDao. calculateNextAlarmTime reads timeEnd,
 * repeatAlarm and repeatingDays, then writes nextAlarmTime as epoch seconds and, for a one-shot
 * alarm already past, also switches isOn off. It saves nothing itself; update() writes the new
 * values.
 */
package com.obnomex.icon.datamodel.orm;

import android.util.Log;

import com.sdk.managers.LoggerManager;

import de.greenrobot.dao.DaoException;

import java.util.Calendar;

/**
 * Entity mapped to table ALARM.
 */
public class Alarm {

    // CONSTANTS
    public static final int SMART_SNOOZE_TYPE = 0;
    public static final int PERSISTENT_SNOOZE_TYPE = 1;

    // DATA
    private Long id;
    private String name;
    private Long timeStart;
    /**
     * Read by calculateNextAlarmTime as seconds after midnight, so 27000 means 7:30.
     */
    private Long timeEnd;
    private Integer snoozeType;
    private String ringtone;
    /**
     * Weekday digits matched by substring search: Calendar DAY_OF_WEEK numbers 1 (Sunday) to 6
     * (Friday), with Saturday found as "0" because the day search tests the day number modulo 7.
     */
    private String repeatingDays;
    /**
     * Epoch seconds, not milliseconds, as written by calculateNextAlarmTime; for a one-shot alarm,
     * null means not yet computed, and it is set back to null once that time has passed.
     */
    private Long nextAlarmTime;
    private Boolean isOn;
    private Boolean repeatAlarm;
    private Long bedTimeReminder;
    private Boolean bedTimeIsOn;

    /** Session this entity is attached to. */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AlarmDao myDao;

    public Alarm() {
    }

    public Alarm(Long id) {
        this.id = id;
    }

    /**
     * Argument order follows the ALARM column order, and AlarmDao.readEntity builds each loaded
     * row through this constructor.
     */
    public Alarm(Long id, String name, Long timeStart, Long timeEnd, Integer snoozeType, String ringtone, String repeatingDays, Long nextAlarmTime, Boolean isOn, Boolean repeatAlarm, Long bedTimeReminder, Boolean bedTimeIsOn) {
        this.id = id;
        this.name = name;
        this.timeStart = timeStart;
        this.timeEnd = timeEnd;
        this.snoozeType = snoozeType;
        this.ringtone = ringtone;
        this.repeatingDays = repeatingDays;
        this.nextAlarmTime = nextAlarmTime;
        this.isOn = isOn;
        this.repeatAlarm = repeatAlarm;
        this.bedTimeReminder = bedTimeReminder;
        this.bedTimeIsOn = bedTimeIsOn;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Both fields stay null while the entity is detached, and delete, update and refresh throw
        // DaoException until AlarmDao attaches the entity.
        myDao = daoSession != null ? daoSession.getAlarmDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public Integer getSnoozeType() {
        return snoozeType;
    }

    public void setSnoozeType(Integer snoozeType) {
        this.snoozeType = snoozeType;
    }

    public String getRingtone() {
        return ringtone;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public String getRepeatingDays() {
        return repeatingDays;
    }

    public void setRepeatingDays(String repeatingDays) {
        this.repeatingDays = repeatingDays;
    }

    public Long getNextAlarmTime() {
        return nextAlarmTime;
    }

    public void setNextAlarmTime(Long nextAlarmTime) {
        this.nextAlarmTime = nextAlarmTime;
    }

    public Boolean getIsOn() {
        return isOn;
    }

    public void setIsOn(Boolean isOn) {
        this.isOn = isOn;
    }

    public Boolean getRepeatAlarm() {
        return repeatAlarm;
    }

    public void setRepeatAlarm(Boolean repeatAlarm) {
        this.repeatAlarm = repeatAlarm;
    }

    public Long getBedTimeReminder() {
        return bedTimeReminder;
    }

    public void setBedTimeReminder(Long bedTimeReminder) {
        this.bedTimeReminder = bedTimeReminder;
    }

    public Boolean getBedTimeIsOn() {
        return bedTimeIsOn;
    }

    public void setBedTimeIsOn(Boolean bedTimeIsOn) {
        this.bedTimeIsOn = bedTimeIsOn;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Only nextAlarmTime changes, plus isOn for a past one-shot alarm. The two flags matter only
     * for a repeating alarm that is due today: either one moves it off today even when today's
     * time is still ahead. timeEnd and repeatAlarm must be non-null, and repeatingDays too when
     * repeating; otherwise unboxing or the string call throws NullPointerException.
     */
    public void calculateNextAlarmTime(boolean isForce, boolean forceSensorDisconnected) {
        Calendar now = Calendar.getInstance();
        Calendar nextTimeAlarm = Calendar.getInstance();
        // Zeroing seconds and milliseconds puts the result exactly on the minute.
        nextTimeAlarm.set(Calendar.SECOND, 0);
        nextTimeAlarm.set(Calendar.MILLISECOND, 0);
        // 27000 seconds gives hour 27000 / 3600 = 7 and minute (27000 % 3600) / 60 = 30.
        int alarmEndHour = (int) (this.getTimeEnd() / 3600);
        int alarmEndMinute = (int) ((this.getTimeEnd() % 3600) / 60);
        // A timeEnd of 86400 yields hour 24, which is treated as hour 0.
        if (alarmEndHour == 24){
            alarmEndHour = 0;
        }

        if (this.getRepeatAlarm()){
                // fill repeating days
                int daysAdded = 1;
                // Today counts as a repeat day when its DAY_OF_WEEK digit is in the string, or
                // when it is Saturday (7) and the string holds "0".
                if (this.getRepeatingDays().contains(String.valueOf(now.get(Calendar.DAY_OF_WEEK))) || now.get(Calendar.DAY_OF_WEEK) == 7 && getRepeatingDays().contains("0")){
                    nextTimeAlarm.set(Calendar.HOUR_OF_DAY, alarmEndHour);
                    nextTimeAlarm.set(Calendar.MINUTE, alarmEndMinute);
                    // daysAdded stays 1 unless today's time is still ahead and neither flag forces
                    // a skip; in that case it becomes 0 and the search can settle on today.
                    if (now.getTimeInMillis() <= nextTimeAlarm.getTimeInMillis() && !forceSensorDisconnected){
                        if (isForce){
                            daysAdded = 1;
                        } else {
                            daysAdded = 0;
                        }
                    } else if (forceSensorDisconnected) {
                        daysAdded = 1;
                    }
                }

                // Upper bound of the search is eight days past today, so a weekday whose time
                // already passed today is still found a week later.
                int destWeekday = now.get(Calendar.DAY_OF_WEEK) + 7 + 1;
                // find next day
                for (int dayAt = now.get(Calendar.DAY_OF_WEEK) + daysAdded; dayAt <= destWeekday; dayAt++){
                    // On a matching day the calendar moves by daysAdded and takes the alarm time.
                    // A time still in the past bumps daysAdded and the search goes on; a future
                    // time ends it. Example: Monday 8:00, days "24", alarm 7:30. Monday has
                    // passed, so daysAdded stays 1. Tuesday (3) misses, making it 2, and Wednesday
                    // (4) matches, giving Wednesday 7:30.
                    if (this.getRepeatingDays().contains(String.valueOf(dayAt % 7))){
                        nextTimeAlarm.add(Calendar.DATE, daysAdded);
                        nextTimeAlarm.set(Calendar.HOUR_OF_DAY, alarmEndHour);
                        nextTimeAlarm.set(Calendar.MINUTE, alarmEndMinute);

                        if (now.getTimeInMillis() > nextTimeAlarm.getTimeInMillis()){
                            daysAdded++;
                            continue;
                        } else {
                            break;
                        }
                    } else{
                        daysAdded++;
                    }
                }

                // Stored in epoch seconds, matching how the one-shot branch stores it.
                this.nextAlarmTime = nextTimeAlarm.getTimeInMillis() / 1000;
                LoggerManager.getInstance().writeDebugDataToLog("Next alarm time in ", String.valueOf(nextAlarmTime));
            } else {
                // this is non repeating alarm
                if (this.nextAlarmTime == null) {
                    // First computation for a one-shot alarm: today at the end time, or tomorrow
                    // if that time has passed. An alarm for 23:00 set at 23:30 lands on 23:00 the
                    // next day.
                    nextTimeAlarm.set(Calendar.HOUR_OF_DAY, alarmEndHour);
                    nextTimeAlarm.set(Calendar.MINUTE, alarmEndMinute);

                    if (now.getTimeInMillis() > nextTimeAlarm.getTimeInMillis()) {
                        nextTimeAlarm.add(Calendar.DATE, 1);
                        this.nextAlarmTime = nextTimeAlarm.getTimeInMillis() / 1000;
                    } else {
                        this.nextAlarmTime = nextTimeAlarm.getTimeInMillis() / 1000;
                    }
                } else if (this.nextAlarmTime < (now.getTimeInMillis() / 1000)){
                    this.isOn = false;
                    nextAlarmTime = null;
                }

                // LOGGER
                Log.d("Next alarm time - not repeated ", String.valueOf(nextAlarmTime));
            }
    }

    /**
     * Same as the two-flag form with forceSensorDisconnected false.
     */
    public void calculateNextAlarmTime(boolean isForce) {
        calculateNextAlarmTime(isForce, false);
    }
}
