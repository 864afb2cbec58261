/*
 * Pairs an email with a follow request status for Jackson.
 */
package com.sdk.datamodel.networkObjects.followeeManagment.req;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FolloweingRequest {

    /**
     * Jackson writes and reads these constants by name, so renaming one changes the request_status
     * value in the JSON.
     */
    public enum FollowingRequestStatus{
        PENDING,
        ACCEPTED_SENT,
        ACCEPTED,
        DECLINED_SENT,
        DECLINED
    }

    @JsonProperty("email")
    private String mMail;

    @JsonProperty("request_status")
    private FollowingRequestStatus mRequestStatus;


    public FollowingRequestStatus getRequestStatus() {
        return mRequestStatus;
    }

    public String getMail() {
        return mMail;
    }

    /**
     * Leaves the status null.
     */
    public FolloweingRequest(String mail) {
        mMail = mail;
    }

    public FolloweingRequest(String mail,FollowingRequestStatus request) {
        mMail = mail;
        mRequestStatus = request;
    }
}
