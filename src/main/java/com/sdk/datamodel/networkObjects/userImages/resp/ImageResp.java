/*
 * Read-only holder that Jackson fills from the "img" and "modified" JSON keys through the
 * annotated private fields, because it has no setters.
 */
package com.sdk.datamodel.networkObjects.userImages.resp;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ImageResp   {
    @JsonProperty("img")
    private String mImg64;
    @JsonProperty("modified")
    private long mModified;

    public String getImg64() {
        return mImg64;
    }

    public long getModified() {
        return mModified;
    }
}
