/*
 * Holds one sensor reading snapshot as public, mutable, Serializable fields, with flags marking
 * history entries and in-bed state.
 */
package com.obnomex.icon.datamodel;

import java.io.Serializable;

public class ReadingRecord implements Serializable {
    public long timestamp;
    public int heartRate;
    public int respiratoryRate;
    public int timeInBed;
    public int movementDensity;

    public boolean isHistory;
    public boolean isHistoryRespiratoryRate;
    public boolean isHistoryHeartRate;
    public boolean isInBed;
}
