/*
 * Incoming alert record that Jackson fills from alert_type, timestamp and alert_value, with the
 * alert type mapped onto the nested enum.
 */
package com.sdk.datamodel.networkObjects.realTimeData.resp;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RealTimeAlert {

    @JsonProperty("alert_type")
    private UserAlertType mAlertCode;

    @JsonProperty("timestamp")
    private long timestamp;

    @JsonProperty("alert_value")
    private int mAlertValue;

    public long getTimestamp() {
        return timestamp;
    }

    public int getAlertValue() {
        return mAlertValue;
    }

    public UserAlertType getAlertCode() {
        return mAlertCode;
    }

    /**
     * By default Jackson matches alert_type text against these constant names, so an unlisted name
     * fails deserialization unless the mapper is set up otherwise.
     */
    public enum UserAlertType {
        HR_ABOVE_UPPER_LIMIT_ALERT, RR_ABOVE_UPPER_LIMIT_ALERT, LONG_OUT_OF_BED_ALERT;
    }
}
