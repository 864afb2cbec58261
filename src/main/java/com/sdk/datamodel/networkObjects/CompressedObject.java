/*
 * Reply envelope whose data key holds the compressed payload as text; the rest of the envelope
 * comes from BaseErrorResponse.
 */
package com.sdk.datamodel.networkObjects;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The envelope of a compressed reply: {"data":"<compressed>","error_code":N}.
 */
public class CompressedObject extends BaseErrorResponse {
    /**
     * Jackson maps the JSON key data onto this field.
     */
    @JsonProperty("data")
    private String mData;

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }
}
