/*
 * Subscription reply payload that holds the subscribed user's details under user and a ShareData
 * permissions block under permissions_for_followee_data. Jackson sets both fields, and either one
 * stays null when its key is missing.
 */
package com.sdk.datamodel.networkObjects.realTimeData.resp;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sdk.datamodel.networkObjects.followeeManagment.req.ShareData;

public class SubscribeToFolloweeResponse {

    @JsonProperty("user")
    private UserSubscribeResponse mUser;

    @JsonProperty("permissions_for_followee_data")
    private ShareData permissionsForFolloweeData;

    public UserSubscribeResponse getUser() {
        return mUser;
    }

    public ShareData getPermissionsForFolloweeData() {
        return permissionsForFolloweeData;
    }
}
