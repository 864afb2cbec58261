/*
 * Maps Summary entities to and from the SUMMARY SQLite table for the greenDAO AbstractDao base
 * class, which runs inserts, loads and updates through the hooks overridden here. Each of the 84
 * columns has one ordinal that must agree in four places: the Properties list, the CREATE TABLE
 * column order, the 1-based bind position (ordinal plus one) in bindValues, and the cursor index
 * (offset plus ordinal) in both readEntity methods. TIMESTAMP, ordinal 47, is the primary key. The
 * deep-load methods add a LEFT JOIN to DIARY_RECORD through DIARY_RECORD_ID. They need the
 * DaoSession given to the two-argument constructor, which attachEntity also hands to each loaded
 * entity.
 */
package com.obnomex.icon.datamodel.orm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "SUMMARY".
*/
public class SummaryDao extends AbstractDao<Summary, Long> {

    /**
     * Set only by the two-argument constructor and null with the one-argument one. attachEntity
     * passes it to entities. getSelectDeep and loadCurrentDeep dereference it to reach the
     * DiaryRecordDao, so deep loading needs a session.
     */
    private DaoSession daoSession;

    /**
     * The SQL strings in this class spell "SUMMARY" out literally instead of using this constant,
     * so renaming the table means changing those strings as well as this value.
     */
    public static final String TABLENAME = "SUMMARY";

    /**
     * Properties of entity Summary.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes (ordinal, Java type, entity field name, primary-key flag, column
         * name). The ordinal is the column's position in CREATE TABLE and in every cursor row. For
         * example, ActualSleepTime has ordinal 0, is bound at position 1 in bindValues and is read
         * at offset + 0. Adding, removing or reordering a property means shifting createTable,
         * bindValues and both readEntity methods in step, because all of them use bare numeric
         * indexes.
         */
        public final static Property ActualSleepTime = new Property(0, Double.class, "actualSleepTime", false, "ACTUAL_SLEEP_TIME");
        public final static Property BarsAwake = new Property(1, Double.class, "barsAwake", false, "BARS_AWAKE");
        public final static Property BarsBedExits = new Property(2, Double.class, "barsBedExits", false, "BARS_BED_EXITS");
        public final static Property BarsDeepSleep = new Property(3, Double.class, "barsDeepSleep", false, "BARS_DEEP_SLEEP");
        public final static Property BarsREM = new Property(4, Double.class, "barsREM", false, "BARS_REM");
        public final static Property BarsScoreLatency = new Property(5, Double.class, "barsScoreLatency", false, "BARS_SCORE_LATENCY");
        public final static Property BarsSleepLatency = new Property(6, Double.class, "barsSleepLatency", false, "BARS_SLEEP_LATENCY");
        public final static Property BarsSleepScore = new Property(7, Double.class, "barsSleepScore", false, "BARS_SLEEP_SCORE");
        public final static Property BedExits = new Property(8, Integer.class, "bedExits", false, "BED_EXITS");
        /**
         * The only String property, so the only TEXT column. It is written with bindString and
         * read back with getString.
         */
        public final static Property DiaryPostSleep = new Property(9, String.class, "diaryPostSleep", false, "DIARY_POST_SLEEP");
        public final static Property Efficiency = new Property(10, Double.class, "efficiency", false, "EFFICIENCY");
        public final static Property Hr = new Property(11, Integer.class, "hr", false, "HR");
        /**
         * Properties typed byte[] are BLOB columns. They are bound with bindBlob and read back
         * with getBlob as raw bytes, and this DAO does not interpret or convert their contents.
         */
        public final static Property HypnogramData = new Property(12, byte[].class, "hypnogramData", false, "HYPNOGRAM_DATA");
        public final static Property HypnogramDataExtra = new Property(13, byte[].class, "hypnogramDataExtra", false, "HYPNOGRAM_DATA_EXTRA");
        public final static Property HrData = new Property(14, byte[].class, "hrData", false, "HR_DATA");
        public final static Property RrData = new Property(15, byte[].class, "rrData", false, "RR_DATA");
        public final static Property MovementData = new Property(16, byte[].class, "movementData", false, "MOVEMENT_DATA");
        public final static Property HypnogramLength = new Property(17, Double.class, "hypnogramLength", false, "HYPNOGRAM_LENGTH");
        public final static Property HypnogramSleepDepthData = new Property(18, byte[].class, "hypnogramSleepDepthData", false, "HYPNOGRAM_SLEEP_DEPTH_DATA");
        public final static Property HypnogramSleepStageData = new Property(19, byte[].class, "hypnogramSleepStageData", false, "HYPNOGRAM_SLEEP_STAGE_DATA");
        public final static Property MinutesAwake = new Property(20, Integer.class, "minutesAwake", false, "MINUTES_AWAKE");
        public final static Property MinutesAwakeAfterSleep = new Property(21, Integer.class, "minutesAwakeAfterSleep", false, "MINUTES_AWAKE_AFTER_SLEEP");
        public final static Property MinutesDeepSleep = new Property(22, Integer.class, "minutesDeepSleep", false, "MINUTES_DEEP_SLEEP");
        public final static Property MinutesLightSleep = new Property(23, Integer.class, "minutesLightSleep", false, "MINUTES_LIGHT_SLEEP");
        public final static Property MinutesOutOfBed = new Property(24, Integer.class, "minutesOutOfBed", false, "MINUTES_OUT_OF_BED");
        public final static Property MinutesREM = new Property(25, Integer.class, "minutesREM", false, "MINUTES_REM");
        public final static Property MovementDensity = new Property(26, Integer.class, "movementDensity", false, "MOVEMENT_DENSITY");
        public final static Property PercentageDeepSleep = new Property(27, Double.class, "percentageDeepSleep", false, "PERCENTAGE_DEEP_SLEEP");
        public final static Property PercentageLightSleep = new Property(28, Double.class, "percentageLightSleep", false, "PERCENTAGE_LIGHT_SLEEP");
        public final static Property PercentageOutOfBed = new Property(29, Double.class, "percentageOutOfBed", false, "PERCENTAGE_OUT_OF_BED");
        public final static Property PercentageREM = new Property(30, Double.class, "percentageREM", false, "PERCENTAGE_REM");
        public final static Property PercentageWake = new Property(31, Double.class, "percentageWake", false, "PERCENTAGE_WAKE");
        public final static Property Rr = new Property(32, Integer.class, "rr", false, "RR");
        public final static Property ScoreBedExits = new Property(33, Integer.class, "scoreBedExits", false, "SCORE_BED_EXITS");
        public final static Property ScoreBonus = new Property(34, Integer.class, "scoreBonus", false, "SCORE_BONUS");
        public final static Property ScoreDeepSleep = new Property(35, Integer.class, "scoreDeepSleep", false, "SCORE_DEEP_SLEEP");
        public final static Property ScoreNumberOfAwakenings = new Property(36, Integer.class, "scoreNumberOfAwakenings", false, "SCORE_NUMBER_OF_AWAKENINGS");
        public final static Property ScoreREM = new Property(37, Integer.class, "scoreREM", false, "SCORE_REM");
        public final static Property ScoreSleepEfficiency = new Property(38, Integer.class, "scoreSleepEfficiency", false, "SCORE_SLEEP_EFFICIENCY");
        public final static Property ScoreTimeToFallAsleep = new Property(39, Integer.class, "scoreTimeToFallAsleep", false, "SCORE_TIME_TO_FALL_ASLEEP");
        public final static Property ScoreTotalSleepTime = new Property(40, Integer.class, "scoreTotalSleepTime", false, "SCORE_TOTAL_SLEEP_TIME");
        public final static Property Sleep = new Property(41, Integer.class, "sleep", false, "SLEEP");
        public final static Property SleepBriefAverageScore = new Property(42, Integer.class, "sleepBriefAverageScore", false, "SLEEP_BRIEF_AVERAGE_SCORE");
        public final static Property SleepBriefLowerBound = new Property(43, Integer.class, "sleepBriefLowerBound", false, "SLEEP_BRIEF_LOWER_BOUND");
        public final static Property SleepBriefUpperBound = new Property(44, Integer.class, "sleepBriefUpperBound", false, "SLEEP_BRIEF_UPPER_BOUND");
        public final static Property TargetSleepScore = new Property(45, Integer.class, "targetSleepScore", false, "TARGET_SLEEP_SCORE");
        public final static Property TimesAwakened = new Property(46, Integer.class, "timesAwakened", false, "TIMES_AWAKENED");
        /**
         * The only property whose primary-key flag is true, so getPkColumns and readKey resolve to
         * this column. Its ordinal 47 gives bind position 48 and cursor index offset + 47.
         */
        public final static Property Timestamp = new Property(47, Long.class, "timestamp", true, "TIMESTAMP");
        public final static Property TimestampFrom = new Property(48, Long.class, "timestampFrom", false, "TIMESTAMP_FROM");
        public final static Property TimestampTo = new Property(49, Long.class, "timestampTo", false, "TIMESTAMP_TO");
        public final static Property TimeToFallAsleep = new Property(50, Integer.class, "timeToFallAsleep", false, "TIME_TO_FALL_ASLEEP");
        public final static Property TipCategory = new Property(51, Integer.class, "tipCategory", false, "TIP_CATEGORY");
        public final static Property TipIndex = new Property(52, Integer.class, "tipIndex", false, "TIP_INDEX");
        public final static Property TotalInBed = new Property(53, Integer.class, "totalInBed", false, "TOTAL_IN_BED");
        public final static Property UnusualBedExits = new Property(54, Integer.class, "unusualBedExits", false, "UNUSUAL_BED_EXITS");
        public final static Property UnusualBedExitsChange = new Property(55, Integer.class, "unusualBedExitsChange", false, "UNUSUAL_BED_EXITS_CHANGE");
        public final static Property UnusualDeep = new Property(56, Integer.class, "unusualDeep", false, "UNUSUAL_DEEP");
        public final static Property UnusualDeepChange = new Property(57, Integer.class, "unusualDeepChange", false, "UNUSUAL_DEEP_CHANGE");
        public final static Property UnusualHR = new Property(58, Integer.class, "unusualHR", false, "UNUSUAL_HR");
        /**
         * The column name here is UNUSUAL_HRCHANGE, with no underscore before CHANGE, and
         * UNUSUAL_REMCHANGE and UNUSUAL_RRCHANGE follow the same form. Hand-written WHERE clauses
         * passed to queryDeep must use these exact spellings, which
         * Properties.UnusualHRChange.columnName supplies.
         */
        public final static Property UnusualHRChange = new Property(59, Integer.class, "unusualHRChange", false, "UNUSUAL_HRCHANGE");
        public final static Property UnusualMovement = new Property(60, Integer.class, "unusualMovement", false, "UNUSUAL_MOVEMENT");
        public final static Property UnusualMovementChange = new Property(61, Integer.class, "unusualMovementChange", false, "UNUSUAL_MOVEMENT_CHANGE");
        public final static Property UnusualREM = new Property(62, Integer.class, "unusualREM", false, "UNUSUAL_REM");
        public final static Property UnusualREMChange = new Property(63, Integer.class, "unusualREMChange", false, "UNUSUAL_REMCHANGE");
        public final static Property UnusualRR = new Property(64, Integer.class, "unusualRR", false, "UNUSUAL_RR");
        public final static Property UnusualRRChange = new Property(65, Integer.class, "unusualRRChange", false, "UNUSUAL_RRCHANGE");
        public final static Property UnusualSleepEfficiency = new Property(66, Integer.class, "unusualSleepEfficiency", false, "UNUSUAL_SLEEP_EFFICIENCY");
        public final static Property UnusualSleepEfficiencyChange = new Property(67, Integer.class, "unusualSleepEfficiencyChange", false, "UNUSUAL_SLEEP_EFFICIENCY_CHANGE");
        public final static Property UnusualSleepLatency = new Property(68, Integer.class, "unusualSleepLatency", false, "UNUSUAL_SLEEP_LATENCY");
        public final static Property UnusualSleepLatencyChange = new Property(69, Integer.class, "unusualSleepLatencyChange", false, "UNUSUAL_SLEEP_LATENCY_CHANGE");
        public final static Property UnusualSleepScore = new Property(70, Integer.class, "unusualSleepScore", false, "UNUSUAL_SLEEP_SCORE");
        public final static Property UnusualSleepScoreChange = new Property(71, Integer.class, "unusualSleepScoreChange", false, "UNUSUAL_SLEEP_SCORE_CHANGE");
        public final static Property UnusualTotalSleepTime = new Property(72, Integer.class, "unusualTotalSleepTime", false, "UNUSUAL_TOTAL_SLEEP_TIME");
        public final static Property UnusualTotalSleepTimeChange = new Property(73, Integer.class, "unusualTotalSleepTimeChange", false, "UNUSUAL_TOTAL_SLEEP_TIME_CHANGE");
        public final static Property UnusualWake = new Property(74, Integer.class, "unusualWake", false, "UNUSUAL_WAKE");
        public final static Property UnusualWakeChange = new Property(75, Integer.class, "unusualWakeChange", false, "UNUSUAL_WAKE_CHANGE");
        public final static Property WentToBed = new Property(76, Integer.class, "wentToBed", false, "WENT_TO_BED");
        public final static Property AvgHistoryHR = new Property(77, Double.class, "avgHistoryHR", false, "AVG_HISTORY_HR");
        public final static Property AvgHistoryLatency = new Property(78, Double.class, "avgHistoryLatency", false, "AVG_HISTORY_LATENCY");
        public final static Property AvgHistoryRR = new Property(79, Double.class, "avgHistoryRR", false, "AVG_HISTORY_RR");
        public final static Property AvgHistoryTimeInBed = new Property(80, Double.class, "avgHistoryTimeInBed", false, "AVG_HISTORY_TIME_IN_BED");
        public final static Property AvgHistoryTimesAwake = new Property(81, Double.class, "avgHistoryTimesAwake", false, "AVG_HISTORY_TIMES_AWAKE");
        public final static Property SuggestSleepStudy = new Property(82, Double.class, "suggestSleepStudy", false, "SUGGEST_SLEEP_STUDY");
        /**
         * Last ordinal, 83, so the table has 84 columns. getSelectDeep joins this column against
         * DIARY_RECORD's TIMESTAMP. The column count, 84, is also the cursor index where
         * loadCurrentDeep starts reading the joined DiaryRecord.
         */
        public final static Property DiaryRecordId = new Property(83, Long.class, "diaryRecordId", false, "DIARY_RECORD_ID");
    };

    /**
     * Deep SELECT prefix. getSelectDeep builds it on first use and reuses it afterwards; it stays
     * null until then.
     */
    private String selectDeep;

    /**
     * Leaves daoSession null. Plain inserts, loads and updates work, but the deep-load methods
     * have no way to reach the DiaryRecordDao.
     */
    public SummaryDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session to the base class and also keeps its own reference, which attachEntity
     * and the deep-load methods read.
     */
    public SummaryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this against an existing SUMMARY table does nothing. With
        // false, execSQL throws an SQLException when the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Double fields map to REAL, Integer and Long to INTEGER, String to TEXT and byte[] to
        // BLOB. No column is NOT NULL, which matches the boxed, nullable entity fields. TIMESTAMP
        // is declared INTEGER PRIMARY KEY, so SQLite treats it as the rowid alias that
        // updateKeyAfterInsert depends on.
        db.execSQL("CREATE TABLE " + constraint + "\"SUMMARY\" (" + //
                "\"ACTUAL_SLEEP_TIME\" REAL," + // 0: actualSleepTime
                "\"BARS_AWAKE\" REAL," + // 1: barsAwake
                "\"BARS_BED_EXITS\" REAL," + // 2: barsBedExits
                "\"BARS_DEEP_SLEEP\" REAL," + // 3: barsDeepSleep
                "\"BARS_REM\" REAL," + // 4: barsREM
                "\"BARS_SCORE_LATENCY\" REAL," + // 5: barsScoreLatency
                "\"BARS_SLEEP_LATENCY\" REAL," + // 6: barsSleepLatency
                "\"BARS_SLEEP_SCORE\" REAL," + // 7: barsSleepScore
                "\"BED_EXITS\" INTEGER," + // 8: bedExits
                "\"DIARY_POST_SLEEP\" TEXT," + // 9: diaryPostSleep
                "\"EFFICIENCY\" REAL," + // 10: efficiency
                "\"HR\" INTEGER," + // 11: hr
                "\"HYPNOGRAM_DATA\" BLOB," + // 12: hypnogramData
                "\"HYPNOGRAM_DATA_EXTRA\" BLOB," + // 13: hypnogramDataExtra
                "\"HR_DATA\" BLOB," + // 14: hrData
                "\"RR_DATA\" BLOB," + // 15: rrData
                "\"MOVEMENT_DATA\" BLOB," + // 16: movementData
                "\"HYPNOGRAM_LENGTH\" REAL," + // 17: hypnogramLength
                "\"HYPNOGRAM_SLEEP_DEPTH_DATA\" BLOB," + // 18: hypnogramSleepDepthData
                "\"HYPNOGRAM_SLEEP_STAGE_DATA\" BLOB," + // 19: hypnogramSleepStageData
                "\"MINUTES_AWAKE\" INTEGER," + // 20: minutesAwake
                "\"MINUTES_AWAKE_AFTER_SLEEP\" INTEGER," + // 21: minutesAwakeAfterSleep
                "\"MINUTES_DEEP_SLEEP\" INTEGER," + // 22: minutesDeepSleep
                "\"MINUTES_LIGHT_SLEEP\" INTEGER," + // 23: minutesLightSleep
                "\"MINUTES_OUT_OF_BED\" INTEGER," + // 24: minutesOutOfBed
                "\"MINUTES_REM\" INTEGER," + // 25: minutesREM
                "\"MOVEMENT_DENSITY\" INTEGER," + // 26: movementDensity
                "\"PERCENTAGE_DEEP_SLEEP\" REAL," + // 27: percentageDeepSleep
                "\"PERCENTAGE_LIGHT_SLEEP\" REAL," + // 28: percentageLightSleep
                "\"PERCENTAGE_OUT_OF_BED\" REAL," + // 29: percentageOutOfBed
                "\"PERCENTAGE_REM\" REAL," + // 30: percentageREM
                "\"PERCENTAGE_WAKE\" REAL," + // 31: percentageWake
                "\"RR\" INTEGER," + // 32: rr
                "\"SCORE_BED_EXITS\" INTEGER," + // 33: scoreBedExits
                "\"SCORE_BONUS\" INTEGER," + // 34: scoreBonus
                "\"SCORE_DEEP_SLEEP\" INTEGER," + // 35: scoreDeepSleep
                "\"SCORE_NUMBER_OF_AWAKENINGS\" INTEGER," + // 36: scoreNumberOfAwakenings
                "\"SCORE_REM\" INTEGER," + // 37: scoreREM
                "\"SCORE_SLEEP_EFFICIENCY\" INTEGER," + // 38: scoreSleepEfficiency
                "\"SCORE_TIME_TO_FALL_ASLEEP\" INTEGER," + // 39: scoreTimeToFallAsleep
                "\"SCORE_TOTAL_SLEEP_TIME\" INTEGER," + // 40: scoreTotalSleepTime
                "\"SLEEP\" INTEGER," + // 41: sleep
                "\"SLEEP_BRIEF_AVERAGE_SCORE\" INTEGER," + // 42: sleepBriefAverageScore
                "\"SLEEP_BRIEF_LOWER_BOUND\" INTEGER," + // 43: sleepBriefLowerBound
                "\"SLEEP_BRIEF_UPPER_BOUND\" INTEGER," + // 44: sleepBriefUpperBound
                "\"TARGET_SLEEP_SCORE\" INTEGER," + // 45: targetSleepScore
                "\"TIMES_AWAKENED\" INTEGER," + // 46: timesAwakened
                "\"TIMESTAMP\" INTEGER PRIMARY KEY UNIQUE ," + // 47: timestamp
                "\"TIMESTAMP_FROM\" INTEGER," + // 48: timestampFrom
                "\"TIMESTAMP_TO\" INTEGER," + // 49: timestampTo
                "\"TIME_TO_FALL_ASLEEP\" INTEGER," + // 50: timeToFallAsleep
                "\"TIP_CATEGORY\" INTEGER," + // 51: tipCategory
                "\"TIP_INDEX\" INTEGER," + // 52: tipIndex
                "\"TOTAL_IN_BED\" INTEGER," + // 53: totalInBed
                "\"UNUSUAL_BED_EXITS\" INTEGER," + // 54: unusualBedExits
                "\"UNUSUAL_BED_EXITS_CHANGE\" INTEGER," + // 55: unusualBedExitsChange
                "\"UNUSUAL_DEEP\" INTEGER," + // 56: unusualDeep
                "\"UNUSUAL_DEEP_CHANGE\" INTEGER," + // 57: unusualDeepChange
                "\"UNUSUAL_HR\" INTEGER," + // 58: unusualHR
                "\"UNUSUAL_HRCHANGE\" INTEGER," + // 59: unusualHRChange
                "\"UNUSUAL_MOVEMENT\" INTEGER," + // 60: unusualMovement
                "\"UNUSUAL_MOVEMENT_CHANGE\" INTEGER," + // 61: unusualMovementChange
                "\"UNUSUAL_REM\" INTEGER," + // 62: unusualREM
                "\"UNUSUAL_REMCHANGE\" INTEGER," + // 63: unusualREMChange
                "\"UNUSUAL_RR\" INTEGER," + // 64: unusualRR
                "\"UNUSUAL_RRCHANGE\" INTEGER," + // 65: unusualRRChange
                "\"UNUSUAL_SLEEP_EFFICIENCY\" INTEGER," + // 66: unusualSleepEfficiency
                "\"UNUSUAL_SLEEP_EFFICIENCY_CHANGE\" INTEGER," + // 67: unusualSleepEfficiencyChange
                "\"UNUSUAL_SLEEP_LATENCY\" INTEGER," + // 68: unusualSleepLatency
                "\"UNUSUAL_SLEEP_LATENCY_CHANGE\" INTEGER," + // 69: unusualSleepLatencyChange
                "\"UNUSUAL_SLEEP_SCORE\" INTEGER," + // 70: unusualSleepScore
                "\"UNUSUAL_SLEEP_SCORE_CHANGE\" INTEGER," + // 71: unusualSleepScoreChange
                "\"UNUSUAL_TOTAL_SLEEP_TIME\" INTEGER," + // 72: unusualTotalSleepTime
                "\"UNUSUAL_TOTAL_SLEEP_TIME_CHANGE\" INTEGER," + // 73: unusualTotalSleepTimeChange
                "\"UNUSUAL_WAKE\" INTEGER," + // 74: unusualWake
                "\"UNUSUAL_WAKE_CHANGE\" INTEGER," + // 75: unusualWakeChange
                "\"WENT_TO_BED\" INTEGER," + // 76: wentToBed
                "\"AVG_HISTORY_HR\" REAL," + // 77: avgHistoryHR
                "\"AVG_HISTORY_LATENCY\" REAL," + // 78: avgHistoryLatency
                "\"AVG_HISTORY_RR\" REAL," + // 79: avgHistoryRR
                "\"AVG_HISTORY_TIME_IN_BED\" REAL," + // 80: avgHistoryTimeInBed
                "\"AVG_HISTORY_TIMES_AWAKE\" REAL," + // 81: avgHistoryTimesAwake
                "\"SUGGEST_SLEEP_STUDY\" REAL," + // 82: suggestSleepStudy
                "\"DIARY_RECORD_ID\" INTEGER);"); // 83: diaryRecordId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a missing table is a no-op instead of an
        // SQLException from execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUMMARY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Summary entity) {
        // Resets every parameter to NULL. Each field below is bound only when non-null, so without
        // this reset a reused statement would keep the previous entity's value in any column whose
        // field is null now.
        stmt.clearBindings();
 
        Double actualSleepTime = entity.getActualSleepTime();
        if (actualSleepTime != null) {
            // The pattern repeated for every field: bind position = ordinal + 1, because SQLite
            // parameters are 1-based. A null field is skipped, so the column is written as NULL.
            // For example, ordinal 0 binds at position 1.
            stmt.bindDouble(1, actualSleepTime);
        }
 
        Double barsAwake = entity.getBarsAwake();
        if (barsAwake != null) {
            stmt.bindDouble(2, barsAwake);
        }
 
        Double barsBedExits = entity.getBarsBedExits();
        if (barsBedExits != null) {
            stmt.bindDouble(3, barsBedExits);
        }
 
        Double barsDeepSleep = entity.getBarsDeepSleep();
        if (barsDeepSleep != null) {
            stmt.bindDouble(4, barsDeepSleep);
        }
 
        Double barsREM = entity.getBarsREM();
        if (barsREM != null) {
            stmt.bindDouble(5, barsREM);
        }
 
        Double barsScoreLatency = entity.getBarsScoreLatency();
        if (barsScoreLatency != null) {
            stmt.bindDouble(6, barsScoreLatency);
        }
 
        Double barsSleepLatency = entity.getBarsSleepLatency();
        if (barsSleepLatency != null) {
            stmt.bindDouble(7, barsSleepLatency);
        }
 
        Double barsSleepScore = entity.getBarsSleepScore();
        if (barsSleepScore != null) {
            stmt.bindDouble(8, barsSleepScore);
        }
 
        Integer bedExits = entity.getBedExits();
        if (bedExits != null) {
            // Integer fields are unboxed and widened to long, because SQLiteStatement has a single
            // integer binding, bindLong. INTEGER columns hold them unchanged.
            stmt.bindLong(9, bedExits);
        }
 
        String diaryPostSleep = entity.getDiaryPostSleep();
        if (diaryPostSleep != null) {
            // The diary text is bound as a string at position 10 (ordinal 9). A null string is
            // left as NULL rather than stored as an empty string.
            stmt.bindString(10, diaryPostSleep);
        }
 
        Double efficiency = entity.getEfficiency();
        if (efficiency != null) {
            stmt.bindDouble(11, efficiency);
        }
 
        Integer hr = entity.getHr();
        if (hr != null) {
            stmt.bindLong(12, hr);
        }
 
        byte[] hypnogramData = entity.getHypnogramData();
        if (hypnogramData != null) {
            // The byte array is handed to the statement as a blob, with no encoding step in
            // between.
            stmt.bindBlob(13, hypnogramData);
        }
 
        byte[] hypnogramDataExtra = entity.getHypnogramDataExtra();
        if (hypnogramDataExtra != null) {
            stmt.bindBlob(14, hypnogramDataExtra);
        }
 
        byte[] hrData = entity.getHrData();
        if (hrData != null) {
            stmt.bindBlob(15, hrData);
        }
 
        byte[] rrData = entity.getRrData();
        if (rrData != null) {
            stmt.bindBlob(16, rrData);
        }
 
        byte[] movementData = entity.getMovementData();
        if (movementData != null) {
            stmt.bindBlob(17, movementData);
        }
 
        Double hypnogramLength = entity.getHypnogramLength();
        if (hypnogramLength != null) {
            stmt.bindDouble(18, hypnogramLength);
        }
 
        byte[] hypnogramSleepDepthData = entity.getHypnogramSleepDepthData();
        if (hypnogramSleepDepthData != null) {
            stmt.bindBlob(19, hypnogramSleepDepthData);
        }
 
        byte[] hypnogramSleepStageData = entity.getHypnogramSleepStageData();
        if (hypnogramSleepStageData != null) {
            stmt.bindBlob(20, hypnogramSleepStageData);
        }
 
        Integer minutesAwake = entity.getMinutesAwake();
        if (minutesAwake != null) {
            stmt.bindLong(21, minutesAwake);
        }
 
        Integer minutesAwakeAfterSleep = entity.getMinutesAwakeAfterSleep();
        if (minutesAwakeAfterSleep != null) {
            stmt.bindLong(22, minutesAwakeAfterSleep);
        }
 
        Integer minutesDeepSleep = entity.getMinutesDeepSleep();
        if (minutesDeepSleep != null) {
            stmt.bindLong(23, minutesDeepSleep);
        }
 
        Integer minutesLightSleep = entity.getMinutesLightSleep();
        if (minutesLightSleep != null) {
            stmt.bindLong(24, minutesLightSleep);
        }
 
        Integer minutesOutOfBed = entity.getMinutesOutOfBed();
        if (minutesOutOfBed != null) {
            stmt.bindLong(25, minutesOutOfBed);
        }
 
        Integer minutesREM = entity.getMinutesREM();
        if (minutesREM != null) {
            stmt.bindLong(26, minutesREM);
        }
 
        Integer movementDensity = entity.getMovementDensity();
        if (movementDensity != null) {
            stmt.bindLong(27, movementDensity);
        }
 
        Double percentageDeepSleep = entity.getPercentageDeepSleep();
        if (percentageDeepSleep != null) {
            stmt.bindDouble(28, percentageDeepSleep);
        }
 
        Double percentageLightSleep = entity.getPercentageLightSleep();
        if (percentageLightSleep != null) {
            stmt.bindDouble(29, percentageLightSleep);
        }
 
        Double percentageOutOfBed = entity.getPercentageOutOfBed();
        if (percentageOutOfBed != null) {
            stmt.bindDouble(30, percentageOutOfBed);
        }
 
        Double percentageREM = entity.getPercentageREM();
        if (percentageREM != null) {
            stmt.bindDouble(31, percentageREM);
        }
 
        Double percentageWake = entity.getPercentageWake();
        if (percentageWake != null) {
            stmt.bindDouble(32, percentageWake);
        }
 
        Integer rr = entity.getRr();
        if (rr != null) {
            stmt.bindLong(33, rr);
        }
 
        Integer scoreBedExits = entity.getScoreBedExits();
        if (scoreBedExits != null) {
            stmt.bindLong(34, scoreBedExits);
        }
 
        Integer scoreBonus = entity.getScoreBonus();
        if (scoreBonus != null) {
            stmt.bindLong(35, scoreBonus);
        }
 
        Integer scoreDeepSleep = entity.getScoreDeepSleep();
        if (scoreDeepSleep != null) {
            stmt.bindLong(36, scoreDeepSleep);
        }
 
        Integer scoreNumberOfAwakenings = entity.getScoreNumberOfAwakenings();
        if (scoreNumberOfAwakenings != null) {
            stmt.bindLong(37, scoreNumberOfAwakenings);
        }
 
        Integer scoreREM = entity.getScoreREM();
        if (scoreREM != null) {
            stmt.bindLong(38, scoreREM);
        }
 
        Integer scoreSleepEfficiency = entity.getScoreSleepEfficiency();
        if (scoreSleepEfficiency != null) {
            stmt.bindLong(39, scoreSleepEfficiency);
        }
 
        Integer scoreTimeToFallAsleep = entity.getScoreTimeToFallAsleep();
        if (scoreTimeToFallAsleep != null) {
            stmt.bindLong(40, scoreTimeToFallAsleep);
        }
 
        Integer scoreTotalSleepTime = entity.getScoreTotalSleepTime();
        if (scoreTotalSleepTime != null) {
            stmt.bindLong(41, scoreTotalSleepTime);
        }
 
        Integer sleep = entity.getSleep();
        if (sleep != null) {
            stmt.bindLong(42, sleep);
        }
 
        Integer sleepBriefAverageScore = entity.getSleepBriefAverageScore();
        if (sleepBriefAverageScore != null) {
            stmt.bindLong(43, sleepBriefAverageScore);
        }
 
        Integer sleepBriefLowerBound = entity.getSleepBriefLowerBound();
        if (sleepBriefLowerBound != null) {
            stmt.bindLong(44, sleepBriefLowerBound);
        }
 
        Integer sleepBriefUpperBound = entity.getSleepBriefUpperBound();
        if (sleepBriefUpperBound != null) {
            stmt.bindLong(45, sleepBriefUpperBound);
        }
 
        Integer targetSleepScore = entity.getTargetSleepScore();
        if (targetSleepScore != null) {
            stmt.bindLong(46, targetSleepScore);
        }
 
        Integer timesAwakened = entity.getTimesAwakened();
        if (timesAwakened != null) {
            stmt.bindLong(47, timesAwakened);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            // Primary key at position 48. If the entity has no timestamp, TIMESTAMP stays NULL for
            // the INSERT, SQLite assigns a rowid in its place, and updateKeyAfterInsert copies
            // that value back into the entity.
            stmt.bindLong(48, timestamp);
        }
 
        Long timestampFrom = entity.getTimestampFrom();
        if (timestampFrom != null) {
            stmt.bindLong(49, timestampFrom);
        }
 
        Long timestampTo = entity.getTimestampTo();
        if (timestampTo != null) {
            stmt.bindLong(50, timestampTo);
        }
 
        Integer timeToFallAsleep = entity.getTimeToFallAsleep();
        if (timeToFallAsleep != null) {
            stmt.bindLong(51, timeToFallAsleep);
        }
 
        Integer tipCategory = entity.getTipCategory();
        if (tipCategory != null) {
            stmt.bindLong(52, tipCategory);
        }
 
        Integer tipIndex = entity.getTipIndex();
        if (tipIndex != null) {
            stmt.bindLong(53, tipIndex);
        }
 
        Integer totalInBed = entity.getTotalInBed();
        if (totalInBed != null) {
            stmt.bindLong(54, totalInBed);
        }
 
        Integer unusualBedExits = entity.getUnusualBedExits();
        if (unusualBedExits != null) {
            stmt.bindLong(55, unusualBedExits);
        }
 
        Integer unusualBedExitsChange = entity.getUnusualBedExitsChange();
        if (unusualBedExitsChange != null) {
            stmt.bindLong(56, unusualBedExitsChange);
        }
 
        Integer unusualDeep = entity.getUnusualDeep();
        if (unusualDeep != null) {
            stmt.bindLong(57, unusualDeep);
        }
 
        Integer unusualDeepChange = entity.getUnusualDeepChange();
        if (unusualDeepChange != null) {
            stmt.bindLong(58, unusualDeepChange);
        }
 
        Integer unusualHR = entity.getUnusualHR();
        if (unusualHR != null) {
            stmt.bindLong(59, unusualHR);
        }
 
        Integer unusualHRChange = entity.getUnusualHRChange();
        if (unusualHRChange != null) {
            stmt.bindLong(60, unusualHRChange);
        }
 
        Integer unusualMovement = entity.getUnusualMovement();
        if (unusualMovement != null) {
            stmt.bindLong(61, unusualMovement);
        }
 
        Integer unusualMovementChange = entity.getUnusualMovementChange();
        if (unusualMovementChange != null) {
            stmt.bindLong(62, unusualMovementChange);
        }
 
        Integer unusualREM = entity.getUnusualREM();
        if (unusualREM != null) {
            stmt.bindLong(63, unusualREM);
        }
 
        Integer unusualREMChange = entity.getUnusualREMChange();
        if (unusualREMChange != null) {
            stmt.bindLong(64, unusualREMChange);
        }
 
        Integer unusualRR = entity.getUnusualRR();
        if (unusualRR != null) {
            stmt.bindLong(65, unusualRR);
        }
 
        Integer unusualRRChange = entity.getUnusualRRChange();
        if (unusualRRChange != null) {
            stmt.bindLong(66, unusualRRChange);
        }
 
        Integer unusualSleepEfficiency = entity.getUnusualSleepEfficiency();
        if (unusualSleepEfficiency != null) {
            stmt.bindLong(67, unusualSleepEfficiency);
        }
 
        Integer unusualSleepEfficiencyChange = entity.getUnusualSleepEfficiencyChange();
        if (unusualSleepEfficiencyChange != null) {
            stmt.bindLong(68, unusualSleepEfficiencyChange);
        }
 
        Integer unusualSleepLatency = entity.getUnusualSleepLatency();
        if (unusualSleepLatency != null) {
            stmt.bindLong(69, unusualSleepLatency);
        }
 
        Integer unusualSleepLatencyChange = entity.getUnusualSleepLatencyChange();
        if (unusualSleepLatencyChange != null) {
            stmt.bindLong(70, unusualSleepLatencyChange);
        }
 
        Integer unusualSleepScore = entity.getUnusualSleepScore();
        if (unusualSleepScore != null) {
            stmt.bindLong(71, unusualSleepScore);
        }
 
        Integer unusualSleepScoreChange = entity.getUnusualSleepScoreChange();
        if (unusualSleepScoreChange != null) {
            stmt.bindLong(72, unusualSleepScoreChange);
        }
 
        Integer unusualTotalSleepTime = entity.getUnusualTotalSleepTime();
        if (unusualTotalSleepTime != null) {
            stmt.bindLong(73, unusualTotalSleepTime);
        }
 
        Integer unusualTotalSleepTimeChange = entity.getUnusualTotalSleepTimeChange();
        if (unusualTotalSleepTimeChange != null) {
            stmt.bindLong(74, unusualTotalSleepTimeChange);
        }
 
        Integer unusualWake = entity.getUnusualWake();
        if (unusualWake != null) {
            stmt.bindLong(75, unusualWake);
        }
 
        Integer unusualWakeChange = entity.getUnusualWakeChange();
        if (unusualWakeChange != null) {
            stmt.bindLong(76, unusualWakeChange);
        }
 
        Integer wentToBed = entity.getWentToBed();
        if (wentToBed != null) {
            stmt.bindLong(77, wentToBed);
        }
 
        Double avgHistoryHR = entity.getAvgHistoryHR();
        if (avgHistoryHR != null) {
            stmt.bindDouble(78, avgHistoryHR);
        }
 
        Double avgHistoryLatency = entity.getAvgHistoryLatency();
        if (avgHistoryLatency != null) {
            stmt.bindDouble(79, avgHistoryLatency);
        }
 
        Double avgHistoryRR = entity.getAvgHistoryRR();
        if (avgHistoryRR != null) {
            stmt.bindDouble(80, avgHistoryRR);
        }
 
        Double avgHistoryTimeInBed = entity.getAvgHistoryTimeInBed();
        if (avgHistoryTimeInBed != null) {
            stmt.bindDouble(81, avgHistoryTimeInBed);
        }
 
        Double avgHistoryTimesAwake = entity.getAvgHistoryTimesAwake();
        if (avgHistoryTimesAwake != null) {
            stmt.bindDouble(82, avgHistoryTimesAwake);
        }
 
        Double suggestSleepStudy = entity.getSuggestSleepStudy();
        if (suggestSleepStudy != null) {
            stmt.bindDouble(83, suggestSleepStudy);
        }
 
        Long diaryRecordId = entity.getDiaryRecordId();
        if (diaryRecordId != null) {
            // Position 84, the last one, matching the 84 columns created in createTable.
            stmt.bindLong(84, diaryRecordId);
        }
    }

    @Override
    protected void attachEntity(Summary entity) {
        super.attachEntity(entity);
        // Gives the freshly attached entity this DAO's session. The session is null when the DAO
        // was built with the one-argument constructor.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of the first Summary column in the row: 0 for plain loads,
        // and also 0 in the deep join, where Summary's columns come first. The key therefore sits
        // at offset + 47, and a NULL there yields a null key.
        return cursor.isNull(offset + 47) ? null : cursor.getLong(offset + 47);
    }    

    /** @inheritdoc */
    @Override
    public Summary readEntity(Cursor cursor, int offset) {
        // Builds a new entity by passing all 84 columns positionally, in ordinal order, to
        // Summary's constructor. Each column gives null when the cell is NULL, and otherwise goes
        // through the getter matching its type (getDouble, getInt, getLong, getString, getBlob).
        // Two same-typed arguments swapped here would still compile but land values in the wrong
        // fields, so this order must track the constructor's parameter order.
        Summary entity = new Summary( //
            cursor.isNull(offset + 0) ? null : cursor.getDouble(offset + 0), // actualSleepTime
            cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1), // barsAwake
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // barsBedExits
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // barsDeepSleep
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // barsREM
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // barsScoreLatency
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // barsSleepLatency
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // barsSleepScore
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // bedExits
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // diaryPostSleep
            cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10), // efficiency
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // hr
            cursor.isNull(offset + 12) ? null : cursor.getBlob(offset + 12), // hypnogramData
            cursor.isNull(offset + 13) ? null : cursor.getBlob(offset + 13), // hypnogramDataExtra
            cursor.isNull(offset + 14) ? null : cursor.getBlob(offset + 14), // hrData
            cursor.isNull(offset + 15) ? null : cursor.getBlob(offset + 15), // rrData
            cursor.isNull(offset + 16) ? null : cursor.getBlob(offset + 16), // movementData
            cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17), // hypnogramLength
            cursor.isNull(offset + 18) ? null : cursor.getBlob(offset + 18), // hypnogramSleepDepthData
            cursor.isNull(offset + 19) ? null : cursor.getBlob(offset + 19), // hypnogramSleepStageData
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // minutesAwake
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // minutesAwakeAfterSleep
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // minutesDeepSleep
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // minutesLightSleep
            cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // minutesOutOfBed
            cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25), // minutesREM
            cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26), // movementDensity
            cursor.isNull(offset + 27) ? null : cursor.getDouble(offset + 27), // percentageDeepSleep
            cursor.isNull(offset + 28) ? null : cursor.getDouble(offset + 28), // percentageLightSleep
            cursor.isNull(offset + 29) ? null : cursor.getDouble(offset + 29), // percentageOutOfBed
            cursor.isNull(offset + 30) ? null : cursor.getDouble(offset + 30), // percentageREM
            cursor.isNull(offset + 31) ? null : cursor.getDouble(offset + 31), // percentageWake
            cursor.isNull(offset + 32) ? null : cursor.getInt(offset + 32), // rr
            cursor.isNull(offset + 33) ? null : cursor.getInt(offset + 33), // scoreBedExits
            cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34), // scoreBonus
            cursor.isNull(offset + 35) ? null : cursor.getInt(offset + 35), // scoreDeepSleep
            cursor.isNull(offset + 36) ? null : cursor.getInt(offset + 36), // scoreNumberOfAwakenings
            cursor.isNull(offset + 37) ? null : cursor.getInt(offset + 37), // scoreREM
            cursor.isNull(offset + 38) ? null : cursor.getInt(offset + 38), // scoreSleepEfficiency
            cursor.isNull(offset + 39) ? null : cursor.getInt(offset + 39), // scoreTimeToFallAsleep
            cursor.isNull(offset + 40) ? null : cursor.getInt(offset + 40), // scoreTotalSleepTime
            cursor.isNull(offset + 41) ? null : cursor.getInt(offset + 41), // sleep
            cursor.isNull(offset + 42) ? null : cursor.getInt(offset + 42), // sleepBriefAverageScore
            cursor.isNull(offset + 43) ? null : cursor.getInt(offset + 43), // sleepBriefLowerBound
            cursor.isNull(offset + 44) ? null : cursor.getInt(offset + 44), // sleepBriefUpperBound
            cursor.isNull(offset + 45) ? null : cursor.getInt(offset + 45), // targetSleepScore
            cursor.isNull(offset + 46) ? null : cursor.getInt(offset + 46), // timesAwakened
            cursor.isNull(offset + 47) ? null : cursor.getLong(offset + 47), // timestamp
            cursor.isNull(offset + 48) ? null : cursor.getLong(offset + 48), // timestampFrom
            cursor.isNull(offset + 49) ? null : cursor.getLong(offset + 49), // timestampTo
            cursor.isNull(offset + 50) ? null : cursor.getInt(offset + 50), // timeToFallAsleep
            cursor.isNull(offset + 51) ? null : cursor.getInt(offset + 51), // tipCategory
            cursor.isNull(offset + 52) ? null : cursor.getInt(offset + 52), // tipIndex
            cursor.isNull(offset + 53) ? null : cursor.getInt(offset + 53), // totalInBed
            cursor.isNull(offset + 54) ? null : cursor.getInt(offset + 54), // unusualBedExits
            cursor.isNull(offset + 55) ? null : cursor.getInt(offset + 55), // unusualBedExitsChange
            cursor.isNull(offset + 56) ? null : cursor.getInt(offset + 56), // unusualDeep
            cursor.isNull(offset + 57) ? null : cursor.getInt(offset + 57), // unusualDeepChange
            cursor.isNull(offset + 58) ? null : cursor.getInt(offset + 58), // unusualHR
            cursor.isNull(offset + 59) ? null : cursor.getInt(offset + 59), // unusualHRChange
            cursor.isNull(offset + 60) ? null : cursor.getInt(offset + 60), // unusualMovement
            cursor.isNull(offset + 61) ? null : cursor.getInt(offset + 61), // unusualMovementChange
            cursor.isNull(offset + 62) ? null : cursor.getInt(offset + 62), // unusualREM
            cursor.isNull(offset + 63) ? null : cursor.getInt(offset + 63), // unusualREMChange
            cursor.isNull(offset + 64) ? null : cursor.getInt(offset + 64), // unusualRR
            cursor.isNull(offset + 65) ? null : cursor.getInt(offset + 65), // unusualRRChange
            cursor.isNull(offset + 66) ? null : cursor.getInt(offset + 66), // unusualSleepEfficiency
            cursor.isNull(offset + 67) ? null : cursor.getInt(offset + 67), // unusualSleepEfficiencyChange
            cursor.isNull(offset + 68) ? null : cursor.getInt(offset + 68), // unusualSleepLatency
            cursor.isNull(offset + 69) ? null : cursor.getInt(offset + 69), // unusualSleepLatencyChange
            cursor.isNull(offset + 70) ? null : cursor.getInt(offset + 70), // unusualSleepScore
            cursor.isNull(offset + 71) ? null : cursor.getInt(offset + 71), // unusualSleepScoreChange
            cursor.isNull(offset + 72) ? null : cursor.getInt(offset + 72), // unusualTotalSleepTime
            cursor.isNull(offset + 73) ? null : cursor.getInt(offset + 73), // unusualTotalSleepTimeChange
            cursor.isNull(offset + 74) ? null : cursor.getInt(offset + 74), // unusualWake
            cursor.isNull(offset + 75) ? null : cursor.getInt(offset + 75), // unusualWakeChange
            cursor.isNull(offset + 76) ? null : cursor.getInt(offset + 76), // wentToBed
            cursor.isNull(offset + 77) ? null : cursor.getDouble(offset + 77), // avgHistoryHR
            cursor.isNull(offset + 78) ? null : cursor.getDouble(offset + 78), // avgHistoryLatency
            cursor.isNull(offset + 79) ? null : cursor.getDouble(offset + 79), // avgHistoryRR
            cursor.isNull(offset + 80) ? null : cursor.getDouble(offset + 80), // avgHistoryTimeInBed
            cursor.isNull(offset + 81) ? null : cursor.getDouble(offset + 81), // avgHistoryTimesAwake
            cursor.isNull(offset + 82) ? null : cursor.getDouble(offset + 82), // suggestSleepStudy
            cursor.isNull(offset + 83) ? null : cursor.getLong(offset + 83) // diaryRecordId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Summary entity, int offset) {
        // Refreshes an existing instance in place using the same index scheme as the constructor
        // form. Every setter is called, including with null for NULL cells, so no stale value from
        // the entity's earlier state survives a reload.
        entity.setActualSleepTime(cursor.isNull(offset + 0) ? null : cursor.getDouble(offset + 0));
        entity.setBarsAwake(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setBarsBedExits(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setBarsDeepSleep(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setBarsREM(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setBarsScoreLatency(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setBarsSleepLatency(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setBarsSleepScore(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        // INTEGER columns mapped to Integer fields are read with getInt, and REAL columns with
        // getDouble. The NULL check comes first because the primitive getters cannot report NULL.
        entity.setBedExits(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setDiaryPostSleep(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setEfficiency(cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10));
        entity.setHr(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        // getBlob hands back the stored bytes as a byte array. A NULL blob becomes a null field
        // rather than an empty array.
        entity.setHypnogramData(cursor.isNull(offset + 12) ? null : cursor.getBlob(offset + 12));
        entity.setHypnogramDataExtra(cursor.isNull(offset + 13) ? null : cursor.getBlob(offset + 13));
        entity.setHrData(cursor.isNull(offset + 14) ? null : cursor.getBlob(offset + 14));
        entity.setRrData(cursor.isNull(offset + 15) ? null : cursor.getBlob(offset + 15));
        entity.setMovementData(cursor.isNull(offset + 16) ? null : cursor.getBlob(offset + 16));
        entity.setHypnogramLength(cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17));
        entity.setHypnogramSleepDepthData(cursor.isNull(offset + 18) ? null : cursor.getBlob(offset + 18));
        entity.setHypnogramSleepStageData(cursor.isNull(offset + 19) ? null : cursor.getBlob(offset + 19));
        entity.setMinutesAwake(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setMinutesAwakeAfterSleep(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setMinutesDeepSleep(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setMinutesLightSleep(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setMinutesOutOfBed(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setMinutesREM(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
        entity.setMovementDensity(cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26));
        entity.setPercentageDeepSleep(cursor.isNull(offset + 27) ? null : cursor.getDouble(offset + 27));
        entity.setPercentageLightSleep(cursor.isNull(offset + 28) ? null : cursor.getDouble(offset + 28));
        entity.setPercentageOutOfBed(cursor.isNull(offset + 29) ? null : cursor.getDouble(offset + 29));
        entity.setPercentageREM(cursor.isNull(offset + 30) ? null : cursor.getDouble(offset + 30));
        entity.setPercentageWake(cursor.isNull(offset + 31) ? null : cursor.getDouble(offset + 31));
        entity.setRr(cursor.isNull(offset + 32) ? null : cursor.getInt(offset + 32));
        entity.setScoreBedExits(cursor.isNull(offset + 33) ? null : cursor.getInt(offset + 33));
        entity.setScoreBonus(cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34));
        entity.setScoreDeepSleep(cursor.isNull(offset + 35) ? null : cursor.getInt(offset + 35));
        entity.setScoreNumberOfAwakenings(cursor.isNull(offset + 36) ? null : cursor.getInt(offset + 36));
        entity.setScoreREM(cursor.isNull(offset + 37) ? null : cursor.getInt(offset + 37));
        entity.setScoreSleepEfficiency(cursor.isNull(offset + 38) ? null : cursor.getInt(offset + 38));
        entity.setScoreTimeToFallAsleep(cursor.isNull(offset + 39) ? null : cursor.getInt(offset + 39));
        entity.setScoreTotalSleepTime(cursor.isNull(offset + 40) ? null : cursor.getInt(offset + 40));
        entity.setSleep(cursor.isNull(offset + 41) ? null : cursor.getInt(offset + 41));
        entity.setSleepBriefAverageScore(cursor.isNull(offset + 42) ? null : cursor.getInt(offset + 42));
        entity.setSleepBriefLowerBound(cursor.isNull(offset + 43) ? null : cursor.getInt(offset + 43));
        entity.setSleepBriefUpperBound(cursor.isNull(offset + 44) ? null : cursor.getInt(offset + 44));
        entity.setTargetSleepScore(cursor.isNull(offset + 45) ? null : cursor.getInt(offset + 45));
        entity.setTimesAwakened(cursor.isNull(offset + 46) ? null : cursor.getInt(offset + 46));
        // The primary key is overwritten from the row too, so after this call the entity's key
        // matches the row it was read from.
        entity.setTimestamp(cursor.isNull(offset + 47) ? null : cursor.getLong(offset + 47));
        entity.setTimestampFrom(cursor.isNull(offset + 48) ? null : cursor.getLong(offset + 48));
        entity.setTimestampTo(cursor.isNull(offset + 49) ? null : cursor.getLong(offset + 49));
        entity.setTimeToFallAsleep(cursor.isNull(offset + 50) ? null : cursor.getInt(offset + 50));
        entity.setTipCategory(cursor.isNull(offset + 51) ? null : cursor.getInt(offset + 51));
        entity.setTipIndex(cursor.isNull(offset + 52) ? null : cursor.getInt(offset + 52));
        entity.setTotalInBed(cursor.isNull(offset + 53) ? null : cursor.getInt(offset + 53));
        entity.setUnusualBedExits(cursor.isNull(offset + 54) ? null : cursor.getInt(offset + 54));
        entity.setUnusualBedExitsChange(cursor.isNull(offset + 55) ? null : cursor.getInt(offset + 55));
        entity.setUnusualDeep(cursor.isNull(offset + 56) ? null : cursor.getInt(offset + 56));
        entity.setUnusualDeepChange(cursor.isNull(offset + 57) ? null : cursor.getInt(offset + 57));
        entity.setUnusualHR(cursor.isNull(offset + 58) ? null : cursor.getInt(offset + 58));
        entity.setUnusualHRChange(cursor.isNull(offset + 59) ? null : cursor.getInt(offset + 59));
        entity.setUnusualMovement(cursor.isNull(offset + 60) ? null : cursor.getInt(offset + 60));
        entity.setUnusualMovementChange(cursor.isNull(offset + 61) ? null : cursor.getInt(offset + 61));
        entity.setUnusualREM(cursor.isNull(offset + 62) ? null : cursor.getInt(offset + 62));
        entity.setUnusualREMChange(cursor.isNull(offset + 63) ? null : cursor.getInt(offset + 63));
        entity.setUnusualRR(cursor.isNull(offset + 64) ? null : cursor.getInt(offset + 64));
        entity.setUnusualRRChange(cursor.isNull(offset + 65) ? null : cursor.getInt(offset + 65));
        entity.setUnusualSleepEfficiency(cursor.isNull(offset + 66) ? null : cursor.getInt(offset + 66));
        entity.setUnusualSleepEfficiencyChange(cursor.isNull(offset + 67) ? null : cursor.getInt(offset + 67));
        entity.setUnusualSleepLatency(cursor.isNull(offset + 68) ? null : cursor.getInt(offset + 68));
        entity.setUnusualSleepLatencyChange(cursor.isNull(offset + 69) ? null : cursor.getInt(offset + 69));
        entity.setUnusualSleepScore(cursor.isNull(offset + 70) ? null : cursor.getInt(offset + 70));
        entity.setUnusualSleepScoreChange(cursor.isNull(offset + 71) ? null : cursor.getInt(offset + 71));
        entity.setUnusualTotalSleepTime(cursor.isNull(offset + 72) ? null : cursor.getInt(offset + 72));
        entity.setUnusualTotalSleepTimeChange(cursor.isNull(offset + 73) ? null : cursor.getInt(offset + 73));
        entity.setUnusualWake(cursor.isNull(offset + 74) ? null : cursor.getInt(offset + 74));
        entity.setUnusualWakeChange(cursor.isNull(offset + 75) ? null : cursor.getInt(offset + 75));
        entity.setWentToBed(cursor.isNull(offset + 76) ? null : cursor.getInt(offset + 76));
        entity.setAvgHistoryHR(cursor.isNull(offset + 77) ? null : cursor.getDouble(offset + 77));
        entity.setAvgHistoryLatency(cursor.isNull(offset + 78) ? null : cursor.getDouble(offset + 78));
        entity.setAvgHistoryRR(cursor.isNull(offset + 79) ? null : cursor.getDouble(offset + 79));
        entity.setAvgHistoryTimeInBed(cursor.isNull(offset + 80) ? null : cursor.getDouble(offset + 80));
        entity.setAvgHistoryTimesAwake(cursor.isNull(offset + 81) ? null : cursor.getDouble(offset + 81));
        entity.setSuggestSleepStudy(cursor.isNull(offset + 82) ? null : cursor.getDouble(offset + 82));
        // Last field, at offset + 83, closing the 84-column range that loadCurrentDeep treats as
        // Summary's share of a joined row.
        entity.setDiaryRecordId(cursor.isNull(offset + 83) ? null : cursor.getLong(offset + 83));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Summary entity, long rowId) {
        // rowId is the value SQLite reports for the inserted row. Because TIMESTAMP is the rowid
        // alias, this equals the stored TIMESTAMP. An insert with timestamp 1500 gets rowId 1500.
        // An insert with a null timestamp gets a value chosen by SQLite, which is copied into the
        // entity here.
        entity.setTimestamp(rowId);
        // Returned to the base class as the new row's key, the same Long that getKey will give for
        // this entity from now on.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Summary entity) {
        // A null entity yields a null key instead of a NullPointerException. A non-null entity may
        // still give null if its timestamp was never set.
        if(entity != null) {
            return entity.getTimestamp();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Declares that Summary instances can be updated and refreshed in place, which the
        // two-argument readEntity supports by rewriting every field.
        return true;
    }
    
    /**
     * Builds on first call and then reuses the deep SELECT prefix: all SUMMARY columns as alias T,
     * then all DIARY_RECORD columns as alias T0, with no WHERE clause.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // T's columns are appended first, in getAllColumns order, so cursor indexes 0 to 83
            // hold Summary exactly as readEntity expects. The DiaryRecord columns start right
            // after them, at index 84.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // Dereferences daoSession. With the one-argument constructor this fails the first time
            // any deep method runs.
            SqlUtils.appendColumns(builder, "T0", daoSession.getDiaryRecordDao().getAllColumns());
            builder.append(" FROM SUMMARY T");
            // LEFT JOIN keeps every summary row, including those whose DIARY_RECORD_ID is NULL or
            // matches no diary record. For such rows, all T0 columns come back NULL.
            builder.append(" LEFT JOIN DIARY_RECORD T0 ON T.\"DIARY_RECORD_ID\"=T0.\"TIMESTAMP\"");
            // The trailing space lets loadDeep and queryDeep append "WHERE ..." directly without
            // adding their own separator.
            builder.append(' ');
            // Cached after the first build. The string depends only on the two column lists, which
            // the code here does not change, so later calls return the same text.
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Summary loadCurrentDeep(Cursor cursor, boolean lock) {
        // Reads the Summary from cursor columns 0 to 83, at offset 0. The lock flag is passed
        // through: loadDeep asks for locking, and loadAllDeepFromCursor does not because it
        // already holds the identity-scope lock.
        Summary entity = loadCurrent(cursor, 0, lock);
        // Summary's column count, 84, is the cursor index of the first DiaryRecord column,
        // matching the order built in getSelectDeep. For example, T0's first column sits at index
        // 84.
        int offset = getAllColumns().length;

        // Lets the DiaryRecordDao read its own entity from this same row, starting at index 84, so
        // both objects come from a single query.
        DiaryRecord diaryRecord = loadCurrentOther(daoSession.getDiaryRecordDao(), cursor, offset);
        // Whatever loadCurrentOther returns is stored as is, including for rows where the LEFT
        // JOIN found no diary record and every T0 column is NULL.
        entity.setDiaryRecord(diaryRecord);

        return entity;    
    }

    public Summary loadDeep(Long key) {
        // Fails unless the entity has exactly one primary-key column. The WHERE clause below binds
        // a single key value, so only a single-column key fits it.
        assertSinglePk();
        // A null key returns null before any SQL runs.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test with a ? placeholder on T's primary-key column, giving roughly:
        // SELECT ... FROM SUMMARY T LEFT JOIN ... WHERE T."TIMESTAMP"=?.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // rawQuery takes only string arguments, so the key is passed as text: key 1500 becomes
        // "1500". The INTEGER affinity of TIMESTAMP makes SQLite compare it as a number.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // An empty result means no summary has this timestamp, and null is returned. The
            // finally block still closes the cursor.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Locks the identity scope for this single entity, since no outer lock is held here.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closes the cursor on every path: the normal return, the null return and the thrown
            // exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Summary objects. */
    public List<Summary> loadAllDeepFromCursor(Cursor cursor) {
        // The row count presizes the list and reserves room in the identity scope for that many
        // entities before the loop starts.
        int count = cursor.getCount();
        List<Summary> list = new ArrayList<Summary>(count);
        
        // moveToFirst is false for an empty cursor. The method then returns an empty list without
        // touching the identity scope.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // Takes the identity-scope lock once for the whole batch, which is why each row is
                // loaded with lock set to false instead of locking per entity.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // A do-while, because moveToFirst has already placed the cursor on the first
                    // row. A plain while loop calling moveToNext first would skip that row.
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // The unlock sits in finally, so a failure while reading any row does not leave
                // the identity scope locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        // Leaves the cursor open and positioned past its last row. Closing it is the caller's job,
        // or loadDeepAllAndCloseCursor's.
        return list;
    }
    
    protected List<Summary> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            // Wraps loadAllDeepFromCursor so the cursor is closed whether reading succeeds or
            // throws.
            return loadAllDeepFromCursor(cursor);
        } finally {
            // Closing here is why callers of this method and of queryDeep must not use the cursor
            // afterwards.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Summary> queryDeep(String where, String... selectionArg) {
        // where is appended as raw SQL right after the deep SELECT prefix. It must therefore start
        // with a keyword such as WHERE or ORDER BY and name columns through the T and T0 aliases,
        // for example queryDeep("WHERE T.\"TIMESTAMP_FROM\" > ?", "1000"). Values belong in
        // selectionArg, which fills the ? placeholders in order as strings.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        // Returns one Summary per joined row, each with its DiaryRecord set, and the cursor is
        // already closed by loadDeepAllAndCloseCursor.
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
