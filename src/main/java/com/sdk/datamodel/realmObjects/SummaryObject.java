/*
 * Realm-stored session summary with plain accessors: a JSON string, a uuid, a session length,
 * several timestamps and an offset. No field is derived from another here, so callers must set the
 * timestamps and offset consistently themselves; no primary key is declared, so duplicates are not
 * rejected.
 */
package com.sdk.datamodel.realmObjects;

import io.realm.RealmObject;

public class SummaryObject extends RealmObject {

    private long timeStamp;
    private long timeStampStartSession;
    private long globalTimestamp;
    private long utcTimestamp;
    /**
     * Stored as an int beside the long timestamps; nothing in this class fixes its unit or applies
     * it.
     */
    private int offset;
    private String uuid;
    /**
     * Kept as raw text; nothing in this class parses or checks it.
     */
    private String summaryJson;
    private int sessionLength;


    /**
     * Realm requires this public no-argument constructor.
     */
    public SummaryObject() {
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSummaryJson() {
        return summaryJson;
    }

    public void setSummaryJson(String summaryJson) {
        this.summaryJson = summaryJson;
    }

    public long getTimeStampStartSession() {
        return timeStampStartSession;
    }

    public void setTimeStampStartSession(long timeStampStartSession) {
        this.timeStampStartSession = timeStampStartSession;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public long getUtcTimestamp() {
        return utcTimestamp;
    }

    public void setUtcTimestamp(long utcTimestamp) {
        this.utcTimestamp = utcTimestamp;
    }

    public long getGlobalTimestamp() {
        return globalTimestamp;
    }

    public void setGlobalTimestamp(long globalTimestamp) {
        this.globalTimestamp = globalTimestamp;
    }

    public int getSessionLength() {
        return sessionLength;
    }

    public void setSessionLength(int sessionLength) {
        this.sessionLength = sessionLength;
    }
}
