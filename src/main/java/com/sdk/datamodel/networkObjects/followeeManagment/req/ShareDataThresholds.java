/*
 * Carries the HR and RR notification thresholds and the out-of-bed window with its on/off switch,
 * under snake_case keys for Jackson. The empty constructor lets Jackson create an instance before
 * setting the fields. The five-argument constructor fills every field at once, and the getters
 * only read them back.
 */
package com.sdk.datamodel.networkObjects.followeeManagment.req;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ShareDataThresholds {

    @JsonProperty("hr_notifications_threshold")
    private int mHRNotificationThresholds;
    @JsonProperty("rr_notifications_threshold")
    private int mRRNotificationThresholds;
    /**
     * Hours are stored as given with no range or order check, so a window from 22 to 6 is kept
     * unchanged.
     */
    @JsonProperty("out_of_bed_from_hour")
    private int mOutOfBedFromHour;
    @JsonProperty("out_of_bed_to_hour")
    private int mOutOfBedToHour;
    /**
     * The JSON key on_off_bed_notifications differs from the field name, so a rename must keep the
     * annotation value for existing JSON to match.
     */
    @JsonProperty("on_off_bed_notifications")
    private boolean mOutOfBedNotifications;

    public ShareDataThresholds(){

    }

    /**
     * The arguments map one to one onto the fields in declaration order, so the thresholds come
     * first and the switch comes last.
     */
    public ShareDataThresholds(int HRNotificationThresholds, int RRNotificationThresholds, int outOfBedFromHour, int outOfBedToHour, boolean outOfBedNotifications) {
        mHRNotificationThresholds = HRNotificationThresholds;
        mRRNotificationThresholds = RRNotificationThresholds;
        mOutOfBedFromHour = outOfBedFromHour;
        mOutOfBedToHour = outOfBedToHour;
        mOutOfBedNotifications = outOfBedNotifications;
    }

    public int getOutOfBedToHour() {
        return mOutOfBedToHour;
    }

    public int getOutOfBedFromHour() {
        return mOutOfBedFromHour;
    }

    public int getRRNotificationThresholds() {
        return mRRNotificationThresholds;
    }

    public int getHRNotificationThresholds() {
        return mHRNotificationThresholds;
    }

    public boolean isOutOfBedNotifications() {
        return mOutOfBedNotifications;
    }



}
