package com.obnomex.icon.datamodel.orm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table READING_AVERAGE_RECORD.
 */
public class ReadingAverageRecordDao extends AbstractDao<ReadingAverageRecord, Long> {

    public static final String TABLENAME = "READING_AVERAGE_RECORD";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SensorId = new Property(1, String.class, "sensorId", false, "SENSOR_ID");
        public final static Property SignalData = new Property(2, byte[].class, "signalData", false, "SIGNAL_DATA");
        public final static Property Timestamp = new Property(3, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property WasPublished = new Property(4, Boolean.class, "wasPublished", false, "WAS_PUBLISHED");
    }

    public ReadingAverageRecordDao(DaoConfig config) {
        super(config);
    }

    public ReadingAverageRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"READING_AVERAGE_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SENSOR_ID\" TEXT," + // 1: sensorId
                "\"SIGNAL_DATA\" BLOB," + // 2: signalData
                "\"TIMESTAMP\" INTEGER," + // 3: timestamp
                "\"WAS_PUBLISHED\" INTEGER);"); // 4: wasPublished
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"READING_AVERAGE_RECORD\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ReadingAverageRecord entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String sensorId = entity.getSensorId();
        if (sensorId != null) {
            stmt.bindString(2, sensorId);
        }

        byte[] signalData = entity.getSignalData();
        if (signalData != null) {
            stmt.bindBlob(3, signalData);
        }

        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(4, timestamp);
        }

        Boolean wasPublished = entity.getWasPublished();
        if (wasPublished != null) {
            stmt.bindLong(5, wasPublished ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ReadingAverageRecord readEntity(Cursor cursor, int offset) {
        ReadingAverageRecord entity = new ReadingAverageRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sensorId
            cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2), // signalData
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // timestamp
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0 // wasPublished
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ReadingAverageRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSensorId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSignalData(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
        entity.setTimestamp(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setWasPublished(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ReadingAverageRecord entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ReadingAverageRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
