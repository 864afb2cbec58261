/*
 * Holds one reading of a person's vital signs and bed state, filled either through setters or in
 * one step from a real-time response. The converting constructor uses last-known rates when
 * current ones are missing, maps the bed-status string to a boolean, and turns positive alert
 * values into alert flags stored with those values. Fields it does not copy (timestamp, movement
 * density, time in bed, signal quality and the history-rate flags) stay at zero or false until
 * their setters are called.
 */
package com.sdk.datamodel;

import com.sdk.datamodel.networkObjects.realTimeData.resp.UserRealTimeResponse;

import java.io.Serializable;

public class ReadingRecord implements Serializable {

    private long timestamp;
    private int heartRate;
    private int respiratoryRate;
    private int movementDensity;
    private int timeInBed;
    private int hrv;

    /**
     * Each alert flag starts false. The converting constructor sets it true only together with its
     * paired value: heartRateAlert, respiratoryRateAlert or longOOBTimeOfExit. The setters can
     * change a flag and its value independently.
     */
    private boolean isHRAlert = false;
    private boolean isRRAlert = false;
    private boolean isLongOOBAlert = false;

    private int heartRateAlert = 0;
    private int respiratoryRateAlert = 0;
    private int mHrvMin;
    private int mHrvMax;
    private int mStressCategory;

    private boolean isInBed;
    private boolean isHistory;
    private boolean isHistoryHeartRate;
    private boolean isHistoryRespiratoryRate;

    private long longOOBTimeOfExit;

    private long mAlertTimeStamp;
    private String deviceId;

    private int signalQuality;

    /**
     * Leaves every field at its default: zero, false or null.
     */
    public ReadingRecord(){

    }

    public ReadingRecord(UserRealTimeResponse realTimeFollwee){

        // A current value of -1 means no reading, so the last reading is used instead. For
        // example, current -1 and last 72 gives 72, while current 80 gives 80. The fallback value
        // is not checked, so it may itself be -1.
        heartRate = realTimeFollwee.getHeartRate()==-1?realTimeFollwee.getLastHearRate():realTimeFollwee.getHeartRate();
        respiratoryRate = realTimeFollwee.getRespRate()==-1?realTimeFollwee.getLastRespRate():realTimeFollwee.getRespRate();
        // Marks a record built from a real-time response as a live reading rather than a history
        // one.
        isHistory = false;
        // A null status leaves isInBed false. Only the exact string "IB_IN_BED" counts as in bed;
        // any other value gives false.
        if(realTimeFollwee.getInBedStatus()!=null)
            isInBed = realTimeFollwee.getInBedStatus().equals("IB_IN_BED")?true:false;
        // An HRV of -1 leaves hrv at 0, because HRV has no last-value fallback like the rates do.
        // The HRV bounds and stress category below are copied unchecked.
        if(realTimeFollwee.getHRV()!=-1)
            hrv = realTimeFollwee.getHRV();

        mHrvMax = realTimeFollwee.getHRVMax();
        mHrvMin = realTimeFollwee.getHRVMin();
        mStressCategory = realTimeFollwee.getStressCategory();


        mAlertTimeStamp = realTimeFollwee.getAlertTimeStamp();

        // Only a value above zero raises the alert. For example, 120 gives heartRateAlert 120 and
        // isHRAlert true, while 0 or a negative value leaves the flag false and the value 0.
        if(realTimeFollwee.getHRAboveAlertValue()>0){
            heartRateAlert = realTimeFollwee.getHRAboveAlertValue();
            isHRAlert = true;
        }

        // Same rule as for heart rate: a positive value sets both respiratoryRateAlert and
        // isRRAlert.
        if(realTimeFollwee.getRRAboveAlertValue()>0){
            respiratoryRateAlert = realTimeFollwee.getRRAboveAlertValue();
            isRRAlert = true;
        }

        // A positive out-of-bed timestamp is stored as the exit time and raises the long
        // out-of-bed alert. Zero or less leaves both at their defaults.
        if(realTimeFollwee.getLongOutOfBedTimeStamp()>0){
            longOOBTimeOfExit = realTimeFollwee.getLongOutOfBedTimeStamp();
            isLongOOBAlert = true;
        }

        // When the id is null the field simply stays null.
        if(realTimeFollwee.getDeviceId()!=null){
            deviceId = realTimeFollwee.getDeviceId();
        }


    }

    public long getAlertTimeStamp() {
        return mAlertTimeStamp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getHrvMin() {
        return mHrvMin;
    }
    public int getHrvMax() {
        return mHrvMax;
    }

    public boolean isLongOOBAlert() {
        return isLongOOBAlert;
    }

    public void setLongOOBAlert(boolean longOOBAlert) {
        isLongOOBAlert = longOOBAlert;
    }

    public long getLongOOBTimeOfExit() {
        return longOOBTimeOfExit;
    }

    /**
     * Takes an int while the field and its getter use long, so the argument is widened on
     * assignment.
     */
    public void setLongOOBTimeOfExit(int longOOBTimeOfExit) {
        this.longOOBTimeOfExit = longOOBTimeOfExit;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getRespiratoryRate() {
        return respiratoryRate;
    }

    public void setRespiratoryRate(int respiratoryRate) {
        this.respiratoryRate = respiratoryRate;
    }

    public int getMovementDensity() {
        return movementDensity;
    }

    public void setMovementDensity(int movementDensity) {
        this.movementDensity = movementDensity;
    }

    public int getTimeInBed() {
        return timeInBed;
    }

    public void setTimeInBed(int timeInBed) {
        this.timeInBed = timeInBed;
    }

    public boolean isInBed() {
        return isInBed;
    }

    public void setInBed(boolean inBed) {
        isInBed = inBed;
    }

    public int getHrv() {
        return hrv;
    }

    public void setHrv(int hrv) {
        this.hrv = hrv;
    }

    public boolean isHRAlert() {
        return isHRAlert;
    }

    public void setHRAlert(boolean HRAlert) {
        isHRAlert = HRAlert;
    }

    public boolean isRRAlert() {
        return isRRAlert;
    }

    public void setRRAlert(boolean RRAlert) {
        isRRAlert = RRAlert;
    }

    public int getHeartRateAlert() {
        return heartRateAlert;
    }

    public void setHeartRateAlert(int heartRateAlert) {
        this.heartRateAlert = heartRateAlert;
    }

    public int getRespiratoryRateAlert() {
        return respiratoryRateAlert;
    }

    public void setRespiratoryRateAlert(int respiratoryRateAlert) {
        this.respiratoryRateAlert = respiratoryRateAlert;
    }

    public boolean isHistory() {
        return isHistory;
    }

    public void setHistory(boolean history) {
        isHistory = history;
    }

    public boolean isHistoryHeartRate() {
        return isHistoryHeartRate;
    }

    public void setHistoryHeartRate(boolean historyHeartRate) {
        isHistoryHeartRate = historyHeartRate;
    }

    public boolean isHistoryRespiratoryRate() {
        return isHistoryRespiratoryRate;
    }

    public void setHistoryRespiratoryRate(boolean historyRespiratoryRate) {
        isHistoryRespiratoryRate = historyRespiratoryRate;
    }

    public void setAlertTimeStamp(long mAlertTimeStamp) {
        this.mAlertTimeStamp = mAlertTimeStamp;
    }

    public int getStressCategory() {
        return mStressCategory;
    }

    public void setStressCategory(int mStressCategory) {
        this.mStressCategory = mStressCategory;
    }

    public int getSignalQuality() {
        return signalQuality;
    }

    public void setSignalQuality(int signalQuality) {
        this.signalQuality = signalQuality;
    }
}
