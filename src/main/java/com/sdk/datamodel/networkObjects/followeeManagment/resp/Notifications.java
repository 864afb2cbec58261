/*
 * Holds two notification lists from one payload, split by the follower_notifications and
 * followee_notifications keys, with both lists using the same Notification type.
 */
package com.sdk.datamodel.networkObjects.followeeManagment.resp;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Notifications {
    @JsonProperty("follower_notifications")
    private List<Notification> mFollowerNotifications;

    @JsonProperty("followee_notifications")
    private List<Notification> mFolloweeNotifications;

    /**
     * Both getters return null when their key is absent from the JSON, because neither field is
     * given a default list.
     */
    public List<Notification> getFollowerNotifications() {
        return mFollowerNotifications;
    }

    public List<Notification> getFolloweeNotifications() {
        return mFolloweeNotifications;
    }
}
