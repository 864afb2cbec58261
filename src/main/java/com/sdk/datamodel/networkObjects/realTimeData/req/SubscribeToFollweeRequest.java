/*
 * Request body that nests a UserRealTimeReq under the key user, so the username sits one level
 * down in the JSON.
 */
package com.sdk.datamodel.networkObjects.realTimeData.req;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SubscribeToFollweeRequest {

    @JsonProperty("user")
    private UserRealTimeReq mUser;

    public SubscribeToFollweeRequest(UserRealTimeReq user) {
        this.mUser = user;
    }
}
