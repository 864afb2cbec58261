/*
 * Carries a sensor's uuid for Jackson; the empty constructor lets the mapper create the object
 * before filling mUUID.
 */
package com.sdk.datamodel.networkObjects.domain;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Sensor {
    @JsonProperty("uuid")
    private String mUUID;

    public String getUUID() {
        return mUUID;
    }

    public Sensor(){

    }
    public Sensor(String uuid){
        mUUID = uuid;
    }
}
