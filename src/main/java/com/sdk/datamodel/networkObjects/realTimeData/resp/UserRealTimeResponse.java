/*
 * Snapshot of one followee's live readings as Jackson reads them from the server. It covers device
 * and in-bed status, heart and respiratory rates, the HRV range, sleep-summary state, alert values
 * and a stress category. Only deserialization sets the fields, and they are exposed read-only
 * through getters. Any key missing from the JSON leaves its field at 0 or null.
 */
package com.sdk.datamodel.networkObjects.realTimeData.resp;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserRealTimeResponse {

    /**
     * Stress levels numbered 1 through 3, visible only within this package.
     */
    static final int STRESS_LOW = 1;
    static final int STRESS_MEDIUM = 2;
    static final int STRESS_HIGH = 3;

    @JsonProperty("device_id")
    private String mDeviceId;

    /**
     * Read as an int here, whereas UserSubscribeResponse maps the same key to a long.
     */
    @JsonProperty("next_sample_ms")
    private int mNextSampleMS;

    @JsonProperty("heart_rate")
    private int mHeartRate;

    @JsonProperty("resp_rate")
    private int mRespRate;

    @JsonProperty("status")
    private String mStatus;

    /**
     * The last_ readings arrive as their own keys beside heart_rate and resp_rate. This class
     * keeps the two apart and never derives one from the other.
     */
    @JsonProperty("last_heart_rate")
    private int mLastHearRate;

    @JsonProperty("last_resp_rate")
    private int mLastRespRate;

    @JsonProperty("in_bed_status")
    private String mInBedStatus;

    @JsonProperty("sleep_sum_status")
    private String mSleepSumStatus;

    @JsonProperty("sleep_sum_version")
    private int mSleepSumVersion;

    @JsonProperty("hr_above_real_time_alert")
    private int mHRAboveAlertValue;

    @JsonProperty("rr_above_real_time_alert")
    private int mRRAboveAlertValue;

    /**
     * Held as an int, while the out-of-bed alert time below is a long.
     */
    @JsonProperty("alert_timestamp")
    private int mAlertTimeStamp;

    @JsonProperty("hrv_max")
    private int mHRVMax;

    @JsonProperty("hrv_min")
    private int mHRVMin;

    @JsonProperty("hrv")
    private int mHRV;

    @JsonProperty("username")
    private String mUserName;

    @JsonProperty("long_out_of_bed_alert")
    private long mLongOutOfBedTimeStamp;

    /**
     * Raw integer from the server. The getter returns it as is, with no mapping or range check.
     */
    @JsonProperty("stress_category")
    private int mStressCategory;

    public String getDeviceId() {
        return mDeviceId;
    }

    public int getHRVMax() {
        return mHRVMax;
    }

    public int getHRVMin() {
        return mHRVMin;
    }

    public int getHRAboveAlertValue() {
        return mHRAboveAlertValue;
    }

    public int getRRAboveAlertValue() {
        return mRRAboveAlertValue;
    }

    public int getHRV() {
        return mHRV;
    }

    public String getSleepSumStatus() {
        return mSleepSumStatus;
    }

    public String getUserName() {
        return mUserName;
    }

    public int getHeartRate() {
        return mHeartRate;
    }

    public int getRespRate() {
        return mRespRate;
    }

    public String getInBedStatus() {
        return mInBedStatus;
    }

    public int getLastHearRate() {
        return mLastHearRate;
    }

    public int getLastRespRate() {
        return mLastRespRate;
    }

    public int getNextSampleMS() {
        return mNextSampleMS;
    }

    public String getStatus() {
        return mStatus;
    }

    public int getSleepSumVersion() {
        return mSleepSumVersion;
    }

    public int getAlertTimeStamp() {
        return mAlertTimeStamp;
    }

    public long getLongOutOfBedTimeStamp() {
        return mLongOutOfBedTimeStamp;
    }

    public int getStressCategory() {
        return mStressCategory;
    }
}
