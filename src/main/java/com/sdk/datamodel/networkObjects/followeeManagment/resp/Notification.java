/*
 * Read-only Jackson binding for one notification entry, filled from the name, email and
 * request_status keys; the class has no setters.
 */
package com.sdk.datamodel.networkObjects.followeeManagment.resp;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Notification {
    /**
     * By default Jackson matches request_status by constant name, and any other string fails
     * deserialization.
     */
    public enum NotificationType {
        ACCEPTED_SENT, DECLINED_SENT
    }

    @JsonProperty("name")
    private String mName;

    @JsonProperty("email")
    private String mEmail;

    @JsonProperty("request_status")
    private NotificationType mRequestStatus;

    public String getName() {
        return mName;
    }


    public String getEmail() {
        return mEmail;
    }

    public NotificationType getRequestStatus() {
        return mRequestStatus;
    }
}
