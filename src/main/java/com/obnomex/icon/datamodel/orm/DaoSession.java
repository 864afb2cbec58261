/*
 * Holds one instance of each of the six DAOs for a single session. The constructor clones each
 * config from DaoMaster's map, gives the clone an identity scope of the requested type, builds the
 * DAO over that clone with this session, and registers it under its entity class. DAOs built this
 * way pass the session on to the entities they attach, and clear empties all six identity scopes.
 */
package com.obnomex.icon.datamodel.orm;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig diaryRecordDaoConfig;
    private final DaoConfig readingAverageRecordDaoConfig;
    private final DaoConfig summaryDaoConfig;
    private final DaoConfig alarmDaoConfig;
    private final DaoConfig tipDaoConfig;
    private final DaoConfig tipTranslationDaoConfig;

    private final DiaryRecordDao diaryRecordDao;
    private final ReadingAverageRecordDao readingAverageRecordDao;
    private final SummaryDao summaryDao;
    private final AlarmDao alarmDao;
    private final TipDao tipDao;
    private final TipTranslationDao tipTranslationDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope separate from the master's shared config and
        // from every other session.
        diaryRecordDaoConfig = daoConfigMap.get(DiaryRecordDao.class).clone();
        diaryRecordDaoConfig.initIdentityScope(type);

        readingAverageRecordDaoConfig = daoConfigMap.get(ReadingAverageRecordDao.class).clone();
        readingAverageRecordDaoConfig.initIdentityScope(type);

        summaryDaoConfig = daoConfigMap.get(SummaryDao.class).clone();
        summaryDaoConfig.initIdentityScope(type);

        alarmDaoConfig = daoConfigMap.get(AlarmDao.class).clone();
        alarmDaoConfig.initIdentityScope(type);

        tipDaoConfig = daoConfigMap.get(TipDao.class).clone();
        tipDaoConfig.initIdentityScope(type);

        tipTranslationDaoConfig = daoConfigMap.get(TipTranslationDao.class).clone();
        tipTranslationDaoConfig.initIdentityScope(type);

        // Passing this lets each DAO hand the session to the entities it attaches, as
        // AlarmDao.attachEntity does.
        diaryRecordDao = new DiaryRecordDao(diaryRecordDaoConfig, this);
        readingAverageRecordDao = new ReadingAverageRecordDao(readingAverageRecordDaoConfig, this);
        summaryDao = new SummaryDao(summaryDaoConfig, this);
        alarmDao = new AlarmDao(alarmDaoConfig, this);
        tipDao = new TipDao(tipDaoConfig, this);
        tipTranslationDao = new TipTranslationDao(tipTranslationDaoConfig, this);

        // Links each entity class to its DAO so the base class's generic session operations can
        // find the right DAO from an entity or a class.
        registerDao(DiaryRecord.class, diaryRecordDao);
        registerDao(ReadingAverageRecord.class, readingAverageRecordDao);
        registerDao(Summary.class, summaryDao);
        registerDao(Alarm.class, alarmDao);
        registerDao(Tip.class, tipDao);
        registerDao(TipTranslation.class, tipTranslationDao);
    }
    
    /**
     * Drops cached entities from every scope, so later loads build fresh objects from the database
     * instead of returning ones loaded earlier.
     */
    public void clear() {
        diaryRecordDaoConfig.getIdentityScope().clear();
        readingAverageRecordDaoConfig.getIdentityScope().clear();
        summaryDaoConfig.getIdentityScope().clear();
        alarmDaoConfig.getIdentityScope().clear();
        tipDaoConfig.getIdentityScope().clear();
        tipTranslationDaoConfig.getIdentityScope().clear();
    }

    public DiaryRecordDao getDiaryRecordDao() {
        return diaryRecordDao;
    }

    public ReadingAverageRecordDao getReadingAverageRecordDao() {
        return readingAverageRecordDao;
    }

    public SummaryDao getSummaryDao() {
        return summaryDao;
    }

    public AlarmDao getAlarmDao() {
        return alarmDao;
    }

    public TipDao getTipDao() {
        return tipDao;
    }

    public TipTranslationDao getTipTranslationDao() {
        return tipTranslationDao;
    }
}
