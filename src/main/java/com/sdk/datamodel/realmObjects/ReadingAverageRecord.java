/*
 * Realm-stored reading for one sensor id: raw signal bytes, a timestamp and a flag marking whether
 * it was published. It is a plain holder with no logic, and no primary key is declared, so Realm
 * does not reject duplicate records.
 */
package com.sdk.datamodel.realmObjects;

import io.realm.RealmObject;

public class ReadingAverageRecord extends RealmObject {

    private String sensorId;
    private byte[] signalData;
    private long timestamp;
    private boolean wasPublished;

    /**
     * Realm needs this public no-argument constructor.
     */
    public ReadingAverageRecord() {
    }

    public String getSensorId() {
        return sensorId;
    }

    public void setSensorId(String sensorId) {
        this.sensorId = sensorId;
    }

    public byte[] getSignalData() {
        return signalData;
    }

    public void setSignalData(byte[] signalData) {
        this.signalData = signalData;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean getWasPublished() {
        return wasPublished;
    }

    public void setWasPublished(boolean wasPublished) {
        this.wasPublished = wasPublished;
    }
}
