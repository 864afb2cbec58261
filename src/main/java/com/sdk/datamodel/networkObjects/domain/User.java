/*
 * Carries a user's uuid under the uuid key for both Jackson and Gson; the empty constructor serves
 * deserialization and the other sets the uuid directly.
 */
package com.sdk.datamodel.networkObjects.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

public class User {

    @JsonProperty("uuid")
    @SerializedName("uuid")
    private String mUUID;

    public String getUUID() {
        return mUUID;
    }

    public User(){

    }
    public User(String uuid){
        mUUID = uuid;
    }
}
