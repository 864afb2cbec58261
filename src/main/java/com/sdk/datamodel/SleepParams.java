/*
 * Holds one set of sleep results as plain mutable fields. Each field is read and written only
 * through its own getter and setter, with no checks, conversion or derived values. Callers fill an
 * instance by calling setters in any order and read it back with getters. No method reads or
 * changes any field other than its own. Primitive fields start at zero, and the text and map
 * fields start at null until their setters run. The three public constants are not read by any
 * method here.
 */
package com.sdk.datamodel;

import java.util.HashMap;

/**
 * Adding a value means adding a private field plus a getter and a setter. No other member refers
 * to fields by name, so nothing else has to change.
 */
public class SleepParams {
    /**
     * The constants rise with their names: LOW is 1, MEDIUM is 2 and HIGH is 3, so a test such as
     * category >= STRESS_MEDIUM holds for both medium and high. None of them equals 0, which is
     * what avgStressCategory holds before its setter is called.
     */
    public static final int STRESS_HIGH = 3;
    public static final int STRESS_LOW = 1;
    public static final int STRESS_MEDIUM = 2;
    /**
     * Double fields keep fractions such as 412.5, while the int fields take whole numbers only. A
     * caller holding a fractional value must round or cast it before passing it to an int setter,
     * and a cast like (int) 7.9 gives 7.
     */
    private double actualSleepTime;
    private double avgHR;
    private double avgHistoryHR;
    private double avgHistoryLatency;
    private double avgHistoryRR;
    private double avgHistoryTimeInBed;
    private double avgHistoryTimesAwake;
    private double avgRR;
    /**
     * avgStress and avgStressCategory are stored separately, and setting one never changes the
     * other. A caller that derives the category from the average must set both.
     */
    private int avgStress;
    private int avgStressCategory;
    private double barsAwake;
    private double barsBedExit;
    private double barsDeepSleep;
    private double barsREM;
    private double barsScoreLatency;
    private double barsSleepLatency;
    private double barsSleepScore;
    private int bedExits;
    /**
     * Starts as null and stays null until setDiaryPostSleep is called.
     */
    private String diaryPostSleep;
    private double efficiency;
    /**
     * Starts as null, and no method here creates a map, so the getter returns null until
     * setExtraValues supplies one.
     */
    private HashMap<Integer, Double> extraValues;
    private int hypnographLength;
    private int minutesAwake;
    private int minutesAwakeAfterSleep;
    private int minutesDeepSleep;
    private int minutesLightSleep;
    private int minutesOutOfBed;
    private int minutesREM;
    private int movementDensity;
    /**
     * Each stage has a double percentage field and a separate int field ending in FromSleep. The
     * class neither computes them nor keeps them in step, so the caller must set both.
     */
    private double percentageDeepSleep;
    private int percentageDeepSleepFromSleep;
    private double percentageLightSleep;
    private int percentageLightSleepFromSleep;
    private double percentageOutOfBed;
    private double percentageREM;
    private int percentageREMFromSleep;
    private double percentageWake;
    private int scoreBedExits;
    private int scoreBonus;
    private int scoreDeepSleep;
    private int scoreNumberOfAwakenings;
    private int scoreREM;
    private int scoreSleepEfficiency;
    private int scoreTimeToFallAsleep;
    private int scoreTotalSleepTime;
    private int sleep;
    private int sleepBriefAverageScore;
    private int sleepBriefLowerBound;
    private int sleepBriefUpperBound;
    private double suggestSleepStudy;
    private int targetSleepScore;
    private int timeToFallAsleep;
    private int timesAwakened;
    /**
     * The three long timestamp fields have no ordering check, so timestampFrom may be set later
     * than timestampTo without any error.
     */
    private long timestamp;
    private long timestampFrom;
    private long timestampTo;
    private int tipCategory;
    private int tipIndex;
    private int totalInBed;
    /**
     * Each unusual metric is paired with a field ending in Change. The two are independent ints,
     * so setting the base value leaves its Change value as it was.
     */
    private int unusualBedExits;
    private int unusualBedExitsChange;
    private int unusualDeep;
    private int unusualDeepChange;
    private int unusualHR;
    private int unusualHRChange;
    private int unusualMovement;
    private int unusualMovementChange;
    private int unusualREM;
    private int unusualREMChange;
    private int unusualRR;
    private int unusualRRChange;
    private int unusualSleepEfficiency;
    private int unusualSleepEfficiencyChange;
    private int unusualSleepLatency;
    private int unusualSleepLatencyChange;
    private int unusualSleepScore;
    private int unusualSleepScoreChange;
    private int unusualTotalSleepTime;
    private int unusualTotalSleepTimeChange;
    private int unusualWake;
    private int unusualWakeChange;
    /**
     * Unlike the long timestamp fields this is an int. A value above 2147483647 cannot be passed
     * to its setter without a narrowing cast, which would change it.
     */
    private int wentToBed;

    /**
     * Before setAvgHistoryHR runs this returns 0.0, the Java default for a double field, which
     * reads the same as a stored zero.
     */
    public double getAvgHistoryHR() {
        return this.avgHistoryHR;
    }

    /**
     * Stores the argument as given, so negative values and NaN are kept without complaint.
     */
    public void setAvgHistoryHR(double avgHistoryHR) {
        this.avgHistoryHR = avgHistoryHR;
    }

    public double getAvgHistoryRR() {
        return this.avgHistoryRR;
    }

    public void setAvgHistoryRR(double avgHistoryRR) {
        this.avgHistoryRR = avgHistoryRR;
    }

    /**
     * Returns 0 until set. Callers cannot tell an unset length from a stored length of zero.
     */
    public int getHypnographLength() {
        return this.hypnographLength;
    }

    /**
     * Any int is accepted, including negative values.
     */
    public void setHypnographLength(int hypnographLength) {
        this.hypnographLength = hypnographLength;
    }

    public int getPercentageDeepSleepFromSleep() {
        return this.percentageDeepSleepFromSleep;
    }

    /**
     * Takes an int, so a computed share such as 33.6 must be rounded or cast by the caller before
     * being passed here. The double percentageDeepSleep is not touched.
     */
    public void setPercentageDeepSleepFromSleep(int percentageDeepSleepFromSleep) {
        this.percentageDeepSleepFromSleep = percentageDeepSleepFromSleep;
    }

    public int getPercentageLightSleepFromSleep() {
        return this.percentageLightSleepFromSleep;
    }

    public void setPercentageLightSleepFromSleep(int percentageLightSleepFromSleep) {
        this.percentageLightSleepFromSleep = percentageLightSleepFromSleep;
    }

    public int getPercentageREMFromSleep() {
        return this.percentageREMFromSleep;
    }

    public void setPercentageREMFromSleep(int percentageREMFromSleep) {
        this.percentageREMFromSleep = percentageREMFromSleep;
    }

    /**
     * Held as a double, so fractional amounts such as 395.5 survive a set and get round trip.
     */
    public double getActualSleepTime() {
        return this.actualSleepTime;
    }

    public void setActualSleepTime(double actualSleepTime) {
        this.actualSleepTime = actualSleepTime;
    }

    /**
     * Returns the stored bar value unchanged. No scale or range is applied here.
     */
    public double getBarsAwake() {
        return this.barsAwake;
    }

    public void setBarsAwake(double barsAwake) {
        this.barsAwake = barsAwake;
    }

    public double getBarsDeepSleep() {
        return this.barsDeepSleep;
    }

    public void setBarsDeepSleep(double barsDeepSleep) {
        this.barsDeepSleep = barsDeepSleep;
    }

    public double getBarsREM() {
        return this.barsREM;
    }

    public void setBarsREM(double barsREM) {
        this.barsREM = barsREM;
    }

    public double getBarsScoreLatency() {
        return this.barsScoreLatency;
    }

    public void setBarsScoreLatency(double barsScoreLatency) {
        this.barsScoreLatency = barsScoreLatency;
    }

    public double getBarsSleepLatency() {
        return this.barsSleepLatency;
    }

    public void setBarsSleepLatency(double barsSleepLatency) {
        this.barsSleepLatency = barsSleepLatency;
    }

    public double getBarsSleepScore() {
        return this.barsSleepScore;
    }

    public void setBarsSleepScore(double barsSleepScore) {
        this.barsSleepScore = barsSleepScore;
    }

    /**
     * The count here, scoreBedExits, barsBedExit and unusualBedExits are four unrelated fields.
     * Changing one leaves the other three as they were.
     */
    public int getBedExits() {
        return this.bedExits;
    }

    public void setBedExits(int bedExits) {
        this.bedExits = bedExits;
    }

    /**
     * Returns null until text has been stored. Calling a method such as length() on the result
     * before that throws NullPointerException.
     */
    public String getDiaryPostSleep() {
        return this.diaryPostSleep;
    }

    /**
     * Strings are immutable, so the stored value cannot change later through the caller's
     * reference. Passing null clears it back to the unset state.
     */
    public void setDiaryPostSleep(String diaryPostSleep) {
        this.diaryPostSleep = diaryPostSleep;
    }

    public double getEfficiency() {
        return this.efficiency;
    }

    public void setEfficiency(double efficiency) {
        this.efficiency = efficiency;
    }

    public double getBarsBedExit() {
        return this.barsBedExit;
    }

    public void setBarsBedExit(double barsBedExit) {
        this.barsBedExit = barsBedExit;
    }

    /**
     * Kept apart from minutesAwakeAfterSleep. Neither setter adjusts the other field.
     */
    public int getMinutesAwake() {
        return this.minutesAwake;
    }

    public void setMinutesAwake(int minutesAwake) {
        this.minutesAwake = minutesAwake;
    }

    public int getMinutesAwakeAfterSleep() {
        return this.minutesAwakeAfterSleep;
    }

    public void setMinutesAwakeAfterSleep(int minutesAwakeAfterSleep) {
        this.minutesAwakeAfterSleep = minutesAwakeAfterSleep;
    }

    public int getMinutesDeepSleep() {
        return this.minutesDeepSleep;
    }

    public void setMinutesDeepSleep(int minutesDeepSleep) {
        this.minutesDeepSleep = minutesDeepSleep;
    }

    public int getMinutesLightSleep() {
        return this.minutesLightSleep;
    }

    public void setMinutesLightSleep(int minutesLightSleep) {
        this.minutesLightSleep = minutesLightSleep;
    }

    public int getMinutesOutOfBed() {
        return this.minutesOutOfBed;
    }

    public void setMinutesOutOfBed(int minutesOutOfBed) {
        this.minutesOutOfBed = minutesOutOfBed;
    }

    /**
     * Returns the stored count only. It is not computed from percentageREM or any other field.
     */
    public int getMinutesREM() {
        return this.minutesREM;
    }

    /**
     * Leaves percentageREM and percentageREMFromSleep unchanged. For example, setMinutesREM(90)
     * after setPercentageREM(20.0) still reads back 20.0 from getPercentageREM.
     */
    public void setMinutesREM(int minutesREM) {
        this.minutesREM = minutesREM;
    }

    public int getMovementDensity() {
        return this.movementDensity;
    }

    public void setMovementDensity(int movementDensity) {
        this.movementDensity = movementDensity;
    }

    /**
     * Returns the double share exactly as stored. It does not have to agree with
     * getPercentageDeepSleepFromSleep.
     */
    public double getPercentageDeepSleep() {
        return this.percentageDeepSleep;
    }

    public void setPercentageDeepSleep(double percentageDeepSleep) {
        this.percentageDeepSleep = percentageDeepSleep;
    }

    public double getPercentageLightSleep() {
        return this.percentageLightSleep;
    }

    public void setPercentageLightSleep(double percentageLightSleep) {
        this.percentageLightSleep = percentageLightSleep;
    }

    public double getPercentageOutOfBed() {
        return this.percentageOutOfBed;
    }

    public void setPercentageOutOfBed(double percentageOutOfBed) {
        this.percentageOutOfBed = percentageOutOfBed;
    }

    public double getPercentageREM() {
        return this.percentageREM;
    }

    public void setPercentageREM(double percentageREM) {
        this.percentageREM = percentageREM;
    }

    public double getPercentageWake() {
        return this.percentageWake;
    }

    public void setPercentageWake(double percentageWake) {
        this.percentageWake = percentageWake;
    }

    /**
     * Each score field, from here through scoreTotalSleepTime, is stored on its own. None of them
     * is summed into any total by this class.
     */
    public int getScoreBedExits() {
        return this.scoreBedExits;
    }

    public void setScoreBedExits(int scoreBedExits) {
        this.scoreBedExits = scoreBedExits;
    }

    public int getScoreBonus() {
        return this.scoreBonus;
    }

    public void setScoreBonus(int scoreBonus) {
        this.scoreBonus = scoreBonus;
    }

    public int getScoreDeepSleep() {
        return this.scoreDeepSleep;
    }

    public void setScoreDeepSleep(int scoreDeepSleep) {
        this.scoreDeepSleep = scoreDeepSleep;
    }

    public int getScoreNumberOfAwakenings() {
        return this.scoreNumberOfAwakenings;
    }

    public void setScoreNumberOfAwakenings(int scoreNumberOfAwakenings) {
        this.scoreNumberOfAwakenings = scoreNumberOfAwakenings;
    }

    public int getScoreREM() {
        return this.scoreREM;
    }

    public void setScoreREM(int scoreREM) {
        this.scoreREM = scoreREM;
    }

    public int getScoreSleepEfficiency() {
        return this.scoreSleepEfficiency;
    }

    public void setScoreSleepEfficiency(int scoreSleepEfficiency) {
        this.scoreSleepEfficiency = scoreSleepEfficiency;
    }

    public int getScoreTimeToFallAsleep() {
        return this.scoreTimeToFallAsleep;
    }

    public void setScoreTimeToFallAsleep(int scoreTimeToFallAsleep) {
        this.scoreTimeToFallAsleep = scoreTimeToFallAsleep;
    }

    public int getScoreTotalSleepTime() {
        return this.scoreTotalSleepTime;
    }

    public void setScoreTotalSleepTime(int scoreTotalSleepTime) {
        this.scoreTotalSleepTime = scoreTotalSleepTime;
    }

    /**
     * Returns the stored int. Like the other primitive getters, it yields 0 if the setter was
     * never called.
     */
    public int getSleep() {
        return this.sleep;
    }

    public void setSleep(int sleep) {
        this.sleep = sleep;
    }

    public int getSleepBriefAverageScore() {
        return this.sleepBriefAverageScore;
    }

    public void setSleepBriefAverageScore(int sleepBriefAverageScore) {
        this.sleepBriefAverageScore = sleepBriefAverageScore;
    }

    /**
     * Nothing checks the lower bound against the upper bound or the average.
     * setSleepBriefLowerBound(80) followed by setSleepBriefUpperBound(60) is accepted as is.
     */
    public int getSleepBriefLowerBound() {
        return this.sleepBriefLowerBound;
    }

    public void setSleepBriefLowerBound(int sleepBriefLowerBound) {
        this.sleepBriefLowerBound = sleepBriefLowerBound;
    }

    public int getSleepBriefUpperBound() {
        return this.sleepBriefUpperBound;
    }

    public void setSleepBriefUpperBound(int sleepBriefUpperBound) {
        this.sleepBriefUpperBound = sleepBriefUpperBound;
    }

    /**
     * The target is independent of every other score field. Setting it compares it with nothing.
     */
    public int getTargetSleepScore() {
        return this.targetSleepScore;
    }

    public void setTargetSleepScore(int targetSleepScore) {
        this.targetSleepScore = targetSleepScore;
    }

    public int getTimesAwakened() {
        return this.timesAwakened;
    }

    public void setTimesAwakened(int timesAwakened) {
        this.timesAwakened = timesAwakened;
    }

    /**
     * Returns 0L until set, which a caller cannot tell apart from a stored value of zero.
     */
    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestampFrom() {
        return this.timestampFrom;
    }

    /**
     * Stored without comparison to timestampTo or timestamp, so any order of the three values is
     * accepted.
     */
    public void setTimestampFrom(long timestampFrom) {
        this.timestampFrom = timestampFrom;
    }

    public long getTimestampTo() {
        return this.timestampTo;
    }

    public void setTimestampTo(long timestampTo) {
        this.timestampTo = timestampTo;
    }

    public int getTimeToFallAsleep() {
        return this.timeToFallAsleep;
    }

    public void setTimeToFallAsleep(int timeToFallAsleep) {
        this.timeToFallAsleep = timeToFallAsleep;
    }

    public int getTipCategory() {
        return this.tipCategory;
    }

    public void setTipCategory(int tipCategory) {
        this.tipCategory = tipCategory;
    }

    /**
     * Any int is stored, with no check against tipCategory or any range.
     */
    public int getTipIndex() {
        return this.tipIndex;
    }

    public void setTipIndex(int tipIndex) {
        this.tipIndex = tipIndex;
    }

    /**
     * totalInBed is an int while the average history value is a double. Comparing them in a caller
     * widens this one to double.
     */
    public int getTotalInBed() {
        return this.totalInBed;
    }

    public void setTotalInBed(int totalInBed) {
        this.totalInBed = totalInBed;
    }

    public int getUnusualBedExits() {
        return this.unusualBedExits;
    }

    public void setUnusualBedExits(int unusualBedExits) {
        this.unusualBedExits = unusualBedExits;
    }

    /**
     * The stored sign is kept, so a negative change such as -3 reads back as -3.
     */
    public int getUnusualBedExitsChange() {
        return this.unusualBedExitsChange;
    }

    /**
     * Does not read or update unusualBedExits. Both fields of the pair must be set on their own.
     */
    public void setUnusualBedExitsChange(int unusualBedExitsChange) {
        this.unusualBedExitsChange = unusualBedExitsChange;
    }

    public int getUnusualDeep() {
        return this.unusualDeep;
    }

    public void setUnusualDeep(int unusualDeep) {
        this.unusualDeep = unusualDeep;
    }

    public int getUnusualDeepChange() {
        return this.unusualDeepChange;
    }

    public void setUnusualDeepChange(int unusualDeepChange) {
        this.unusualDeepChange = unusualDeepChange;
    }

    public int getUnusualHR() {
        return this.unusualHR;
    }

    public void setUnusualHR(int unusualHR) {
        this.unusualHR = unusualHR;
    }

    public int getUnusualHRChange() {
        return this.unusualHRChange;
    }

    public void setUnusualHRChange(int unusualHRChange) {
        this.unusualHRChange = unusualHRChange;
    }

    public int getUnusualMovement() {
        return this.unusualMovement;
    }

    public void setUnusualMovement(int unusualMovement) {
        this.unusualMovement = unusualMovement;
    }

    public int getUnusualMovementChange() {
        return this.unusualMovementChange;
    }

    public void setUnusualMovementChange(int unusualMovementChange) {
        this.unusualMovementChange = unusualMovementChange;
    }

    public int getUnusualREM() {
        return this.unusualREM;
    }

    public void setUnusualREM(int unusualREM) {
        this.unusualREM = unusualREM;
    }

    public int getUnusualREMChange() {
        return this.unusualREMChange;
    }

    public void setUnusualREMChange(int unusualREMChange) {
        this.unusualREMChange = unusualREMChange;
    }

    public int getUnusualRR() {
        return this.unusualRR;
    }

    public void setUnusualRR(int unusualRR) {
        this.unusualRR = unusualRR;
    }

    public int getUnusualRRChange() {
        return this.unusualRRChange;
    }

    public void setUnusualRRChange(int unusualRRChange) {
        this.unusualRRChange = unusualRRChange;
    }

    public int getUnusualSleepEfficiency() {
        return this.unusualSleepEfficiency;
    }

    public void setUnusualSleepEfficiency(int unusualSleepEfficiency) {
        this.unusualSleepEfficiency = unusualSleepEfficiency;
    }

    public int getUnusualSleepEfficiencyChange() {
        return this.unusualSleepEfficiencyChange;
    }

    public void setUnusualSleepEfficiencyChange(int unusualSleepEfficiencyChange) {
        this.unusualSleepEfficiencyChange = unusualSleepEfficiencyChange;
    }

    public int getUnusualSleepLatency() {
        return this.unusualSleepLatency;
    }

    public void setUnusualSleepLatency(int unusualSleepLatency) {
        this.unusualSleepLatency = unusualSleepLatency;
    }

    public int getUnusualSleepLatencyChange() {
        return this.unusualSleepLatencyChange;
    }

    public void setUnusualSleepLatencyChange(int unusualSleepLatencyChange) {
        this.unusualSleepLatencyChange = unusualSleepLatencyChange;
    }

    public int getUnusualSleepScore() {
        return this.unusualSleepScore;
    }

    public void setUnusualSleepScore(int unusualSleepScore) {
        this.unusualSleepScore = unusualSleepScore;
    }

    /**
     * Returns 0 until set, which is also what a stored no-change value of zero would return.
     */
    public int getUnusualSleepScoreChange() {
        return this.unusualSleepScoreChange;
    }

    public void setUnusualSleepScoreChange(int unusualSleepScoreChange) {
        this.unusualSleepScoreChange = unusualSleepScoreChange;
    }

    public int getUnusualTotalSleepTime() {
        return this.unusualTotalSleepTime;
    }

    public void setUnusualTotalSleepTime(int unusualTotalSleepTime) {
        this.unusualTotalSleepTime = unusualTotalSleepTime;
    }

    public int getUnusualTotalSleepTimeChange() {
        return this.unusualTotalSleepTimeChange;
    }

    public void setUnusualTotalSleepTimeChange(int unusualTotalSleepTimeChange) {
        this.unusualTotalSleepTimeChange = unusualTotalSleepTimeChange;
    }

    public int getUnusualWake() {
        return this.unusualWake;
    }

    public void setUnusualWake(int unusualWake) {
        this.unusualWake = unusualWake;
    }

    public int getUnusualWakeChange() {
        return this.unusualWakeChange;
    }

    public void setUnusualWakeChange(int unusualWakeChange) {
        this.unusualWakeChange = unusualWakeChange;
    }

    /**
     * Returns 0 until set. As an int it cannot hold values outside the int range, unlike the long
     * timestamp fields.
     */
    public int getWentToBed() {
        return this.wentToBed;
    }

    public void setWentToBed(int wentToBed) {
        this.wentToBed = wentToBed;
    }

    public double getAvgHR() {
        return this.avgHR;
    }

    public void setAvgHR(double avgHR) {
        this.avgHR = avgHR;
    }

    public double getAvgHistoryLatency() {
        return this.avgHistoryLatency;
    }

    public void setAvgHistoryLatency(double avgHistoryLatency) {
        this.avgHistoryLatency = avgHistoryLatency;
    }

    public double getAvgRR() {
        return this.avgRR;
    }

    public void setAvgRR(double avgRR) {
        this.avgRR = avgRR;
    }

    public double getAvgHistoryTimeInBed() {
        return this.avgHistoryTimeInBed;
    }

    public void setAvgHistoryTimeInBed(double avgHistoryTimeInBed) {
        this.avgHistoryTimeInBed = avgHistoryTimeInBed;
    }

    /**
     * Held as a double, so an average such as 2.4 is kept rather than truncated to 2.
     */
    public double getAvgHistoryTimesAwake() {
        return this.avgHistoryTimesAwake;
    }

    public void setAvgHistoryTimesAwake(double avgHistoryTimesAwake) {
        this.avgHistoryTimesAwake = avgHistoryTimesAwake;
    }

    /**
     * Stored as a double with no threshold or rounding applied here. How the value is read is left
     * to callers.
     */
    public double getSuggestSleepStudy() {
        return this.suggestSleepStudy;
    }

    public void setSuggestSleepStudy(double suggestSleepStudy) {
        this.suggestSleepStudy = suggestSleepStudy;
    }

    /**
     * Returns 0 until set, which matches none of STRESS_LOW, STRESS_MEDIUM or STRESS_HIGH.
     */
    public int getAvgStressCategory() {
        return this.avgStressCategory;
    }

    public void setAvgStressCategory(int avgStressCategory) {
        this.avgStressCategory = avgStressCategory;
    }

    public int getAvgStress() {
        return this.avgStress;
    }

    /**
     * Does not derive or update avgStressCategory. A caller that changes the average must also set
     * the category if the two should agree.
     */
    public void setAvgStress(int avgStress) {
        this.avgStress = avgStress;
    }

    /**
     * Returns the same map object that is held, so a caller's put or remove changes this instance
     * directly. Looking up a missing key gives null, and unboxing that null into a double throws
     * NullPointerException.
     */
    public HashMap<Integer, Double> getExtraValues() {
        return this.extraValues;
    }

    /**
     * Stores the reference rather than a copy. Later changes the caller makes to that map are seen
     * through getExtraValues, and passing null puts the field back to its unset state.
     */
    public void setExtraValues(HashMap<Integer, Double> extraValues) {
        this.extraValues = extraValues;
    }
}
