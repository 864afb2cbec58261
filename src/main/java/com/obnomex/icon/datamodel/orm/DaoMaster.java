/*
 * Handles database-wide setup: creating or dropping the six entity tables, opening the database at
 * the current schema version, and building the DAO configs that sessions are made from.
 * DevOpenHelper upgrades older databases by adding missing SUMMARY columns in one case and by
 * wiping all tables in every other case. A DaoMaster is built over an open database, and
 * newSession hands its config map to each new DaoSession.
 */
package com.obnomex.icon.datamodel.orm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 45): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper, so raising this number makes an existing database run onUpgrade
     * the next time it is opened.
     */
    public static final int SCHEMA_VERSION = 45;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        DiaryRecordDao.createTable(db, ifNotExists);
        ReadingAverageRecordDao.createTable(db, ifNotExists);
        SummaryDao.createTable(db, ifNotExists);
        AlarmDao.createTable(db, ifNotExists);
        TipDao.createTable(db, ifNotExists);
        TipTranslationDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        DiaryRecordDao.dropTable(db, ifExists);
        ReadingAverageRecordDao.dropTable(db, ifExists);
        SummaryDao.dropTable(db, ifExists);
        AlarmDao.dropTable(db, ifExists);
        TipDao.dropTable(db, ifExists);
        TipTranslationDao.dropTable(db, ifExists);
    }
    
    /**
     * Creates every table on a fresh database and leaves upgrades to subclasses.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /**
     * On upgrade from version 40 or older to 45, adds the missing SUMMARY data columns;
     * any other upgrade drops and recreates all tables.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Only a jump from 40 or older straight to 45 keeps data. For example, 38 to 45 adds
            // columns, while 42 to 45, or any other pair, drops every table along with its rows.
            if (oldVersion <= 40 && newVersion == 45){
                // Reads at most one row, only to learn SUMMARY's column names. getColumnIndex
                // returns -1 for an absent column, so columns already present are skipped.
                Cursor res = db.rawQuery("SELECT * FROM SUMMARY LIMIT 1", null);
                if (res.getColumnIndex("HR_DATA") == -1){
                    db.execSQL("ALTER TABLE SUMMARY ADD " + "HR_DATA" + " BLOB");
                }
                if (res.getColumnIndex("RR_DATA") == -1){
                    db.execSQL("ALTER TABLE SUMMARY ADD " + "RR_DATA" + " BLOB");
                }
                if (res.getColumnIndex("MOVEMENT_DATA") == -1){
                    db.execSQL("ALTER TABLE SUMMARY ADD " + "MOVEMENT_DATA" + " BLOB");
                }
                res.close();
            } else {
                dropAllTables(db, true);
                onCreate(db);
            }
        }
    }

    /**
     * Registration fills the config map that each DaoSession looks up by DAO class and clones.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DiaryRecordDao.class);
        registerDaoClass(ReadingAverageRecordDao.class);
        registerDaoClass(SummaryDao.class);
        registerDaoClass(AlarmDao.class);
        registerDaoClass(TipDao.class);
        registerDaoClass(TipTranslationDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Default sessions use a session-wide identity scope, so loading the same key twice
        // through one session can return the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
