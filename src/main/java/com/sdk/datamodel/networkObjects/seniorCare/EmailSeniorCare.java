/*
 * Pair of a display name and an email address, set once in the constructor. SeniorCareSettings
 * builds one from each parsed name##email entry.
 */
package com.sdk.datamodel.networkObjects.seniorCare;

public class EmailSeniorCare {
    private String mName;
    private String mEmail;

    public EmailSeniorCare(String name, String email) {
        this.mName = name;
        this.mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getmName() {
        return mName;
    }
}
