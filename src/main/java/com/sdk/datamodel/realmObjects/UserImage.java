/*
 * Realm-stored user image kept as a text string alongside a user name, a timestamp and a
 * last-update timestamp; accessors only, so nothing here encodes, decodes or compares the
 * timestamps.
 */
package com.sdk.datamodel.realmObjects;

import io.realm.RealmObject;

public class UserImage extends RealmObject {

    /**
     * Not a primary key, so several records may share one user name.
     */
    private String userName;
    private long timeStamp;
    private String image64encoded;
    private long timeStampLastUpdate;

    public UserImage() {
    }

    public String getImage64encoded() {
        return image64encoded;
    }

    public void setImage64encoded(String image64encoded) {
        this.image64encoded = image64encoded;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getTimeStampLastUpdate() {
        return timeStampLastUpdate;
    }

    public void setTimeStampLastUpdate(long timeStampLastUpdate) {
        this.timeStampLastUpdate = timeStampLastUpdate;
    }
}
