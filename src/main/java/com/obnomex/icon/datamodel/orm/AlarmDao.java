/*
 * Maps Alarm entities to the ALARM table through the greenDAO base class, which drives inserts,
 * loads and updates through these hooks. All twelve columns share one fixed order: the Properties
 * ordinals, the CREATE TABLE list, the bind indexes (ordinal plus one) and the cursor offsets
 * (offset plus ordinal). Adding or moving a column therefore means changing all four together.
 * Booleans are stored as INTEGER 1 or 0 and read back as nonzero-is-true, and a null field is left
 * unbound on write and comes back as null. Entities attached by a DAO built with a session receive
 * that session through attachEntity.
 */
package com.obnomex.icon.datamodel.orm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table ALARM.
 */
public class AlarmDao extends AbstractDao<Alarm, Long> {

    public static final String TABLENAME = "ALARM";

    /**
     * Properties of entity Alarm.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only key column. It is named _id and declared INTEGER PRIMARY KEY, so SQLite fills
         * it from the row id when it is inserted as NULL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property TimeStart = new Property(2, Long.class, "timeStart", false, "TIME_START");
        public final static Property TimeEnd = new Property(3, Long.class, "timeEnd", false, "TIME_END");
        public final static Property SnoozeType = new Property(4, Integer.class, "snoozeType", false, "SNOOZE_TYPE");
        public final static Property Ringtone = new Property(5, String.class, "ringtone", false, "RINGTONE");
        public final static Property RepeatingDays = new Property(6, String.class, "repeatingDays", false, "REPEATING_DAYS");
        public final static Property NextAlarmTime = new Property(7, Long.class, "nextAlarmTime", false, "NEXT_ALARM_TIME");
        public final static Property IsOn = new Property(8, Boolean.class, "isOn", false, "IS_ON");
        public final static Property RepeatAlarm = new Property(9, Boolean.class, "repeatAlarm", false, "REPEAT_ALARM");
        public final static Property BedTimeReminder = new Property(10, Long.class, "bedTimeReminder", false, "BED_TIME_REMINDER");
        public final static Property BedTimeIsOn = new Property(11, Boolean.class, "bedTimeIsOn", false, "BED_TIME_IS_ON");
    }

    /**
     * Stays null with the single-argument constructor, so entities attached by such a DAO remain
     * detached, and their delete, update and refresh throw.
     */
    private DaoSession daoSession;


    public AlarmDao(DaoConfig config) {
        super(config);
    }
    
    public AlarmDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists;
        // DaoMaster's onCreate passes false.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ALARM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"TIME_START\" INTEGER," + // 2: timeStart
                "\"TIME_END\" INTEGER," + // 3: timeEnd
                "\"SNOOZE_TYPE\" INTEGER," + // 4: snoozeType
                "\"RINGTONE\" TEXT," + // 5: ringtone
                "\"REPEATING_DAYS\" TEXT," + // 6: repeatingDays
                "\"NEXT_ALARM_TIME\" INTEGER," + // 7: nextAlarmTime
                "\"IS_ON\" INTEGER," + // 8: isOn
                "\"REPEAT_ALARM\" INTEGER," + // 9: repeatAlarm
                "\"BED_TIME_REMINDER\" INTEGER," + // 10: bedTimeReminder
                "\"BED_TIME_IS_ON\" INTEGER);"); // 11: bedTimeIsOn
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true no error is raised when the table is absent, which the
        // drop-and-recreate upgrade path relies on.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ALARM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Alarm entity) {
        // Clearing first means every field left null below is written as NULL rather than as a
        // value still bound from an earlier entity on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays NULL so SQLite assigns the key, which updateKeyAfterInsert then copies
        // back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long timeStart = entity.getTimeStart();
        if (timeStart != null) {
            stmt.bindLong(3, timeStart);
        }
 
        Long timeEnd = entity.getTimeEnd();
        if (timeEnd != null) {
            stmt.bindLong(4, timeEnd);
        }
 
        Integer snoozeType = entity.getSnoozeType();
        if (snoozeType != null) {
            // The Integer widens to long here, and readEntity narrows it back with getInt.
            stmt.bindLong(5, snoozeType);
        }
 
        String ringtone = entity.getRingtone();
        if (ringtone != null) {
            stmt.bindString(6, ringtone);
        }
 
        String repeatingDays = entity.getRepeatingDays();
        if (repeatingDays != null) {
            stmt.bindString(7, repeatingDays);
        }
 
        Long nextAlarmTime = entity.getNextAlarmTime();
        if (nextAlarmTime != null) {
            stmt.bindLong(8, nextAlarmTime);
        }
 
        Boolean isOn = entity.getIsOn();
        if (isOn != null) {
            // Booleans are written as 1 or 0, and readEntity treats any nonzero value as true.
            stmt.bindLong(9, isOn ? 1L: 0L);
        }
 
        Boolean repeatAlarm = entity.getRepeatAlarm();
        if (repeatAlarm != null) {
            stmt.bindLong(10, repeatAlarm ? 1L: 0L);
        }
 
        Long bedTimeReminder = entity.getBedTimeReminder();
        if (bedTimeReminder != null) {
            stmt.bindLong(11, bedTimeReminder);
        }
 
        Boolean bedTimeIsOn = entity.getBedTimeIsOn();
        if (bedTimeIsOn != null) {
            stmt.bindLong(12, bedTimeIsOn ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Alarm entity) {
        // The base attach runs first; the session is then handed to the entity so it can reach its
        // DAO.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the row's first column, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Alarm readEntity(Cursor cursor, int offset) {
        // Arguments follow the order of Alarm's full constructor, and a column that is null in the
        // cursor becomes a null field rather than 0 or false.
        Alarm entity = new Alarm( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // timeStart
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // timeEnd
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // snoozeType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // ringtone
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // repeatingDays
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // nextAlarmTime
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // isOn
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // repeatAlarm
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // bedTimeReminder
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0 // bedTimeIsOn
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Alarm entity, int offset) {
        // Overwrites every field of an existing instance, id included, with the row at offset, so
        // an object already held can be reloaded in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTimeStart(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setTimeEnd(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSnoozeType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setRingtone(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRepeatingDays(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNextAlarmTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setIsOn(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setRepeatAlarm(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setBedTimeReminder(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setBedTimeIsOn(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Alarm entity, long rowId) {
        // rowId is the SQLite row id, which equals _id for an INTEGER PRIMARY KEY table. Writing
        // it back lets the same object be updated or deleted later.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Alarm entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run updates against this table.
        return true;
    }
    
}
