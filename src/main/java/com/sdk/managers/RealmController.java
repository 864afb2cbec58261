/*
 * Wraps one Realm database behind a process-wide singleton, storing and reading alarms, per-user
 * images, diaries, session summaries, general summaries, tips and averaged sensor readings.
 * initialize must run before getInstance returns anything but null; it installs the default
 * configuration that every method then opens through Realm.getDefaultInstance. Each method opens
 * its own Realm, does its query or write inside a transaction, copies results out with
 * copyFromRealm so callers get detached objects, and closes the Realm before returning. The
 * date-window lookups turn a timestamp into a start and an end through HistoryManager, then share
 * one inclusive range query per stored type.
 */
package com.sdk.managers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.sdk.datamodel.realmObjects.AlarmObject;
import com.sdk.datamodel.realmObjects.DayObject;
import com.sdk.datamodel.realmObjects.Diary;
import com.sdk.datamodel.realmObjects.ReadingAverageRecord;
import com.sdk.datamodel.realmObjects.SummaryGeneral;
import com.sdk.datamodel.realmObjects.SummaryObject;
import com.sdk.datamodel.realmObjects.Tip;
import com.sdk.datamodel.realmObjects.UserImage;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RealmController {
    private static final String TAG = "RealmController";

    /**
     * Lock guarding the lazy creation in initialize, so concurrent first calls build only one
     * controller.
     */
    private static final Object mInstanceSyncObject = new Object();
    /**
     * Stays null until initialize runs; getInstance hands it out as is, so any call made before
     * initialize gets null.
     */
    private static RealmController ourInstance = null;

    /**
     * Only builds and installs the default configuration; no Realm is opened here, so every later
     * method opens the default instance itself.
     */
    private RealmController(Context context) {

        // deleteRealmIfMigrationNeeded makes Realm drop the stored data instead of migrating when
        // the schema no longer matches, so a model change wipes alarms, diaries and summaries
        // alike.
        RealmConfiguration realmConfig = new RealmConfiguration.Builder(context)
                .deleteRealmIfMigrationNeeded()
                .build();


        Realm.setDefaultConfiguration(realmConfig);
    }

    public static RealmController getInstance() {
        return ourInstance;
    }

    /**
     * Later calls with another Context do nothing, because the null check sits inside the lock and
     * the first controller is kept.
     */
    public static void initialize(@NonNull Context ctx) {

        synchronized (mInstanceSyncObject) {
            if (ourInstance == null) {
                ourInstance = new RealmController(ctx);
            }
        }
    }

    /**
     * Inserts a new alarm and returns a detached copy, or null when fewer than seven day flags are
     * given. The flags are stored in index order as DayObjects, any selected day marks the alarm
     * as repeated, and the next ring time is computed before commit.
     */
    public AlarmObject createNewAlarm(
            String title, int minute, int hour, int freshWakePeriod,
            boolean isSmartSnooze, String ringtoneURI, String ringtoneName, boolean[] selectedDays) {
        // check validity
        if (selectedDays.length < 7) {
            return null;
        }

        // set creation of additional alarm
        Realm realm = Realm.getDefaultInstance();
        // Everything up to commitTransaction is one write, so other readers see the alarm and its
        // day objects appear together.
        realm.beginTransaction();
        AlarmObject alarmObject = realm.createObject(AlarmObject.class);

        // calculate alarm ID
        int alarmId = realm.where(AlarmObject.class).max("alarmId").intValue() + 1;
        alarmObject.setAlarmId(alarmId);
        alarmObject.setAlarmTitle(title);
        alarmObject.setMinute(minute);
        alarmObject.setHour(hour);
        alarmObject.setFreshWakePeriod(freshWakePeriod);
        alarmObject.setDays(createDays(realm, selectedDays));
        alarmObject.setRingtoneURI(ringtoneURI);
        alarmObject.setRingToneName(ringtoneName);
        alarmObject.setRepeated(isRepeatedAlarm((selectedDays)));
        alarmObject.setSmartSnooze(isSmartSnooze);
        alarmObject.setNextAlarmTime(alarmObject.timeStampOfNextAlarm(false, Calendar.getInstance()));

        realm.commitTransaction();
        // Taken after commit and before close, because a managed object cannot be read once its
        // Realm is closed.
        AlarmObject alarmCopy = realm.copyFromRealm(alarmObject);
        realm.close();

        LoggerManager.getInstance().writeDebugDataToLog(TAG, "Created alarm : " + alarmCopy.convertAlarmObjectToString());
        return alarmCopy;
    }

    /**
     * Sets the on flag of one alarm. Without a listener the Realm is closed right away; with one,
     * the Realm stays open until Realm reports a change on this alarm, then the listener receives
     * a detached copy and the Realm is closed inside the callback. An unknown id only logs and
     * never calls the listener.
     */
    public void changeActivationAlarm(final int alarmId, final boolean isActive,
                                          final RealmChangeListener<AlarmObject> listener) {
        final Realm realm = Realm.getDefaultInstance();
        final AlarmObject alarmObject = realm.where(AlarmObject.class)
                .equalTo("alarmId", alarmId).findFirst();

        if (alarmObject == null) {
            realm.close();
            LoggerManager.getInstance().writeDebugDataToLog(TAG, "Failed change activation to alarm id " + alarmId);
        } else {
            realm.beginTransaction();
            alarmObject.setOn(isActive);
            realm.commitTransaction();
            if (listener != null) {
                RealmObject.addChangeListener(alarmObject, new RealmChangeListener<AlarmObject>() {
                    @Override
                    public void onChange(AlarmObject element) {
                        // Copied before the close below so the listener can keep using the object
                        // after the Realm is gone.
                        final AlarmObject alarmCopy = realm.copyFromRealm(element);
                        listener.onChange(alarmCopy);
                        realm.close();
                        LoggerManager.getInstance().writeDebugDataToLog(TAG, "Activate " + alarmCopy.convertAlarmObjectToString());
                    }
                });
            } else {
                final AlarmObject alarmCopy = realm.copyFromRealm(alarmObject);
                realm.close();
                LoggerManager.getInstance().writeDebugDataToLog(TAG, "Activate " + alarmCopy.convertAlarmObjectToString());
            }
        }
    }

    /**
     * Returns a copy of the enabled alarm with the smallest next ring time, skipping those holding
     * -1. The first result is the starting candidate and is replaced by any later alarm with a
     * real time when the candidate holds -1 or rings later. Example: times -1, 500, 300 pick 300;
     * if every enabled alarm holds -1, the first one is returned. Null when no alarm is on.
     */
    public AlarmObject getNearestAlarm() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<AlarmObject> alarms = realm.where(AlarmObject.class)
                .equalTo("isOn", true)
                .findAll();

        // The early return still closes the instance it opened, as every path here must.
        if (alarms.size() == 0){
            realm.close();
            return null;
        }

        AlarmObject nearestAlarmObject = alarms.first();
        for (int i = 1, size = alarms.size(); i < size; i++) {
            AlarmObject alarmObject = alarms.get(i);
            if (alarmObject.getNextAlarmTime() == -1) {
                continue;
            }
            if (nearestAlarmObject.getNextAlarmTime() == -1
                    || alarmObject.getNextAlarmTime() < nearestAlarmObject.getNextAlarmTime()) {
                nearestAlarmObject = alarmObject;
            }
        }
        AlarmObject copy = null;
        if (nearestAlarmObject != null) {
            // copy the object down from Realm as a POJO for later use
            copy = realm.copyFromRealm(nearestAlarmObject);
        }
        realm.close();
        return copy;
    }

    /**
     * Rewrites an existing alarm in place, keeping its id and its stored DayObjects, and returns a
     * detached copy; null when fewer than seven flags are given or the id is unknown.
     */
    public AlarmObject updateAlarm(
            int alarmId, String title, int minute, int hour, int freshWakePeriod,
            boolean isSmartSnooze, String ringtoneURI, String ringtoneName, boolean[] selectedDays) {

        // check validity
        if (selectedDays.length < 7) {
            return null;
        }
        final Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        final AlarmObject alarmObject = realm.where(AlarmObject.class).equalTo("alarmId", alarmId).findFirst();
        // The transaction is already open, so it is committed with no changes before the Realm is
        // closed.
        if (alarmObject == null) {
            realm.commitTransaction();
            realm.close();
            return null;
        }
        alarmObject.setAlarmTitle(title);
        alarmObject.setMinute(minute);
        alarmObject.setHour(hour);
        alarmObject.setFreshWakePeriod(freshWakePeriod);
        // Flags are written into the existing day list by position instead of replacing it, so
        // index i of selectedDays must line up with the DayObject that createDays built with day
        // number i.
        for (int i = 0; i < selectedDays.length; i++) {
            alarmObject.getDays().get(i).setSelected(selectedDays[i]);
        }
        alarmObject.setRingtoneURI(ringtoneURI);
        alarmObject.setRingToneName(ringtoneName);
        alarmObject.setSmartSnooze(isSmartSnooze);
        alarmObject.setRepeated(isRepeatedAlarm(selectedDays));
        alarmObject.setNextAlarmTime(alarmObject.timeStampOfNextAlarm(false, Calendar.getInstance()));
        // Copied while the transaction is still open; every field is already set, so the copy
        // matches what gets committed.
        final AlarmObject copy = realm.copyFromRealm(alarmObject);
        realm.commitTransaction();
        realm.close();
        LoggerManager.getInstance().writeDebugDataToLog(TAG, "Updated alarm : " + copy.convertAlarmObjectToString());
        return copy;
    }

    /**
     * Every alarm, enabled or not, as detached copies; an empty table gives an empty list.
     */
    public List<AlarmObject> getAllAlarms() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<AlarmObject> reamResult = realm.where(AlarmObject.class).findAll();
        List<AlarmObject> alarmObjects = realm.copyFromRealm(reamResult);
        realm.close();
        return alarmObjects;
    }

    /**
     * Counts by copying all alarms out and taking the size of the copied list.
     */
    public int getAlarmsCount() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<AlarmObject> reamResult = realm.allObjects(AlarmObject.class);
        List<AlarmObject> alarmObjects = realm.copyFromRealm(reamResult);

        realm.close();
        return alarmObjects.size();
    }

    /**
     * Recomputes and stores the next ring time of one alarm, passing true to timeStampOfNextAlarm
     * with a reference time chosen below; the id is expected to exist.
     */
    public void calculateNextAlarmTime(final int alarmId, final boolean isAlarmingNow) {
        Realm realm = Realm.getDefaultInstance();
        final AlarmObject alarmObject = realm.where(AlarmObject.class)
                .equalTo("alarmId", alarmId).findFirst();
        realm.beginTransaction();
        Calendar now = Calendar.getInstance();
        // While the alarm is ringing, the reference moves to the alarm's own hour and minute on
        // today's date, so the next time is counted from this ring rather than from the clock;
        // seconds and milliseconds keep their current values.
        if (isAlarmingNow) {
            now.set(Calendar.HOUR_OF_DAY, alarmObject.getHour());
            now.set(Calendar.MINUTE, alarmObject.getMinute());
        }
        alarmObject.setNextAlarmTime(alarmObject.timeStampOfNextAlarm(true, now));
        AlarmObject alarmCopy = realm.copyFromRealm(alarmObject);
        realm.commitTransaction();
        realm.close();
        LoggerManager.getInstance().writeDebugDataToLog(TAG, "Calculated next alarm " + alarmCopy.convertAlarmObjectToString());
    }

    /**
     * Lists enabled alarms whose stored next time is before now; it returns an empty list, not
     * null, when nothing matches.
     */
    public List<AlarmObject> getAlarmsInPast() {
        Realm realm = Realm.getDefaultInstance();
        List<AlarmObject> alarmsInPast = new ArrayList<>();
        List<AlarmObject> alarmObjects = realm.where(AlarmObject.class)
                .equalTo("isOn", true)
                .lessThan("nextAlarmTime", System.currentTimeMillis() / 1000).findAll();
        if (alarmObjects != null && alarmObjects.size() > 0) {
            alarmsInPast = realm.copyFromRealm(alarmObjects);
        }

        realm.close();
        return alarmsInPast;
    }

    /**
     * Null when no alarm has this id, otherwise a detached copy.
     */
    public AlarmObject getAlarmById(final int alarmId) {
        Realm realm = Realm.getDefaultInstance();
        AlarmObject alarmObject = realm.where(AlarmObject.class)
                .equalTo("alarmId", alarmId).findFirst();
        AlarmObject alarmObjectCopy = null;
        if (alarmObject != null) {
            alarmObjectCopy = realm.copyFromRealm(alarmObject);
        }
        realm.close();
        return alarmObjectCopy;
    }

    /**
     * Removes the alarms with this id and returns true when the lookup had at least one entry; the
     * log line is written before the lookup, even when nothing is found.
     */
    public boolean deleteAlarmObject(final int alarmId) {
        LoggerManager.getInstance().writeDebugDataToLog(TAG, "Deleted alarm, alarm id is : " + alarmId);
        Realm realm = Realm.getDefaultInstance();
        RealmResults<AlarmObject> alarmObjectList = realm.where(AlarmObject.class)
                .equalTo("alarmId", alarmId).findAll();
        realm.beginTransaction();
        int index = 0;
        for (AlarmObject object: alarmObjectList) {
            alarmObjectList.deleteFromRealm(index);
            index++;
        }
        realm.commitTransaction();
        realm.close();
        return index > 0;
    }

    /**
     * Stores a user's image as an upsert keyed on userName: an existing row is overwritten,
     * otherwise one is created. timeStampLastUpdate records when this write happened, in Unix
     * seconds, apart from the caller's timeStamp.
     */
    void addImage(final String image64, final long timeStamp, final String userName) {
        Realm realm = Realm.getDefaultInstance();
        UserImage userImage = realm.where(UserImage.class)
                .equalTo("userName", userName).findFirst();
        // The lookup runs before the transaction starts; the reuse-or-create choice is made inside
        // it.
        realm.beginTransaction();
        if (userImage == null) {
            userImage = realm.createObject(UserImage.class);
        }

        userImage.setImage64encoded(image64);
        userImage.setTimeStamp(timeStamp);
        userImage.setUserName(userName);
        userImage.setTimeStampLastUpdate(System.currentTimeMillis() / 1000);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Deletes the user's image if present; when there is none, an empty transaction is still begun
     * and committed.
     */
    void deleteImage(final String userName) {
        Realm realm = Realm.getDefaultInstance();
        UserImage userImage = realm.where(UserImage.class)
                .equalTo("userName", userName).findFirst();
        realm.beginTransaction();
        if (userImage != null) {
            userImage.deleteFromRealm();
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Detached copy of the user's image, or null when the user has none.
     */
    UserImage getImage(final String userName){
        Realm realm = Realm.getDefaultInstance();
        UserImage uName = realm.where(UserImage.class)
                .equalTo("userName", userName).findFirst();
        UserImage userImageResp = null;
        if(uName != null){
            userImageResp = realm.copyFromRealm(uName);
        }
        realm.close();
        return userImageResp;
    }

    /**
     * Removes every object of every stored type, alarms included, in one transaction; the
     * installed configuration stays, so later calls work on the empty database.
     */
    public void deleteDataBase() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Upserts a diary keyed on the pair userId and timeStamp. The id argument is only stored,
     * never used to find the row, so a call with another id for the same user and time overwrites
     * the existing diary's id.
     */
    void addDiary(final String id, final long timeStamp, final String userId,
                  final String sensor, final int alcohol, final int caffeine,
                  final int fitness, final int meal, final int stress,
                  final int mood, final String other) {
        Realm realm = Realm.getDefaultInstance();
        Diary diary = realm.where(Diary.class)
                .equalTo("userId", userId).equalTo("timeStamp", timeStamp).findFirst();
        realm.beginTransaction();
        if (diary == null) {
            diary = realm.createObject(Diary.class);
        }

        diary.setTimeStamp(timeStamp);
        diary.setAlcohol(alcohol);
        diary.setCaffeine(caffeine);
        diary.setFitness(fitness);
        diary.setMeal(meal);
        diary.setStress(stress);
        diary.setMood(mood);
        diary.setOther(other);
        diary.setSensor(sensor);
        diary.setUserId(userId);
        diary.setId(id);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Exact match: timeStampSec must equal the stored timeStamp; getDiaryForDate snaps its
     * timestamp to the start of a sleep day before calling here.
     */
    Diary getDiary(final String userId, final long timeStampSec) {
        Realm realm = Realm.getDefaultInstance();
        Diary realmDiary = realm.where(Diary.class)
                .equalTo("userId", userId).equalTo("timeStamp", timeStampSec).findFirst();
        Diary diary = null;
        if (realmDiary != null) {
            diary = realm.copyFromRealm(realmDiary);
        }

        realm.close();
        return diary;
    }

    /**
     * Unlike addDiary, this finds the diary by id and can move it to another user, sensor or
     * timeStamp; an unknown id commits an empty transaction and returns null.
     */
    Diary updateDiary(final String id, final String userId,
                      final String sensorId,final long timeStamp,
                      final int alcohol, final int caffeine,
                      final int fitness, final int meal,
                      final int stress, final int mood,
                      final String other) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Diary diary = realm.where(Diary.class).equalTo("id", id).findFirst();
        if (diary != null) {
            diary.setAlcohol(alcohol);
            diary.setUserId(userId);
            diary.setSensor(sensorId);
            diary.setTimeStamp(timeStamp);
            diary.setCaffeine(caffeine);
            diary.setFitness(fitness);
            diary.setMeal(meal);
            diary.setStress(stress);
            diary.setMood(mood);
            diary.setOther(other);
        }
        realm.commitTransaction();
        Diary diaryCopy = diary == null ? null : realm.copyFromRealm(diary);
        realm.close();
        return diaryCopy;
    }

    /**
     * Both bounds are inclusive and the result is left unsorted, unlike getDiariesInRange.
     */
    List<Diary> getDiaries(final String userId, long timeStampFormInSec, long timeStampToInSec) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Diary> diaries =
                realm.where(Diary.class).equalTo("userId", userId)
                .greaterThanOrEqualTo("timeStamp", timeStampFormInSec)
                .lessThanOrEqualTo("timeStamp", timeStampToInSec)
                .findAll();

        List<Diary> diaryList = realm.copyFromRealm(diaries);
        realm.close();

        return diaryList;
    }

    /**
     * Upserts a session summary keyed on timeStamp and uuid and returns true, or returns false
     * without opening Realm when the JSON or the uuid is null.
     */
    boolean addSummary(long timeStamp, long utcTimestamp, Long globalTimestamp, int offset, long timeStampStartSleep, String uuid,
                    String jsonSummary, int sessionLength) {
        boolean eventCreated = false;
        if (jsonSummary != null && uuid != null) {
            Realm realm = Realm.getDefaultInstance();


            RealmResults<SummaryObject> summaries = realm.where(SummaryObject.class)
                    .equalTo("timeStamp", timeStamp)
                    .equalTo("uuid", uuid)
                    .findAll();

            realm.beginTransaction();
            SummaryObject summaryObject = null;
            // With several matches only the first is updated; the others stay untouched.
            if (summaries.size() == 0) {
                summaryObject = realm.createObject(SummaryObject.class);
            } else {
                summaryObject = summaries.first();
            }

            // Derive the global timestamp (yyyyMMddHHmmss) from the UTC timestamp when none was given.
            if(globalTimestamp == null){
                Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("GNT 0"));
                // utcTimestamp is in seconds and Calendar takes milliseconds, hence the multiply
                // by 1000.
                utcCalendar.setTimeInMillis(utcTimestamp * 1000);
                SimpleDateFormat globalTimestampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                globalTimestampFormat.setTimeZone(TimeZone.getTimeZone("GNT 0"));
                // The fourteen formatted digits, four for the year then two each for month, day,
                // hour, minute and second, are parsed as one long, so a larger value is always a
                // later instant.
                globalTimestamp = Long.parseLong(globalTimestampFormat.format(utcCalendar.getTime()));
            }

            summaryObject.setTimeStamp(timeStamp);
            summaryObject.setUuid(uuid);
            summaryObject.setSummaryJson(jsonSummary);
            summaryObject.setSessionLength(sessionLength);
            // Stored as timeStampStartSession, the field getSummaryBetween filters on, while the
            // date-window queries below filter on utcTimestamp instead.
            summaryObject.setTimeStampStartSession(timeStampStartSleep);
            summaryObject.setOffset(offset);
            summaryObject.setUtcTimestamp(utcTimestamp);
            summaryObject.setGlobalTimestamp(globalTimestamp);

            realm.commitTransaction();

            realm.close();
            eventCreated = true;
        }

        return eventCreated;
    }

    /**
     * Filters on session start time with inclusive bounds and returns the newest session first.
     */
    List<SummaryObject> getSummaryBetween(long timeStampStart, long timeStampEnd, final String uuid){
        Realm realm = Realm.getDefaultInstance();

        RealmResults<SummaryObject> summaries = realm.where(SummaryObject.class)
                .equalTo("uuid", uuid)
                .greaterThanOrEqualTo("timeStampStartSession", timeStampStart)
                .lessThanOrEqualTo("timeStampStartSession", timeStampEnd)
                .findAll();

        // sort returns a new sorted result rather than reordering in place, so it has to be
        // reassigned.
        summaries = summaries.sort("timeStampStartSession", Sort.DESCENDING);

        List<SummaryObject> summariesObjects = realm.copyFromRealm(summaries);
        realm.close();
        return summariesObjects;
    }

    /**
     * Looks up one summary by its timeStamp key; the int parameter is widened to long for the
     * comparison.
     */
    SummaryObject getSummaryForId(int timeStampId, final String uuid){
        Realm realm = Realm.getDefaultInstance();

        SummaryObject summaryObject = realm.where(SummaryObject.class)
                .equalTo("uuid", uuid)
                .equalTo("timeStamp", timeStampId)
                .findFirst();

        SummaryObject summaryCOPY;
        if(summaryObject != null){ summaryCOPY = realm.copyFromRealm(summaryObject); realm.close(); return summaryCOPY;}

        realm.close();
        return null;
    }

    /**
     * Earliest summary strictly after the given UTC time, or null; the ascending sort puts the
     * closest one at first().
     */
    public SummaryObject getNextSummaryFrom(long timeStampStart, String uuid){
        Realm realm = Realm.getDefaultInstance();

        RealmResults<SummaryObject> summaryObjects = realm.where(SummaryObject.class)
                .equalTo("uuid", uuid)
                .greaterThan("utcTimestamp", timeStampStart)
                .findAllSorted("utcTimestamp", Sort.ASCENDING);

        SummaryObject nextSummary = null;

        if(summaryObjects.size() == 0){ realm.close(); return nextSummary; }
        nextSummary = realm.copyFromRealm(summaryObjects.first());
        realm.close();
        return nextSummary;
    }

    /**
     * Latest summary strictly before the given UTC time, or null; the descending sort puts the
     * closest one at first().
     */
    public SummaryObject getPrevSummary(long timeStampStart, String uuid){
        Realm realm = Realm.getDefaultInstance();

        RealmResults<SummaryObject> summaryObjects = realm.where(SummaryObject.class)
                .equalTo("uuid", uuid)
                .lessThan("utcTimestamp", timeStampStart)
                .findAllSorted("utcTimestamp", Sort.DESCENDING);

        SummaryObject nextSummary = null;

        if(summaryObjects.size() == 0){ realm.close(); return nextSummary; }
        nextSummary = realm.copyFromRealm(summaryObjects.first());
        realm.close();
        return nextSummary;
    }

    /**
     * Sleep-day window from HistoryManager, then the shared uuid-scoped utcTimestamp range query.
     */
    public List<SummaryObject> getSleepSegmentsForDate(long date, String uuid)
    {
        long timeStampStart = HistoryManager.getBeginningOfSleepDay(date);
        long timeStampEnd = HistoryManager.getEndOfSleepDay(date);

        return getSummaryInRange(uuid, timeStampStart, timeStampEnd);
    }

    /**
     * weekStart is passed through to HistoryManager to place the week boundaries.
     */
    public List<SummaryObject> getWeekSummariesForDate(long date, int weekStart, String uuid)
    {
        long timeStampStart = HistoryManager.getBeginningOfWeekForDate(date, weekStart);
        long timeStampEnd = HistoryManager.getEndOfWeekForDate(date, weekStart);

        return getSummaryInRange(uuid, timeStampStart, timeStampEnd);
    }

    public List<SummaryObject> getMonthSummariesForDate(long date, String uuid)
    {
        long timeStampStart = HistoryManager.getBeginningOfMonthForDate(date);
        long timeStampEnd = HistoryManager.getEndOfMonthForDate(date);

        return getSummaryInRange(uuid, timeStampStart, timeStampEnd);
    }

    /**
     * Jumps to the next week that has data: the first summary after this week's end picks the
     * target week, and its timeStamp plus offset is the date passed on, so empty weeks in between
     * are skipped. Null when no later summary exists.
     */
    public List<SummaryObject> getNextWeekForDate(long date, int weekStart, String uuid){
        long previousEndOfWeek = HistoryManager.getEndOfWeekForDate(date, weekStart);
        SummaryObject nextSummary = getNextSummaryFrom(previousEndOfWeek, uuid);
        if(nextSummary == null){ return null; }
        return getWeekSummariesForDate(nextSummary.getTimeStamp() + nextSummary.getOffset(), weekStart, uuid);
    }

    /**
     * Mirror of getNextWeekForDate, searching backwards from the start of the current week.
     */
    public List<SummaryObject> getPrevWeekForDate(long date, int weekStart, String uuid){
        long beginningOfWeek = HistoryManager.getBeginningOfWeekForDate(date, weekStart);
        SummaryObject prevSummary = getPrevSummary(beginningOfWeek, uuid);
        if(prevSummary == null){ return null; }
        return getWeekSummariesForDate(prevSummary.getTimeStamp() + prevSummary.getOffset(), weekStart, uuid);
    }

    /**
     * Same jump as getNextWeekForDate, but by month windows, skipping months with no summaries.
     */
    public List<SummaryObject> getNextMonthForDate(long date, String uuid){
        long previousEndOfMonth = HistoryManager.getEndOfMonthForDate(date);
        SummaryObject nextSummary = getNextSummaryFrom(previousEndOfMonth, uuid);
        if(nextSummary == null){ return null; }
        return getMonthSummariesForDate(nextSummary.getTimeStamp() + nextSummary.getOffset(), uuid);
    }

    /**
     * Same backwards jump as getPrevWeekForDate, but by month windows.
     */
    public List<SummaryObject> getPrevMonthForDate(long date, String uuid){
        long beginningOfMonth = HistoryManager.getBeginningOfMonthForDate(date);
        SummaryObject prevSummary = getPrevSummary(beginningOfMonth, uuid);
        if(prevSummary == null){ return null; }
        return getMonthSummariesForDate(prevSummary.getTimeStamp() + prevSummary.getOffset(), uuid);
    }

    /**
     * Starts at the beginning of the sleep day containing the given calendar date and covers
     * dayRange whole days.
     */
    public List<SummaryObject> getSummariesForYear(int year, int month, int day, int dayRange, String uuid)
    {
        long timestamp = HistoryManager.createUTCTimestamp(year, month, day);
        timestamp = HistoryManager.getBeginningOfSleepDay(timestamp);

        long timeStampStart = timestamp;
        // 86400 seconds in a day
        long timeStampEnd = (timestamp + (dayRange * 86400)) - 1;

        return getSummaryInRange(uuid, timeStampStart, timeStampEnd);
    }

    /**
     * Shared range query for the date-window methods: matching uuid, inclusive utcTimestamp
     * bounds, oldest first.
     */
    public List<SummaryObject> getSummaryInRange(String uuid, long timeStampStart, long timeStampEnd) {

        Realm realm = Realm.getDefaultInstance();
        List<SummaryObject> summaryObjects = realm.copyFromRealm(realm.where(SummaryObject.class)
                .equalTo("uuid", uuid)
                .greaterThanOrEqualTo("utcTimestamp", timeStampStart)
                .lessThanOrEqualTo("utcTimestamp", timeStampEnd)
                .findAllSorted("utcTimestamp", Sort.ASCENDING));
        realm.close();
        return summaryObjects;
    }

    /**
     * Normalises to the start of the sleep day to hit the exact timeStamp match in getDiary; uuid
     * is compared with the diary's userId.
     */
    public Diary getDiaryForDate(long timestamp, String uuid){
        timestamp = HistoryManager.getBeginningOfSleepDay(timestamp);
        return getDiary(uuid, timestamp);
    }

    public List<Diary> getMonthDiariesForDate(long timestamp, String uuid){
        long timeStampStart = HistoryManager.getBeginningOfMonthForDate(timestamp);
        long timeStampEnd = HistoryManager.getEndOfMonthForDate(timestamp);

        return getDiariesInRange(uuid, timeStampStart, timeStampEnd);
    }

    public List<Diary> getWeekDiariesForDate(long timestamp, int weekStart, String uuid){
        long timeStampStart = HistoryManager.getBeginningOfWeekForDate(timestamp, weekStart);
        long timeStampEnd = HistoryManager.getEndOfWeekForDate(timestamp, weekStart);

        return getDiariesInRange(uuid, timeStampStart, timeStampEnd);
    }

    /**
     * Inclusive on both ends and sorted oldest first; the uuid argument is matched against userId.
     */
    public List<Diary> getDiariesInRange(String uuid, long timeStampStart, long timeStampEnd) {

        Realm realm = Realm.getDefaultInstance();
        List<Diary> summaryObjects = realm.copyFromRealm(realm.where(Diary.class)
                .equalTo("userId", uuid)
                .greaterThanOrEqualTo("timeStamp", timeStampStart)
                .lessThanOrEqualTo("timeStamp", timeStampEnd)
                .findAllSorted("timeStamp", Sort.ASCENDING));
        realm.close();
        return summaryObjects;
    }

    /**
     * Upserts a general summary keyed on timeStamp and uuid, also recording whether it is a
     * placeholder; returns false only when the JSON or the uuid is null.
     */
    public boolean addGeneralSummary(long timeStamp, String uuid, int sessionLength, String jsonSummary, boolean isPlaceHolder){
        boolean eventCreated = false;
        if (jsonSummary != null && uuid != null) {
            Realm realm = Realm.getDefaultInstance();

            RealmResults<SummaryGeneral> summaries = realm.where(SummaryGeneral.class)
                    .equalTo("timeStamp", timeStamp)
                    .equalTo("uuid", uuid)
                    .findAll();

            realm.beginTransaction();
            SummaryGeneral summaryObject = null;
            if (summaries.size() == 0) {
                summaryObject = realm.createObject(SummaryGeneral.class);
            } else {
                summaryObject = summaries.first();
            }

            summaryObject.setTimeStamp(timeStamp);
            summaryObject.setUuid(uuid);
            summaryObject.setSummaryJson(jsonSummary);
            summaryObject.setPlaceHolder(isPlaceHolder);
            summaryObject.setSessionLength(sessionLength);

            realm.commitTransaction();

            realm.close();
            eventCreated = true;
        }

        return eventCreated;
    }

    /**
     * Keeps one summary per day window: when one already lies between timeStampStartDay and
     * timeStampEndDay, only the first one found is compared. A longer stored session wins and
     * nothing is written; an equal or shorter one is deleted and replaced. Example: stored 300 and
     * new 300 replaces, stored 400 and new 300 keeps the old one.
     */
    void addGeneralSummary(long timeStamp, long timeStampStartDay, long timeStampEndDay, int sessionLength, String uuid, String jsonSummary){
        if (jsonSummary != null && uuid != null) {
            Realm realm = Realm.getDefaultInstance();

            List<SummaryGeneral> summaries = realm.where(SummaryGeneral.class)
                    .equalTo("uuid", uuid)
                    .greaterThanOrEqualTo("timeStamp", timeStampStartDay)
                    .lessThanOrEqualTo("timeStamp", timeStampEndDay)
                    .findAll();

            realm.beginTransaction();
            if (summaries != null && summaries.size() > 0) {
                SummaryGeneral summaryGeneral = summaries.get(0);
                // keep the existing summary of the day if it covers a longer session
                if (summaryGeneral.getSessionLength() > sessionLength) {
                    // The transaction is already open, so it is committed before the close on this
                    // early return.
                    realm.commitTransaction();
                    realm.close();
                    return;
                } else {
                    summaryGeneral.deleteFromRealm();
                }
            }

            SummaryGeneral summaryObject = realm.createObject(SummaryGeneral.class);

            summaryObject.setTimeStamp(timeStamp);
            summaryObject.setUuid(uuid);
            summaryObject.setSessionLength(sessionLength);
            summaryObject.setSummaryJson(jsonSummary);
            // Saved as a real summary, never a placeholder, so deleteSummaryGeneralPlaceHolder
            // will not remove it.
            summaryObject.setPlaceHolder(false);

            realm.commitTransaction();
            realm.close();
        }
    }

    /**
     * Deletes the general summary at this timeStamp only when it is flagged as a placeholder; a
     * real summary with the same key is left alone, and a transaction is opened only when there is
     * something to delete.
     */
    void deleteSummaryGeneralPlaceHolder(long timeStamp, String userId){
       Realm realm = Realm.getDefaultInstance();
       SummaryGeneral summary = realm.where(SummaryGeneral.class)
               .equalTo("timeStamp", timeStamp).equalTo("uuid", userId).findFirst();

       if(summary != null && summary.isPlaceHolder()){
            realm.beginTransaction();
            summary.deleteFromRealm();
            realm.commitTransaction();
       }
       realm.close();
    }

    /**
     * Inclusive timeStamp window for one uuid, returned unsorted.
     */
    List<SummaryGeneral> getGeneralSummaryBetween(long timeStampStart, long timeStampEnd, final String uuid){
        Realm realm = Realm.getDefaultInstance();

        RealmResults<SummaryGeneral> summaries = realm.where(SummaryGeneral.class)
                .equalTo("uuid", uuid)
                .greaterThanOrEqualTo("timeStamp", timeStampStart)
                .lessThanOrEqualTo("timeStamp", timeStampEnd)
                .findAll();

        List<SummaryGeneral> summaryGeneralsObjects = realm.copyFromRealm(summaries);
        realm.close();
        return summaryGeneralsObjects;
    }

    /**
     * Removes the session summaries of every user, leaving general summaries and diaries in place.
     */
    void deleteAllSummaries() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<SummaryObject> summaries = realm.where(SummaryObject.class)
                .findAll();
        realm.beginTransaction();
        summaries.deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();

    }

    /**
     * Removes the general summaries of every user, placeholders included.
     */
    void deleteAllGeneralSummaries() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<SummaryGeneral> summaries = realm.where(SummaryGeneral.class)
                .findAll();
        realm.beginTransaction();
        summaries.deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();

    }

    /**
     * Removes the diaries of every user.
     */
    void deleteAllDiaries() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Diary> summaries = realm.where(Diary.class)
                .findAll();
        realm.beginTransaction();
        summaries.deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();

    }

    /**
     * Upserts a tip keyed on tip index, category index and language code; the bodies are
     * overwritten on a repeat call.
     */
    void addTip(int tipCategory, int tipIndex, String language, String categoryBody, String tipBody){
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Tip> tips =
                realm.where(Tip.class).equalTo("tipIndex", tipIndex)
                        .equalTo("categoryIndex", tipCategory)
                        .equalTo("languageCode", language)
                        .findAll();
        realm.beginTransaction();
        Tip tip;
        if(tips.size() > 0) { tip = tips.first(); }
        else { tip = realm.createObject(Tip.class); }
        tip.setCategoryIndex(tipCategory);
        tip.setTipIndex(tipIndex);
        tip.setLanguageCode(language);
        tip.setCategoryBody(categoryBody);
        tip.setTipBody(tipBody);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Detached copy of the matching tip, or null when that tip was never stored for this language.
     */
    Tip getTip(int tipCategory, int tipIndex, String language){
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Tip> tips =
                realm.where(Tip.class).equalTo("tipIndex", tipIndex)
                        .equalTo("categoryIndex", tipCategory)
                        .equalTo("languageCode", language)
                        .findAll();
        Tip tip;
        if(tips.size() > 0) {
            tip = realm.copyFromRealm(tips.first());
            realm.close();
            return tip;
        }

        realm.close();
        return null;
    }

    /**
     * Always inserts a new record, even when one with the same timestamp exists, and returns a
     * detached copy taken after commit.
     */
    ReadingAverageRecord saveAverageReadingRecord(byte[] rawSensorData, long timeStamp, boolean wasPublished, String sensorId){
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        ReadingAverageRecord readingAverageRecord = realm.createObject(ReadingAverageRecord.class);
        readingAverageRecord.setTimestamp(timeStamp);
        readingAverageRecord.setSignalData(rawSensorData);
        readingAverageRecord.setWasPublished(wasPublished);
        readingAverageRecord.setSensorId(sensorId);

        realm.commitTransaction();
        ReadingAverageRecord readingAverageRecordCopy = realm.copyFromRealm(readingAverageRecord);
        realm.close();
        return readingAverageRecordCopy;

    }

    /**
     * Deletes every record with this exact timestamp, published or not.
     */
    void deleteAverageReadingRecord(long timeStamp){
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        RealmResults<ReadingAverageRecord> readingAverageRecord = realm.where(ReadingAverageRecord.class)
                .equalTo("timestamp", timeStamp)
                .findAll();
        if ((readingAverageRecord != null) && (readingAverageRecord.size() != 0)) {
            readingAverageRecord.deleteAllFromRealm();
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Returns null, not an empty list, when no record is unpublished, so callers must check for
     * null.
     */
    List<ReadingAverageRecord> getUnsentAverageRecords(){
        Realm realm = Realm.getDefaultInstance();
        RealmResults<ReadingAverageRecord> readingAverageRecords = realm.where(ReadingAverageRecord.class)
                .equalTo("wasPublished", false).findAll();

        List<ReadingAverageRecord> readingAverageRecordList = null;

        if(readingAverageRecords != null && readingAverageRecords.size() > 0){
            readingAverageRecordList = realm.copyFromRealm(readingAverageRecords);
        }

        realm.close();
        return readingAverageRecordList;
    }

    /**
     * Deletes every averaged reading record, including those already marked published.
     */
    void clearUnsentAverageRecords() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<ReadingAverageRecord> readingAverageRecords = realm.where(ReadingAverageRecord.class)
                .findAll();
        realm.beginTransaction();
        readingAverageRecords.deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Must run inside an open transaction because it creates managed DayObjects; day number equals
     * the array index, so selectedDays[0] becomes day 0.
     */
    private RealmList<DayObject> createDays(Realm realm, boolean[] selectedDays) {
        RealmList<DayObject> days = new RealmList<>();
        for (int i = 0; i < selectedDays.length; i++) {
            DayObject dayObject = realm.createObject(DayObject.class);
            dayObject.setDayNumber(i);
            dayObject.setSelected(selectedDays[i]);
            days.add(dayObject);
        }
        return days;
    }

    /**
     * True as soon as any day is selected; an array of all false gives false.
     */
    private boolean isRepeatedAlarm(boolean[] days) {
        boolean isRepeatedAlarm = false;
        for (boolean day : days) {
            if (day) {
                isRepeatedAlarm = true;
                break;
            }
        }
        return isRepeatedAlarm;
    }


}
