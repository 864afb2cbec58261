/*
 * Request body for one diary session. It holds a sensor, a user and three long timestamps, and
 * each is annotated for both Jackson and Gson so the two libraries use the same JSON names. The
 * three-argument constructor builds the nested objects from plain strings. The empty constructor
 * lets either library create an instance before it fills the fields.
 */
package com.sdk.datamodel.networkObjects.history.diary.req;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;
import com.sdk.datamodel.networkObjects.domain.Sensor;
import com.sdk.datamodel.networkObjects.domain.User;

public class Session {

    @JsonProperty("sensor")
    @SerializedName("sensor")
    private Sensor mSensor;

    @JsonProperty("user")
    @SerializedName("user")
    private User mUser;

    @JsonProperty("timestamp")
    @SerializedName("timestamp")
    private long mTimeStamp;

    @JsonProperty("utcTimestamp")
    @SerializedName("utcTimestamp")
    private long mUtcTimestamp;

    @JsonProperty("globalTimestamp")
    @SerializedName("globalTimestamp")
    private long mGlobalTimestamp;

    /**
     * empty constructor needed for serialize the class
     */
    public Session() {}

    /**
     * A null MAC address leaves the sensor null instead of wrapping null in a Sensor, but a User
     * is always built from the name. The UTC and global timestamps stay 0 unless they are
     * deserialized.
     */
    public Session(String userName, String macAddress, long timeStamp) {
        if (macAddress == null) {
            this.mSensor = null;
        } else {
            this.mSensor = new Sensor(macAddress);
        }
        this.mUser = new User(userName);
        this.mTimeStamp = timeStamp;
    }

    //------------------------------------- getters ---------------------------------------------

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public Sensor getSensor() {
        return mSensor;
    }

    public User getUser() {
        return mUser;
    }


}
