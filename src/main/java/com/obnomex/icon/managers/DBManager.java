/*
 * Owns the app's single SQLite database and exposes bulk load and delete operations through one
 * DaoSession. The covered data is summaries, diary records and alarms. initialize must run before
 * getInstance, which otherwise throws NullPointerException. ExportDataBase copies the open
 * database's file into a folder on external storage using a channel transfer.
 */
package com.obnomex.icon.managers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.obnomex.icon.datamodel.orm.Alarm;
import com.obnomex.icon.datamodel.orm.DaoMaster;
import com.obnomex.icon.datamodel.orm.DaoSession;
import com.obnomex.icon.datamodel.orm.DiaryRecord;
import com.obnomex.icon.datamodel.orm.DiaryRecordDao;
import com.obnomex.icon.datamodel.orm.Summary;
import com.obnomex.icon.datamodel.orm.SummaryDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

public class DBManager {
    private SQLiteDatabase sqliteDB;
    private DaoSession daoSession;
    private DaoMaster daoMaster;
    private Context mContext;
    /*
    ========================================================================================
    Instance Variables
    ========================================================================================
    */
    private static final Object mInstanceSyncObject = new Object();
    private static DBManager instance = null;

    /**
     * Throws instead of creating lazily, because it has no Context to open the database with.
     */
    public static DBManager getInstance() throws NullPointerException {
        if (instance == null) {
            throw new NullPointerException("RestManager must be initialized first");
        }
        return instance;
    }

    /**
     * Initialize {@code DBManager} single instance.
     *
     * @param ctx {@code Context} used to open the database.
     */

    public static void initialize(@NonNull Context ctx) {
        // A repeated initialize keeps the first instance and ignores the new Context.
        synchronized (mInstanceSyncObject) {
            if (instance == null) {
                instance = new DBManager(ctx);
            }
        }
    }

    private DBManager(Context context) {
        // The database file name is fixed. Opening for writing creates or upgrades the schema on
        // first access.
        DaoMaster.DevOpenHelper devHelper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), "SleepSense-DB", null);
        this.sqliteDB = devHelper.getWritableDatabase();
        this.daoMaster = new DaoMaster(this.sqliteDB);
        this.daoSession = this.daoMaster.newSession();
        this.mContext = context.getApplicationContext();
    }

    public List<Summary> loadAllSummaries() {
        // Summaries are returned newest first by Timestamp; diaries and alarms below get no
        // ordering.
        return this.daoSession.getSummaryDao().queryBuilder().orderDesc(SummaryDao.Properties.Timestamp).list();
    }

    public List<DiaryRecord> loadAllDiaries() {
        return this.daoSession.getDiaryRecordDao().loadAll();
    }

    public void deleteAllDiaryRecord() {
        DiaryRecordDao diaryRecordDao = daoSession.getDiaryRecordDao();

        diaryRecordDao.deleteAll();
    }

    public void deleteAllSummaries() {
        SummaryDao summaryDao = daoSession.getSummaryDao();
        summaryDao.deleteAll();
    }

    public List<Alarm> loadAllAlarms() {
        return this.daoSession.getAlarmDao().loadAll();
    }

    public void deleteAllAlarams() {
        this.daoSession.getAlarmDao().deleteAll();
    }

    public void ExportDataBase(String dbFileName) {
        File db = new File(this.sqliteDB.getPath());
        // The result of mkdirs is ignored. If the folder cannot be created, the output stream
        // throws FileNotFoundException, which is caught below.
        File dbBckpFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/CyneRel-ICON/DB/");
        dbBckpFolder.mkdirs();
        // An export with the same file name replaces the earlier copy, since FileOutputStream
        // truncates.
        File exportedDB = new File(dbBckpFolder, dbFileName);


        FileChannel inStream = null;
        FileChannel outStream = null;
        try {
            // A missing database file makes this throw FileNotFoundException, which is caught,
            // before the output file is opened.
            inStream = new FileInputStream(db).getChannel();
            outStream = new FileOutputStream(exportedDB).getChannel();

            if (db.exists()) {
                // The whole input, from position 0 to its size, is copied into the output starting
                // at position 0.
                outStream.transferFrom(inStream, 0, inStream.size());
                // The channels are closed again in finally; closing an already closed FileChannel
                // has no effect.
                inStream.close();
                outStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both channels are closed even after a failure; a null channel left by an early
            // exception is skipped.
            closeChannel(inStream);
            closeChannel(outStream);
        }

    }

    /**
     * Close errors are printed and not rethrown, so one failed close does not stop the other.
     */
    private static void closeChannel(FileChannel channel) {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
