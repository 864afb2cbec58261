/*
 * Carries one image string, which Jackson writes under the JSON key "img".
 */
package com.sdk.datamodel.networkObjects.userImages.req;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UploadImgRequest {

    @JsonProperty("img")
    private String mImg;

    public UploadImgRequest(String mImg) {
        this.mImg = mImg;
    }
}
