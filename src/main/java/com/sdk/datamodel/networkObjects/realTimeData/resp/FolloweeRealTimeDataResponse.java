/*
 * Response payload that wraps one UserRealTimeResponse under the key user. Jackson fills the
 * private field through the implicit no-argument constructor.
 */
package com.sdk.datamodel.networkObjects.realTimeData.resp;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FolloweeRealTimeDataResponse {

    @JsonProperty("user")
    private UserRealTimeResponse mUser;

    public UserRealTimeResponse getUser() {
        return mUser;
    }
}
