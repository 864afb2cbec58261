package com.sdk.datamodel.networkObjects;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An application's record kept on the cloud for the user, by type (e.g. the alarms as a JSON array).
 */
public class CustomRecord {
    @JsonProperty("username")
    private String mUsername;

    @JsonProperty("appId")
    private int mAppId;

    @JsonProperty("type")
    private String mType;

    @JsonProperty("content")
    private String mContent;

    public CustomRecord() {
    }

    public CustomRecord(String username, int appId, String type, String content) {
        mUsername = username;
        mAppId = appId;
        mType = type;
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }
}
