package com.obnomex.icon.datamodel.orm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table DIARY_RECORD. The night's timestamp is the key that SUMMARY.DIARY_RECORD_ID joins.
 */
public class DiaryRecordDao extends AbstractDao<DiaryRecord, Long> {

    public static final String TABLENAME = "DIARY_RECORD";

    public static class Properties {
        public final static Property Timestamp = new Property(0, Long.class, "timestamp", true, "TIMESTAMP");
        public final static Property Alcoholic = new Property(1, Integer.class, "alcoholic", false, "ALCOHOLIC");
        public final static Property Coffee = new Property(2, Integer.class, "coffee", false, "COFFEE");
        public final static Property Fitness = new Property(3, Integer.class, "fitness", false, "FITNESS");
        public final static Property Meal = new Property(4, Integer.class, "meal", false, "MEAL");
        public final static Property Extra = new Property(5, String.class, "extra", false, "EXTRA");
    }

    public DiaryRecordDao(DaoConfig config) {
        super(config);
    }

    public DiaryRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DIARY_RECORD\" (" + //
                "\"TIMESTAMP\" INTEGER PRIMARY KEY ," + // 0: timestamp
                "\"ALCOHOLIC\" INTEGER," + // 1: alcoholic
                "\"COFFEE\" INTEGER," + // 2: coffee
                "\"FITNESS\" INTEGER," + // 3: fitness
                "\"MEAL\" INTEGER," + // 4: meal
                "\"EXTRA\" TEXT);"); // 5: extra
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DIARY_RECORD\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DiaryRecord entity) {
        stmt.clearBindings();

        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(1, timestamp);
        }

        Integer alcoholic = entity.getAlcoholic();
        if (alcoholic != null) {
            stmt.bindLong(2, alcoholic);
        }

        Integer coffee = entity.getCoffee();
        if (coffee != null) {
            stmt.bindLong(3, coffee);
        }

        Integer fitness = entity.getFitness();
        if (fitness != null) {
            stmt.bindLong(4, fitness);
        }

        Integer meal = entity.getMeal();
        if (meal != null) {
            stmt.bindLong(5, meal);
        }

        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(6, extra);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DiaryRecord readEntity(Cursor cursor, int offset) {
        DiaryRecord entity = new DiaryRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // timestamp
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // alcoholic
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // coffee
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // fitness
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // meal
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // extra
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DiaryRecord entity, int offset) {
        entity.setTimestamp(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAlcoholic(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setCoffee(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setFitness(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setMeal(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setExtra(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DiaryRecord entity, long rowId) {
        entity.setTimestamp(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DiaryRecord entity) {
        if(entity != null) {
            return entity.getTimestamp();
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
