/*
 * Subscription details of the followed user: the next sample value as a long, a status string and
 * the username. Jackson fills all three, and they are exposed through getters.
 */
package com.sdk.datamodel.networkObjects.realTimeData.resp;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserSubscribeResponse {

    @JsonProperty("next_sample_ms")
    private long mNextSampleMS;

    @JsonProperty("status")
    private String mStatus;

    @JsonProperty("username")
    private String mUserName;

    public long getNextSampleMS() {
        return mNextSampleMS;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getUserName() {
        return mUserName;
    }
}
