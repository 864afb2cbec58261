/*
 * Holds the error code read from the error_code key by Jackson or Gson; it stays -1 when the key
 * is absent.
 */
package com.sdk.datamodel.networkObjects;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

public class BaseErrorResponse {

    @JsonProperty("error_code")
    @SerializedName("error_code")
    private int mErrorCode = -1;

    public int getErrorCode() {
        return mErrorCode;
    }

}
