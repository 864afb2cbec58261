/*
 * Carries one follower's sharing choices for Jackson: a follower id plus six booleans, each naming
 * a kind of data or notification to share, under snake_case keys. The second constructor fills the
 * follower id and the flags. The username field is set only when Jackson reads JSON, and
 * getFollowee returns it. The class also implements Serializable so instances can go through Java
 * serialization.
 */
package com.sdk.datamodel.networkObjects.followeeManagment.req;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ShareData implements Serializable {

    /**
     * Keeps a fixed serialization id, so streams written earlier still load after field changes as
     * long as this value stays the same.
     */
    private static final long serialVersionUID = -4361850095653986111L;

    /**
     * No constructor sets this field, so it is null unless Jackson filled it from the username
     * key.
     */
    @JsonProperty("username")
    private String mUsername;

    @JsonProperty("share_sleep_monitoring_data")
    private boolean mShareSleepMonitoringData;
    @JsonProperty("share_hr_notifications")
    private boolean mShareHRNotifications;
    @JsonProperty("share_rr_notifications")
    private boolean mShareRRNotifications;
    @JsonProperty("share_breathing_interruptions_notifications")
    private boolean mShareBreathingInterruptionsNotifications;
    @JsonProperty("share_out_of_bed_notifications")
    private boolean mShareOutOfBedNotifications;
    @JsonProperty("share_summary_and_graphs")
    private boolean mShareSummaryGraphs;
    @JsonProperty("follower")
    private String mFollowerId;

    /**
     * Jackson needs this constructor to create the object before setting the annotated fields.
     */
    public ShareData(){

    }

    /**
     * Sets the follower id and all six flags but leaves the username null.
     */
    public ShareData(String followerId, boolean shareSleepMonitoringData, boolean shareHRNotifications, boolean shareRRNotifications, boolean shareBreathingInterruptionsNotifications, boolean shareOutOfBedNotifications, boolean shareSummaryGraphs) {
        mShareSleepMonitoringData = shareSleepMonitoringData;
        mShareHRNotifications = shareHRNotifications;
        mShareRRNotifications = shareRRNotifications;
        mShareBreathingInterruptionsNotifications = shareBreathingInterruptionsNotifications;
        mShareOutOfBedNotifications = shareOutOfBedNotifications;
        mShareSummaryGraphs = shareSummaryGraphs;
        mFollowerId = followerId;
    }

    public String getFollowerId() {
        return mFollowerId;
    }

    /**
     * Returns the username field, not the follower id.
     */
    public String getFollowee() {
        return mUsername;
    }

    public boolean isShareSleepMonitoringData() {
        return mShareSleepMonitoringData;
    }

    public boolean isShareHRNotifications() {
        return mShareHRNotifications;
    }

    public boolean isShareRRNotifications() {
        return mShareRRNotifications;
    }

    public boolean isShareBreathingInterruptionsNotifications() {
        return mShareBreathingInterruptionsNotifications;
    }

    public boolean isShareOutOfBedNotifications() {
        return mShareOutOfBedNotifications;
    }

    public boolean isShareSummaryGraphs() {
        return mShareSummaryGraphs;
    }
}
