/*
 * Adds a generic data payload, read from the data key, to the inherited error code; subclasses fix
 * T to the concrete payload type.
 */
package com.sdk.datamodel.networkObjects;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class BaseResponse<T> extends BaseErrorResponse {

    @JsonProperty("data")
    @SerializedName("data")
    private T mData;

    public BaseResponse() {
        super();
    }

    public T getData() {
        return mData;
    }
}
