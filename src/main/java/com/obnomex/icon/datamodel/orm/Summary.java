/*
 * Holds one stored summary record of sleep metrics as an ORM entity, with boxed numbers, byte
 * arrays and a text field, plus the helpers that tie it to a DaoSession. After __setDaoSession
 * attaches it, delete, update and refresh pass the entity to its SummaryDao, and getDiaryRecord
 * lazily loads the linked DiaryRecord through the same session. Until a session is attached, those
 * calls throw DaoException. getNotificationForSummary reads eight groups of fields through
 * parallel arrays and turns each nonzero "unusual" flag into a NotificationRecord with a localized
 * body. getSegmentsStarEndTimeInMillis hands the stored timestamp to TimeUtils to get a start and
 * end pair.
 */
package com.obnomex.icon.datamodel.orm;

import android.content.Context;
import android.util.Pair;

import com.obnomex.icon.R;
import com.obnomex.icon.datamodel.NotificationRecord;
import com.obnomex.icon.utils.TimeUtils;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;

/**
 * Every persisted value is a boxed type or a byte array, so any field can hold null. The full
 * constructor and the setters store values as given, with no range or null checks. Code that
 * unboxes a field, as getNotificationForSummary does, relies on the caller having filled it.
 */
public class Summary {

    /**
     * Set only by __setDaoSession. getDiaryRecord needs it to reach the DiaryRecordDao. It is
     * transient, so Java serialization skips it and a deserialized copy comes back detached.
     */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SummaryDao myDao;

    /**
     * Passed through getTimestamp to TimeUtils in getSegmentsStarEndTimeInMillis. It must be
     * non-null there, because the first argument is unboxed with longValue().
     */
    private Long timestamp;

    private Long timestampFrom;

    private Long timestampTo;

    /**
     * The Integer fields from here down are only stored and returned, apart from those
     * getNotificationForSummary reads. There, sleep, timeToFallAsleep, bedExits, timesAwakened,
     * minutesDeepSleep and minutesREM are unboxed into valuesTypes, so each must be non-null when
     * that method runs.
     */
    private Integer totalInBed;

    private Integer sleep;

    private Integer timesAwakened;

    private Integer minutesAwakeAfterSleep;

    /**
     * Read by getNotificationForSummary with intValue(), which truncates toward zero. A stored
     * 412.9 is reported as 412.
     */
    private Double actualSleepTime;

    private Integer minutesLightSleep;

    private Double percentageLightSleep;

    private Integer minutesDeepSleep;

    private Double percentageDeepSleep;

    private Integer minutesREM;

    private Double percentageREM;

    /**
     * Also truncated with intValue() in getNotificationForSummary. A stored 87.6 becomes 87 in the
     * NotificationRecord.
     */
    private Double efficiency;

    private Integer timeToFallAsleep;

    private Integer minutesAwake;

    private Double percentageWake;

    private Integer wentToBed;

    private Integer minutesOutOfBed;

    private Double percentageOutOfBed;

    private Integer movementDensity;

    private Integer bedExits;

    private Double barsSleepScore;

    private Double barsDeepSleep;

    private Double barsREM;

    private Double barsBedExits;

    private Double barsScoreLatency;

    private Double barsAwake;

    private Double barsSleepLatency;

    private Integer sleepBriefUpperBound;

    private Integer sleepBriefLowerBound;

    private Integer sleepBriefAverageScore;

    private Integer scoreSleepEfficiency;

    private Integer scoreDeepSleep;

    private Integer scoreREM;

    private Integer scoreTotalSleepTime;

    private Integer scoreNumberOfAwakenings;

    private Integer scoreTimeToFallAsleep;

    private Integer scoreBonus;

    private Integer scoreBedExits;

    private Integer hr;

    private Integer rr;

    /**
     * The byte-array fields are kept as the same array object, with no copy. A caller that changes
     * an array it passed in or got back also changes this entity's state. That change is only
     * persisted after update().
     */
    private byte[] hrData;

    private byte[] rrData;

    private byte[] movementData;

    private Integer targetSleepScore;

    private String diaryPostSleep;

    private Integer tipIndex;

    private Integer tipCategory;

    /**
     * The unusual* fields pair with the unusual*Change fields. getNotificationForSummary reads
     * only the eight pairs for sleep score, latency, bed exits, wake, deep, REM, efficiency and
     * total sleep time. The HR, RR and movement pairs are not read there. The sign of each
     * unusual* value picks reward versus attention, and zero means nothing is produced.
     */
    private Integer unusualSleepEfficiency;

    private Integer unusualSleepEfficiencyChange;

    private Integer unusualSleepScore;

    private Integer unusualSleepScoreChange;

    private Integer unusualSleepLatency;

    private Integer unusualSleepLatencyChange;

    private Integer unusualWake;

    private Integer unusualWakeChange;

    private Integer unusualBedExits;

    private Integer unusualBedExitsChange;

    private Integer unusualDeep;

    private Integer unusualDeepChange;

    private Integer unusualREM;

    private Integer unusualREMChange;

    private Integer unusualTotalSleepTime;

    private Integer unusualTotalSleepTimeChange;

    private Integer unusualHR;

    private Integer unusualHRChange;

    private Integer unusualRR;

    private Integer unusualRRChange;

    private Integer unusualMovement;

    private Integer unusualMovementChange;

    private Double avgHistoryTimeInBed;

    private Double avgHistoryLatency;

    private Double avgHistoryTimesAwake;

    private Double avgHistoryHR;

    private Double avgHistoryRR;

    private Double suggestSleepStudy;

    /**
     * Foreign key to DiaryRecord. setDiaryRecord fills it from the record's getTimestamp().
     * getDiaryRecord compares it with diaryRecord__resolvedKey to decide whether the cached
     * DiaryRecord is stale.
     */
    private Long diaryRecordId;

    private byte[] hypnogramData;

    private byte[] hypnogramDataExtra;

    private byte[] hypnogramSleepDepthData;

    private byte[] hypnogramSleepStageData;

    private Double hypnogramLength;

    /**
     * Leaves every field null and the entity detached. Any call that reaches daoSession or myDao
     * throws DaoException until __setDaoSession is called.
     */
    public Summary() {}

    /**
     * Sets only timestamp. Every other field stays null, so the instance cannot run
     * getNotificationForSummary without the unboxed fields being set first.
     */
    public Summary(Long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The parameter order here is alphabetical-style and differs from the field declaration order,
     * so callers must match this signature exactly. Swapping two neighbouring Integer or Double
     * arguments compiles but stores values in the wrong fields. The constructor leaves daoSession
     * and myDao unset.
     */
    public Summary(Double actualSleepTime, Double barsAwake, Double barsBedExits, Double barsDeepSleep,
            Double barsREM, Double barsScoreLatency, Double barsSleepLatency, Double barsSleepScore,
            Integer bedExits, String diaryPostSleep, Double efficiency, Integer hr, byte[] hypnogramData,
            byte[] hypnogramDataExtra, byte[] hrData, byte[] rrData, byte[] movementData,
            Double hypnogramLength, byte[] hypnogramSleepDepthData, byte[] hypnogramSleepStageData,
            Integer minutesAwake, Integer minutesAwakeAfterSleep, Integer minutesDeepSleep,
            Integer minutesLightSleep, Integer minutesOutOfBed, Integer minutesREM, Integer movementDensity,
            Double percentageDeepSleep, Double percentageLightSleep, Double percentageOutOfBed,
            Double percentageREM, Double percentageWake, Integer rr, Integer scoreBedExits, Integer scoreBonus,
            Integer scoreDeepSleep, Integer scoreNumberOfAwakenings, Integer scoreREM,
            Integer scoreSleepEfficiency, Integer scoreTimeToFallAsleep, Integer scoreTotalSleepTime, Integer sleep,
            Integer sleepBriefAverageScore, Integer sleepBriefLowerBound, Integer sleepBriefUpperBound,
            Integer targetSleepScore, Integer timesAwakened, Long timestamp, Long timestampFrom, Long timestampTo,
            Integer timeToFallAsleep, Integer tipCategory, Integer tipIndex, Integer totalInBed,
            Integer unusualBedExits, Integer unusualBedExitsChange, Integer unusualDeep, Integer unusualDeepChange,
            Integer unusualHR, Integer unusualHRChange, Integer unusualMovement, Integer unusualMovementChange,
            Integer unusualREM, Integer unusualREMChange, Integer unusualRR, Integer unusualRRChange,
            Integer unusualSleepEfficiency, Integer unusualSleepEfficiencyChange, Integer unusualSleepLatency,
            Integer unusualSleepLatencyChange, Integer unusualSleepScore, Integer unusualSleepScoreChange,
            Integer unusualTotalSleepTime, Integer unusualTotalSleepTimeChange, Integer unusualWake,
            Integer unusualWakeChange, Integer wentToBed, Double avgHistoryHR, Double avgHistoryLatency,
            Double avgHistoryRR, Double avgHistoryTimeInBed, Double avgHistoryTimesAwake,
            Double suggestSleepStudy, Long diaryRecordId) {
        // Plain assignments with no validation. Byte arrays are stored by reference, and nulls are
        // kept as null.
        this.actualSleepTime = actualSleepTime;
        this.barsAwake = barsAwake;
        this.barsBedExits = barsBedExits;
        this.barsDeepSleep = barsDeepSleep;
        this.barsREM = barsREM;
        this.barsScoreLatency = barsScoreLatency;
        this.barsSleepLatency = barsSleepLatency;
        this.barsSleepScore = barsSleepScore;
        this.bedExits = bedExits;
        this.diaryPostSleep = diaryPostSleep;
        this.efficiency = efficiency;
        this.hr = hr;
        this.hypnogramData = hypnogramData;
        this.hypnogramDataExtra = hypnogramDataExtra;
        this.hrData = hrData;
        this.rrData = rrData;
        this.movementData = movementData;
        this.hypnogramLength = hypnogramLength;
        this.hypnogramSleepDepthData = hypnogramSleepDepthData;
        this.hypnogramSleepStageData = hypnogramSleepStageData;
        this.minutesAwake = minutesAwake;
        this.minutesAwakeAfterSleep = minutesAwakeAfterSleep;
        this.minutesDeepSleep = minutesDeepSleep;
        this.minutesLightSleep = minutesLightSleep;
        this.minutesOutOfBed = minutesOutOfBed;
        this.minutesREM = minutesREM;
        this.movementDensity = movementDensity;
        this.percentageDeepSleep = percentageDeepSleep;
        this.percentageLightSleep = percentageLightSleep;
        this.percentageOutOfBed = percentageOutOfBed;
        this.percentageREM = percentageREM;
        this.percentageWake = percentageWake;
        this.rr = rr;
        this.scoreBedExits = scoreBedExits;
        this.scoreBonus = scoreBonus;
        this.scoreDeepSleep = scoreDeepSleep;
        this.scoreNumberOfAwakenings = scoreNumberOfAwakenings;
        this.scoreREM = scoreREM;
        this.scoreSleepEfficiency = scoreSleepEfficiency;
        this.scoreTimeToFallAsleep = scoreTimeToFallAsleep;
        this.scoreTotalSleepTime = scoreTotalSleepTime;
        this.sleep = sleep;
        this.sleepBriefAverageScore = sleepBriefAverageScore;
        this.sleepBriefLowerBound = sleepBriefLowerBound;
        this.sleepBriefUpperBound = sleepBriefUpperBound;
        this.targetSleepScore = targetSleepScore;
        this.timesAwakened = timesAwakened;
        this.timestamp = timestamp;
        this.timestampFrom = timestampFrom;
        this.timestampTo = timestampTo;
        this.timeToFallAsleep = timeToFallAsleep;
        this.tipCategory = tipCategory;
        this.tipIndex = tipIndex;
        this.totalInBed = totalInBed;
        this.unusualBedExits = unusualBedExits;
        this.unusualBedExitsChange = unusualBedExitsChange;
        this.unusualDeep = unusualDeep;
        this.unusualDeepChange = unusualDeepChange;
        this.unusualHR = unusualHR;
        this.unusualHRChange = unusualHRChange;
        this.unusualMovement = unusualMovement;
        this.unusualMovementChange = unusualMovementChange;
        this.unusualREM = unusualREM;
        this.unusualREMChange = unusualREMChange;
        this.unusualRR = unusualRR;
        this.unusualRRChange = unusualRRChange;
        this.unusualSleepEfficiency = unusualSleepEfficiency;
        this.unusualSleepEfficiencyChange = unusualSleepEfficiencyChange;
        this.unusualSleepLatency = unusualSleepLatency;
        this.unusualSleepLatencyChange = unusualSleepLatencyChange;
        this.unusualSleepScore = unusualSleepScore;
        this.unusualSleepScoreChange = unusualSleepScoreChange;
        this.unusualTotalSleepTime = unusualTotalSleepTime;
        this.unusualTotalSleepTimeChange = unusualTotalSleepTimeChange;
        this.unusualWake = unusualWake;
        this.unusualWakeChange = unusualWakeChange;
        this.wentToBed = wentToBed;
        this.avgHistoryHR = avgHistoryHR;
        this.avgHistoryLatency = avgHistoryLatency;
        this.avgHistoryRR = avgHistoryRR;
        this.avgHistoryTimeInBed = avgHistoryTimeInBed;
        this.avgHistoryTimesAwake = avgHistoryTimesAwake;
        this.suggestSleepStudy = suggestSleepStudy;
        this.diaryRecordId = diaryRecordId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Stores the session and derives myDao from it in one step, so the two stay consistent.
        // Passing null detaches the entity: myDao becomes null, and delete, update and refresh
        // then throw.
        this.daoSession = daoSession;
        // The ternary guards the getSummaryDao call, so detaching with null does not dereference a
        // null session.
        myDao = daoSession != null ? daoSession.getSummaryDao() : null;
    }

    public Double getActualSleepTime() {
        return this.actualSleepTime;
    }

    public void setActualSleepTime(Double actualSleepTime) {
        this.actualSleepTime = actualSleepTime;
    }

    public Double getBarsAwake() {
        return this.barsAwake;
    }

    public void setBarsAwake(Double barsAwake) {
        this.barsAwake = barsAwake;
    }

    public Double getBarsBedExits() {
        return this.barsBedExits;
    }

    public void setBarsBedExits(Double barsBedExits) {
        this.barsBedExits = barsBedExits;
    }

    public Double getBarsDeepSleep() {
        return this.barsDeepSleep;
    }

    public void setBarsDeepSleep(Double barsDeepSleep) {
        this.barsDeepSleep = barsDeepSleep;
    }

    public Double getBarsREM() {
        return this.barsREM;
    }

    public void setBarsREM(Double barsREM) {
        this.barsREM = barsREM;
    }

    public Double getBarsScoreLatency() {
        return this.barsScoreLatency;
    }

    public void setBarsScoreLatency(Double barsScoreLatency) {
        this.barsScoreLatency = barsScoreLatency;
    }

    public Double getBarsSleepLatency() {
        return this.barsSleepLatency;
    }

    public void setBarsSleepLatency(Double barsSleepLatency) {
        this.barsSleepLatency = barsSleepLatency;
    }

    public Double getBarsSleepScore() {
        return this.barsSleepScore;
    }

    public void setBarsSleepScore(Double barsSleepScore) {
        this.barsSleepScore = barsSleepScore;
    }

    public Integer getBedExits() {
        return this.bedExits;
    }

    public void setBedExits(Integer bedExits) {
        this.bedExits = bedExits;
    }

    public String getDiaryPostSleep() {
        return this.diaryPostSleep;
    }

    public void setDiaryPostSleep(String diaryPostSleep) {
        this.diaryPostSleep = diaryPostSleep;
    }

    public Double getEfficiency() {
        return this.efficiency;
    }

    public void setEfficiency(Double efficiency) {
        this.efficiency = efficiency;
    }

    public Integer getHr() {
        return this.hr;
    }

    public void setHr(Integer hr) {
        this.hr = hr;
    }

    /**
     * Returns the stored array itself, not a copy. Writing into the result alters the entity in
     * memory.
     */
    public byte[] getHypnogramData() {
        return this.hypnogramData;
    }

    public void setHypnogramData(byte[] hypnogramData) {
        this.hypnogramData = hypnogramData;
    }

    public byte[] getHypnogramDataExtra() {
        return this.hypnogramDataExtra;
    }

    public void setHypnogramDataExtra(byte[] hypnogramDataExtra) {
        this.hypnogramDataExtra = hypnogramDataExtra;
    }

    public byte[] getHrData() {
        return this.hrData;
    }

    public void setHrData(byte[] hrData) {
        this.hrData = hrData;
    }

    public byte[] getRrData() {
        return this.rrData;
    }

    public void setRrData(byte[] rrData) {
        this.rrData = rrData;
    }

    public byte[] getMovementData() {
        return this.movementData;
    }

    public void setMovementData(byte[] movementData) {
        this.movementData = movementData;
    }

    public Double getHypnogramLength() {
        return this.hypnogramLength;
    }

    public void setHypnogramLength(Double hypnogramLength) {
        this.hypnogramLength = hypnogramLength;
    }

    public byte[] getHypnogramSleepDepthData() {
        return this.hypnogramSleepDepthData;
    }

    public void setHypnogramSleepDepthData(byte[] hypnogramSleepDepthData) {
        this.hypnogramSleepDepthData = hypnogramSleepDepthData;
    }

    public byte[] getHypnogramSleepStageData() {
        return this.hypnogramSleepStageData;
    }

    public void setHypnogramSleepStageData(byte[] hypnogramSleepStageData) {
        this.hypnogramSleepStageData = hypnogramSleepStageData;
    }

    public Integer getMinutesAwake() {
        return this.minutesAwake;
    }

    public void setMinutesAwake(Integer minutesAwake) {
        this.minutesAwake = minutesAwake;
    }

    public Integer getMinutesAwakeAfterSleep() {
        return this.minutesAwakeAfterSleep;
    }

    public void setMinutesAwakeAfterSleep(Integer minutesAwakeAfterSleep) {
        this.minutesAwakeAfterSleep = minutesAwakeAfterSleep;
    }

    public Integer getMinutesDeepSleep() {
        return this.minutesDeepSleep;
    }

    public void setMinutesDeepSleep(Integer minutesDeepSleep) {
        this.minutesDeepSleep = minutesDeepSleep;
    }

    public Integer getMinutesLightSleep() {
        return this.minutesLightSleep;
    }

    public void setMinutesLightSleep(Integer minutesLightSleep) {
        this.minutesLightSleep = minutesLightSleep;
    }

    public Integer getMinutesOutOfBed() {
        return this.minutesOutOfBed;
    }

    public void setMinutesOutOfBed(Integer minutesOutOfBed) {
        this.minutesOutOfBed = minutesOutOfBed;
    }

    public Integer getMinutesREM() {
        return this.minutesREM;
    }

    public void setMinutesREM(Integer minutesREM) {
        this.minutesREM = minutesREM;
    }

    public Integer getMovementDensity() {
        return this.movementDensity;
    }

    public void setMovementDensity(Integer movementDensity) {
        this.movementDensity = movementDensity;
    }

    public Double getPercentageDeepSleep() {
        return this.percentageDeepSleep;
    }

    public void setPercentageDeepSleep(Double percentageDeepSleep) {
        this.percentageDeepSleep = percentageDeepSleep;
    }

    public Double getPercentageLightSleep() {
        return this.percentageLightSleep;
    }

    public void setPercentageLightSleep(Double percentageLightSleep) {
        this.percentageLightSleep = percentageLightSleep;
    }

    public Double getPercentageOutOfBed() {
        return this.percentageOutOfBed;
    }

    public void setPercentageOutOfBed(Double percentageOutOfBed) {
        this.percentageOutOfBed = percentageOutOfBed;
    }

    public Double getPercentageREM() {
        return this.percentageREM;
    }

    public void setPercentageREM(Double percentageREM) {
        this.percentageREM = percentageREM;
    }

    public Double getPercentageWake() {
        return this.percentageWake;
    }

    public void setPercentageWake(Double percentageWake) {
        this.percentageWake = percentageWake;
    }

    public Integer getRr() {
        return this.rr;
    }

    public void setRr(Integer rr) {
        this.rr = rr;
    }

    public Integer getScoreBedExits() {
        return this.scoreBedExits;
    }

    public void setScoreBedExits(Integer scoreBedExits) {
        this.scoreBedExits = scoreBedExits;
    }

    public Integer getScoreBonus() {
        return this.scoreBonus;
    }

    public void setScoreBonus(Integer scoreBonus) {
        this.scoreBonus = scoreBonus;
    }

    public Integer getScoreDeepSleep() {
        return this.scoreDeepSleep;
    }

    public void setScoreDeepSleep(Integer scoreDeepSleep) {
        this.scoreDeepSleep = scoreDeepSleep;
    }

    public Integer getScoreNumberOfAwakenings() {
        return this.scoreNumberOfAwakenings;
    }

    public void setScoreNumberOfAwakenings(Integer scoreNumberOfAwakenings) {
        this.scoreNumberOfAwakenings = scoreNumberOfAwakenings;
    }

    public Integer getScoreREM() {
        return this.scoreREM;
    }

    public void setScoreREM(Integer scoreREM) {
        this.scoreREM = scoreREM;
    }

    public Integer getScoreSleepEfficiency() {
        return this.scoreSleepEfficiency;
    }

    public void setScoreSleepEfficiency(Integer scoreSleepEfficiency) {
        this.scoreSleepEfficiency = scoreSleepEfficiency;
    }

    public Integer getScoreTimeToFallAsleep() {
        return this.scoreTimeToFallAsleep;
    }

    public void setScoreTimeToFallAsleep(Integer scoreTimeToFallAsleep) {
        this.scoreTimeToFallAsleep = scoreTimeToFallAsleep;
    }

    public Integer getScoreTotalSleepTime() {
        return this.scoreTotalSleepTime;
    }

    public void setScoreTotalSleepTime(Integer scoreTotalSleepTime) {
        this.scoreTotalSleepTime = scoreTotalSleepTime;
    }

    public Integer getSleep() {
        return this.sleep;
    }

    public void setSleep(Integer sleep) {
        this.sleep = sleep;
    }

    public Integer getSleepBriefAverageScore() {
        return this.sleepBriefAverageScore;
    }

    public void setSleepBriefAverageScore(Integer sleepBriefAverageScore) {
        this.sleepBriefAverageScore = sleepBriefAverageScore;
    }

    public Integer getSleepBriefLowerBound() {
        return this.sleepBriefLowerBound;
    }

    public void setSleepBriefLowerBound(Integer sleepBriefLowerBound) {
        this.sleepBriefLowerBound = sleepBriefLowerBound;
    }

    public Integer getSleepBriefUpperBound() {
        return this.sleepBriefUpperBound;
    }

    public void setSleepBriefUpperBound(Integer sleepBriefUpperBound) {
        this.sleepBriefUpperBound = sleepBriefUpperBound;
    }

    public Integer getTargetSleepScore() {
        return this.targetSleepScore;
    }

    public void setTargetSleepScore(Integer targetSleepScore) {
        this.targetSleepScore = targetSleepScore;
    }

    public Integer getTimesAwakened() {
        return this.timesAwakened;
    }

    public void setTimesAwakened(Integer timesAwakened) {
        this.timesAwakened = timesAwakened;
    }

    public Long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getTimestampFrom() {
        return this.timestampFrom;
    }

    public void setTimestampFrom(Long timestampFrom) {
        this.timestampFrom = timestampFrom;
    }

    public Long getTimestampTo() {
        return this.timestampTo;
    }

    public void setTimestampTo(Long timestampTo) {
        this.timestampTo = timestampTo;
    }

    public Integer getTimeToFallAsleep() {
        return this.timeToFallAsleep;
    }

    public void setTimeToFallAsleep(Integer timeToFallAsleep) {
        this.timeToFallAsleep = timeToFallAsleep;
    }

    public Integer getTipCategory() {
        return this.tipCategory;
    }

    public void setTipCategory(Integer tipCategory) {
        this.tipCategory = tipCategory;
    }

    public Integer getTipIndex() {
        return this.tipIndex;
    }

    public void setTipIndex(Integer tipIndex) {
        this.tipIndex = tipIndex;
    }

    public Integer getTotalInBed() {
        return this.totalInBed;
    }

    public void setTotalInBed(Integer totalInBed) {
        this.totalInBed = totalInBed;
    }

    public Integer getUnusualBedExits() {
        return this.unusualBedExits;
    }

    public void setUnusualBedExits(Integer unusualBedExits) {
        this.unusualBedExits = unusualBedExits;
    }

    public Integer getUnusualBedExitsChange() {
        return this.unusualBedExitsChange;
    }

    public void setUnusualBedExitsChange(Integer unusualBedExitsChange) {
        this.unusualBedExitsChange = unusualBedExitsChange;
    }

    public Integer getUnusualDeep() {
        return this.unusualDeep;
    }

    public void setUnusualDeep(Integer unusualDeep) {
        this.unusualDeep = unusualDeep;
    }

    public Integer getUnusualDeepChange() {
        return this.unusualDeepChange;
    }

    public void setUnusualDeepChange(Integer unusualDeepChange) {
        this.unusualDeepChange = unusualDeepChange;
    }

    public Integer getUnusualHR() {
        return this.unusualHR;
    }

    public void setUnusualHR(Integer unusualHR) {
        this.unusualHR = unusualHR;
    }

    public Integer getUnusualHRChange() {
        return this.unusualHRChange;
    }

    public void setUnusualHRChange(Integer unusualHRChange) {
        this.unusualHRChange = unusualHRChange;
    }

    public Integer getUnusualMovement() {
        return this.unusualMovement;
    }

    public void setUnusualMovement(Integer unusualMovement) {
        this.unusualMovement = unusualMovement;
    }

    public Integer getUnusualMovementChange() {
        return this.unusualMovementChange;
    }

    public void setUnusualMovementChange(Integer unusualMovementChange) {
        this.unusualMovementChange = unusualMovementChange;
    }

    public Integer getUnusualREM() {
        return this.unusualREM;
    }

    public void setUnusualREM(Integer unusualREM) {
        this.unusualREM = unusualREM;
    }

    public Integer getUnusualREMChange() {
        return this.unusualREMChange;
    }

    public void setUnusualREMChange(Integer unusualREMChange) {
        this.unusualREMChange = unusualREMChange;
    }

    public Integer getUnusualRR() {
        return this.unusualRR;
    }

    public void setUnusualRR(Integer unusualRR) {
        this.unusualRR = unusualRR;
    }

    public Integer getUnusualRRChange() {
        return this.unusualRRChange;
    }

    public void setUnusualRRChange(Integer unusualRRChange) {
        this.unusualRRChange = unusualRRChange;
    }

    public Integer getUnusualSleepEfficiency() {
        return this.unusualSleepEfficiency;
    }

    public void setUnusualSleepEfficiency(Integer unusualSleepEfficiency) {
        this.unusualSleepEfficiency = unusualSleepEfficiency;
    }

    public Integer getUnusualSleepEfficiencyChange() {
        return this.unusualSleepEfficiencyChange;
    }

    public void setUnusualSleepEfficiencyChange(Integer unusualSleepEfficiencyChange) {
        this.unusualSleepEfficiencyChange = unusualSleepEfficiencyChange;
    }

    public Integer getUnusualSleepLatency() {
        return this.unusualSleepLatency;
    }

    public void setUnusualSleepLatency(Integer unusualSleepLatency) {
        this.unusualSleepLatency = unusualSleepLatency;
    }

    public Integer getUnusualSleepLatencyChange() {
        return this.unusualSleepLatencyChange;
    }

    public void setUnusualSleepLatencyChange(Integer unusualSleepLatencyChange) {
        this.unusualSleepLatencyChange = unusualSleepLatencyChange;
    }

    public Integer getUnusualSleepScore() {
        return this.unusualSleepScore;
    }

    public void setUnusualSleepScore(Integer unusualSleepScore) {
        this.unusualSleepScore = unusualSleepScore;
    }

    public Integer getUnusualSleepScoreChange() {
        return this.unusualSleepScoreChange;
    }

    public void setUnusualSleepScoreChange(Integer unusualSleepScoreChange) {
        this.unusualSleepScoreChange = unusualSleepScoreChange;
    }

    public Integer getUnusualTotalSleepTime() {
        return this.unusualTotalSleepTime;
    }

    public void setUnusualTotalSleepTime(Integer unusualTotalSleepTime) {
        this.unusualTotalSleepTime = unusualTotalSleepTime;
    }

    public Integer getUnusualTotalSleepTimeChange() {
        return this.unusualTotalSleepTimeChange;
    }

    public void setUnusualTotalSleepTimeChange(Integer unusualTotalSleepTimeChange) {
        this.unusualTotalSleepTimeChange = unusualTotalSleepTimeChange;
    }

    public Integer getUnusualWake() {
        return this.unusualWake;
    }

    public void setUnusualWake(Integer unusualWake) {
        this.unusualWake = unusualWake;
    }

    public Integer getUnusualWakeChange() {
        return this.unusualWakeChange;
    }

    public void setUnusualWakeChange(Integer unusualWakeChange) {
        this.unusualWakeChange = unusualWakeChange;
    }

    public Integer getWentToBed() {
        return this.wentToBed;
    }

    public void setWentToBed(Integer wentToBed) {
        this.wentToBed = wentToBed;
    }

    public Double getAvgHistoryHR() {
        return this.avgHistoryHR;
    }

    public void setAvgHistoryHR(Double avgHistoryHR) {
        this.avgHistoryHR = avgHistoryHR;
    }

    public Double getAvgHistoryLatency() {
        return this.avgHistoryLatency;
    }

    public void setAvgHistoryLatency(Double avgHistoryLatency) {
        this.avgHistoryLatency = avgHistoryLatency;
    }

    public Double getAvgHistoryRR() {
        return this.avgHistoryRR;
    }

    public void setAvgHistoryRR(Double avgHistoryRR) {
        this.avgHistoryRR = avgHistoryRR;
    }

    public Double getAvgHistoryTimeInBed() {
        return this.avgHistoryTimeInBed;
    }

    public void setAvgHistoryTimeInBed(Double avgHistoryTimeInBed) {
        this.avgHistoryTimeInBed = avgHistoryTimeInBed;
    }

    public Double getAvgHistoryTimesAwake() {
        return this.avgHistoryTimesAwake;
    }

    public void setAvgHistoryTimesAwake(Double avgHistoryTimesAwake) {
        this.avgHistoryTimesAwake = avgHistoryTimesAwake;
    }

    public Double getSuggestSleepStudy() {
        return this.suggestSleepStudy;
    }

    public void setSuggestSleepStudy(Double suggestSleepStudy) {
        this.suggestSleepStudy = suggestSleepStudy;
    }

    public Long getDiaryRecordId() {
        return this.diaryRecordId;
    }

    public void setDiaryRecordId(Long diaryRecordId) {
        this.diaryRecordId = diaryRecordId;
    }

    /**
     * Key that was current when diaryRecord was last loaded or set. A null value means nothing is
     * resolved yet, so the first getDiaryRecord call always goes to the DAO.
     */
    private Long diaryRecord__resolvedKey;

    /** To-one relationship, resolved on first access. */
    public DiaryRecord getDiaryRecord() {
        // Reads the id once into a local, so the comparison, the load and the cache update all use
        // the same key even if diaryRecordId changes meanwhile.
        Long __key = this.diaryRecordId;
        // Reloads only when nothing is cached or the id has changed since the last resolve. For
        // example, if the cache holds key 100 and setDiaryRecordId(200) is called, equals fails
        // and record 200 is loaded. Repeated calls with id 200 then return the cached object
        // without a query.
        if (diaryRecord__resolvedKey == null || !diaryRecord__resolvedKey.equals(__key)) {
            // The check sits inside the stale branch. A detached entity whose cached record still
            // matches diaryRecordId returns that cached record instead of throwing.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            com.obnomex.icon.datamodel.orm.DiaryRecordDao targetDao = daoSession.getDiaryRecordDao();
            // The load runs outside the lock. Two threads that both see a stale key may each query
            // the DAO. The later one's result is what stays cached.
            DiaryRecord diaryRecordNew = targetDao.load(__key);
            // Record and key are written together under this object's monitor. setDiaryRecord uses
            // the same monitor, so the two never pair a record with a different key.
            synchronized (this) {
                diaryRecord = diaryRecordNew;
                diaryRecord__resolvedKey = __key;
            }
        }
        return diaryRecord;
    }

    /**
     * Replaces the cached record directly without a DAO query. It works on a detached entity, and
     * the change reaches the database only through a later update().
     */
    public void setDiaryRecord(DiaryRecord diaryRecord) {
        synchronized (this) {
            this.diaryRecord = diaryRecord;
            // The foreign key is taken from the record's getTimestamp(), and a null record clears
            // it. If that timestamp is null, the id is also null.
            diaryRecordId = diaryRecord == null ? null : diaryRecord.getTimestamp();
            // Marks the new record as already resolved, so the next getDiaryRecord returns it
            // instead of reloading from the DAO.
            diaryRecord__resolvedKey = diaryRecordId;
        }
    }

    /**
     * Cached target of the to-one link. It is read and written by getDiaryRecord and
     * setDiaryRecord and is only valid while diaryRecord__resolvedKey equals diaryRecordId.
     */
    private DiaryRecord diaryRecord;

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Fails fast with DaoException when __setDaoSession has not attached a session, or was
        // called with null, rather than dereferencing a null DAO.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }
    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        // Same attachment check as delete. The DAO writes the entity's current field values,
        // including any byte arrays changed in place through the getters.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }
    
    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        // Same attachment check as delete. The DAO reloads the entity's fields from the database,
        // overwriting unsaved changes made through the setters.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Both ends of the pair come from TimeUtils using the same timestamp, so they describe one
     * sleep day. A null timestamp makes the longValue() call throw NullPointerException before
     * TimeUtils is reached.
     */
    public Pair<Long, Long> getSegmentsStarEndTimeInMillis() {
        // The first argument is unboxed explicitly, and the second passes the Long straight to
        // getEndOfSleepDay. Both read the timestamp through the getter, not the field.
        return new Pair<>(TimeUtils.getBeginningOfSleepDay(this.getTimestamp().longValue()),
                TimeUtils.getEndOfSleepDay(this.getTimestamp()));
    }

    /**
     * Builds the list from five parallel eight-slot arrays that share one index: flag, change,
     * value, reward string id and attention string id. Slot i must refer to the same metric in all
     * five. Adding a metric means growing every array and filling the same index in each. Every
     * field read here is unboxed, so a null in any of them throws NullPointerException before the
     * loop runs.
     */
    public ArrayList<NotificationRecord> getNotificationForSummary(Context context) {
        // Starts empty and is returned as is when all eight flags are zero. The caller always gets
        // a list, never null.
        ArrayList<NotificationRecord> summaryNotification = new ArrayList<>();

        // Each flag becomes an int here. Its sign later picks the reward or attention branch, and
        // zero means the slot is skipped. The flag value itself is also passed into the
        // NotificationRecord.
        int[] notificationTypes = new int[8];
        notificationTypes[0] = unusualSleepScore;
        notificationTypes[1] = unusualSleepLatency;
        notificationTypes[2] = unusualBedExits;
        notificationTypes[3] = unusualWake;
        notificationTypes[4] = unusualDeep;
        notificationTypes[5] = unusualREM;
        notificationTypes[6] = unusualSleepEfficiency;
        notificationTypes[7] = unusualTotalSleepTime;

        // Change values are copied through unchanged as the third NotificationRecord argument.
        // They play no part in deciding whether a notification is made or which string is used.
        int[] changeTypes = new int[8];
        changeTypes[0] = unusualSleepScoreChange;
        changeTypes[1] = unusualSleepLatencyChange;
        changeTypes[2] = unusualBedExitsChange;
        changeTypes[3] = unusualWakeChange;
        changeTypes[4] = unusualDeepChange;
        changeTypes[5] = unusualREMChange;
        changeTypes[6] = unusualSleepEfficiencyChange;
        changeTypes[7] = unusualTotalSleepTimeChange;

        // The measured value that goes with each flag, in the same slot order as
        // notificationTypes. Slot 1 pairs timeToFallAsleep with unusualSleepLatency, and slot 3
        // pairs timesAwakened with unusualWake.
        int[] valuesTypes = new int[8];
        valuesTypes[0] = sleep;
        valuesTypes[1] = timeToFallAsleep;
        valuesTypes[2] = bedExits;
        valuesTypes[3] = timesAwakened;
        valuesTypes[4] = minutesDeepSleep;
        valuesTypes[5] = minutesREM;
        // Both Double fields are truncated by intValue() to fit the int array, and both must be
        // non-null. An efficiency of 92.99 is stored here as 92.
        valuesTypes[6] = efficiency.intValue();
        valuesTypes[7] = actualSleepTime.intValue();

        // Resource ids used when a flag is positive. The string is looked up through
        // Context.getString, so it follows the device's current locale.
        int[] rewardsPattern = new int[8];
        rewardsPattern[0] = R.string.REWARD_SLEEP_SCORE_BODY;
        rewardsPattern[1] = R.string.REWARD_FALL_ASLEEP_BODY;
        rewardsPattern[2] = R.string.REWARD_EXITS_OOB_BODY;
        rewardsPattern[3] = R.string.REWARD_AWAKENINGS_BODY;
        rewardsPattern[4] = R.string.REWARD_DEEP_SLEEP_BODY;
        rewardsPattern[5] = R.string.REWARD_REM_BODY;
        rewardsPattern[6] = R.string.REWARD_SLEEP_EFFICIENCY_BODY;
        rewardsPattern[7] = R.string.REWARD_TOTAL_SLEEP_BODY;

        // Resource ids used when a flag is negative, in the same slot order as rewardsPattern.
        int[] attentionPattern = new int[8];
        attentionPattern[0] = R.string.ATTENTION_SLEEP_SCORE_BODY;
        attentionPattern[1] = R.string.ATTENTION_FALL_ASLEEP_BODY;
        attentionPattern[2] = R.string.ATTENTION_EXITS_OOB_BODY;
        attentionPattern[3] = R.string.ATTENTION_AWAKENINGS_BODY;
        attentionPattern[4] = R.string.ATTENTION_DEEP_SLEEP_BODY;
        attentionPattern[5] = R.string.ATTENTION_REM_BODY;
        attentionPattern[6] = R.string.ATTENTION_SLEEP_EFFICIENCY_BODY;
        attentionPattern[7] = R.string.ATTENTION_TOTAL_SLEEP_BODY;

        // Walks the slots in index order, so the list keeps that order. Sleep score comes first
        // and total sleep time last, for whichever flags are nonzero.
        for (int i = 0; i < notificationTypes.length; i++) {
            // Zero is the only skipped value. For example, with unusualDeep = -2, slot 4 adds a
            // record holding -2, minutesDeepSleep, unusualDeepChange, the
            // ATTENTION_DEEP_SLEEP_BODY text and type ATTENTION. With unusualSleepScore = 1, slot
            // 0 adds a record with the REWARD_SLEEP_SCORE_BODY text and type REWARD.
            if (notificationTypes[i] != 0) {
                // The same sign test chooses both the string and the NotificationType, so a REWARD
                // record always carries reward text and an ATTENTION record attention text.
                summaryNotification.add(new NotificationRecord(
                        notificationTypes[i],
                        valuesTypes[i],
                        changeTypes[i],
                        context.getString(notificationTypes[i] > 0 ? rewardsPattern[i] : attentionPattern[i]),
                        notificationTypes[i] > 0 ? NotificationRecord.NotificationType.REWARD :
                                NotificationRecord.NotificationType.ATTENTION));
            }
        }

        // The list is newly built on each call. Callers may change it without affecting the
        // entity, and a second call builds the records again from the current field values.
        return summaryNotification;
    }
}
