package com.obnomex.icon.datamodel.orm;

/**
 * Entity mapped to table "READING_AVERAGE_RECORD": ten readings' algorithm output, kept for upload.
 */
public class ReadingAverageRecord {

    private Long id;
    private String sensorId;
    private byte[] signalData;
    private Long timestamp;
    private Boolean wasPublished;

    public ReadingAverageRecord() {
    }

    public ReadingAverageRecord(Long id, String sensorId, byte[] signalData, Long timestamp, Boolean wasPublished) {
        this.id = id;
        this.sensorId = sensorId;
        this.signalData = signalData;
        this.timestamp = timestamp;
        this.wasPublished = wasPublished;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Boolean getWasPublished() {
        return wasPublished;
    }

    public void setWasPublished(Boolean wasPublished) {
        this.wasPublished = wasPublished;
    }
}
