/*
 * Jackson binding for a history session's timing and sensor data, read from the timestamp, sensor,
 * offset_in_sec, utc_timestamp and global_timestamp keys. Only the UTC and global timestamps can
 * be changed after deserialization.
 */
package com.sdk.datamodel.networkObjects.history;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sdk.datamodel.networkObjects.domain.Sensor;

public class Session {
    @JsonProperty("timestamp")
    private long mTimeStamp;

    @JsonProperty("sensor")
    private Sensor mSensor;

    @JsonProperty("offset_in_sec")
    int mOffsetInSec;

    @JsonProperty("utc_timestamp")
    private long mUtcTimestamp;

    /**
     * This is a boxed Long, so an absent global_timestamp stays null, while the primitive fields
     * default to 0.
     */
    @JsonProperty("global_timestamp")
    private Long mGlobalTimestamp;

    public Sensor getmSensor() {
        return mSensor;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public int getOffsetInSec() {
        return mOffsetInSec;
    }

    public long getUtcTimestamp() {
        return mUtcTimestamp;
    }

    public Long getGlobalTimestamp() {
        return mGlobalTimestamp;
    }

    public void setUtcTimestamp(long uclTimestamp) {
        this.mUtcTimestamp = uclTimestamp;
    }

    public void setGlobalTimestamp(Long globalTimestamp) {
        this.mGlobalTimestamp = globalTimestamp;
    }
}
