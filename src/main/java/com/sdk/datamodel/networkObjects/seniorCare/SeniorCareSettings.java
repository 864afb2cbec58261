/*
 * Builds senior-care report settings from a flat string map. Keys are matched case-insensitively,
 * and any other key is ignored. An emailsList value is parsed into name/email pairs plus a
 * parallel list of bare addresses. isActive and timeToSend are parsed as integers.
 */
package com.sdk.datamodel.networkObjects.seniorCare;

import com.sdk.managers.LoggerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SeniorCareSettings {

    private static final String TAG = "SeniorCareSettings";

    private boolean mIsActive;
    private int mTimeInSecFromMidnight;
    private ArrayList<EmailSeniorCare> mEmailList = new ArrayList<>();
    private List<String> emails = new ArrayList<>();

    public SeniorCareSettings(Map<String, String> response) {
        for (Map.Entry<String, String> pair : response.entrySet()) {
            String key = pair.getKey();
            String value = pair.getValue();
            if (key.equalsIgnoreCase("emailsList")) {
                LoggerManager.getInstance().writeDebugDataToLog(TAG, "followee report list : " + value);
                // entries are "name##email", separated by commas
                String[] data = value.split(",");
                for (int i = 0; i < data.length; i++) {
                    String[] mail = data[i].split("##");
                    // Entries without ## are skipped. For a##b##c only the first two parts are
                    // used, giving name a and email b.
                    if (mail.length > 1) {
                        EmailSeniorCare email = new EmailSeniorCare(mail[0], mail[1]);
                        mEmailList.add(email);
                        emails.add(mail[1]);
                    }
                }
            } else if (key.equalsIgnoreCase("isActive")) {
                // Only the value 1 counts as active. parseInt throws NumberFormatException on
                // non-numeric text, which aborts the whole constructor.
                mIsActive = Integer.parseInt(value) == 1;

            } else if (key.equalsIgnoreCase("timeToSend")) {
                mTimeInSecFromMidnight = Integer.parseInt(value);
            }
        }
    }

    public int getTimeInSecFromMidnight() {
        // Uses integer division by 3600, so 30600 stored seconds returns 8 and the leftover
        // minutes are dropped.
        return mTimeInSecFromMidnight / 3600;
    }

    public boolean isIsActive() {
        return mIsActive;
    }

    /**
     * Returns the live internal list of bare addresses, in the order the entries were parsed.
     */
    public List<String> getFollowerEmails() {
        return emails;
    }
}
