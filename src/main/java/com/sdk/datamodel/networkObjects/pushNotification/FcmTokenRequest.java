/*
 * Write-only request body that pairs a push token with an OS string. Jackson serializes the
 * annotated private fields directly, since there are no getters.
 */
package com.sdk.datamodel.networkObjects.pushNotification;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FcmTokenRequest {

    @JsonProperty("fcm_token")
    private String mFcmToken;

    @JsonProperty("os")
    private String mOS;

    public FcmTokenRequest(String fcmToken, String os) {
        this.mFcmToken = fcmToken;
        this.mOS = os;
    }
}
