/*
 * Inner request object holding only the username, which Jackson writes from the private field
 * under the key username.
 */
package com.sdk.datamodel.networkObjects.realTimeData.req;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserRealTimeReq {

    @JsonProperty("username")
    private String mUserName;

    public UserRealTimeReq(String userName) {
        this.mUserName = userName;
    }
}
