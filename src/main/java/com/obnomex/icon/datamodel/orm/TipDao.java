package com.obnomex.icon.datamodel.orm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table TIP.
 */
public class TipDao extends AbstractDao<Tip, Long> {

    public static final String TABLENAME = "TIP";

    public static class Properties {
        public final static Property TipIndex = new Property(0, Long.class, "tipIndex", true, "TIP_INDEX");
        public final static Property CategoryIndex = new Property(1, Integer.class, "categoryIndex", false, "CATEGORY_INDEX");
    }

    public TipDao(DaoConfig config) {
        super(config);
    }

    public TipDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TIP\" (" + //
                "\"TIP_INDEX\" INTEGER PRIMARY KEY ," + // 0: tipIndex
                "\"CATEGORY_INDEX\" INTEGER);"); // 1: categoryIndex
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIP\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Tip entity) {
        stmt.clearBindings();

        Long tipIndex = entity.getTipIndex();
        if (tipIndex != null) {
            stmt.bindLong(1, tipIndex);
        }

        Integer categoryIndex = entity.getCategoryIndex();
        if (categoryIndex != null) {
            stmt.bindLong(2, categoryIndex);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Tip readEntity(Cursor cursor, int offset) {
        Tip entity = new Tip( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // tipIndex
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1) // categoryIndex
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Tip entity, int offset) {
        entity.setTipIndex(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCategoryIndex(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Tip entity, long rowId) {
        entity.setTipIndex(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Tip entity) {
        if(entity != null) {
            return entity.getTipIndex();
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
