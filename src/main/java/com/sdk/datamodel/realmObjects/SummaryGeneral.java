/*
 * Realm-stored summary holding a timestamp, a uuid, a JSON string kept unparsed, a session length
 * and a placeholder flag, with plain accessors only.
 */
package com.sdk.datamodel.realmObjects;

import io.realm.RealmObject;

public class SummaryGeneral extends RealmObject {

    private long timeStamp;
    private String uuid;
    /**
     * Stored under the field name isPlaceHolder, while its accessors are isPlaceHolder and
     * setPlaceHolder.
     */
    private boolean isPlaceHolder;
    private String summaryJson;
    private int sessionLength;

    /**
     * No-argument constructor required by Realm.
     */
    public SummaryGeneral() {
    }

    public int getSessionLength() {
        return sessionLength;
    }

    public void setSessionLength(int sessionLength) {
        this.sessionLength = sessionLength;
    }

    public boolean isPlaceHolder() {
        return isPlaceHolder;
    }

    public void setPlaceHolder(boolean placeHolder) {
        isPlaceHolder = placeHolder;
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
}
