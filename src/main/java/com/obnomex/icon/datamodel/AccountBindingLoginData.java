/*
 * Carries the result of an account login or binding step as a Serializable bean: service and user
 * identifiers, the API and auth server URLs, and token fields. Nothing in the class assigns its
 * fields, so they are filled from outside it, for example by deserialization or reflection, and
 * read back through getters only.
 */
package com.obnomex.icon.datamodel;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, Java computes one from the class shape, so adding or retyping
 * a field makes earlier serialized instances unreadable.
 */
public class AccountBindingLoginData implements Serializable {
    private String scope;
    private boolean close;
    private String closedAction;
    private String userId;
    private String serviceID;
    private String inputEmailID;
    private boolean isPhoneNumberIDUsed;
    private String api_server_url;
    private String auth_server_url;

    private String access_token;
    private String token_type;
    private String access_token_expires_in;
    /**
     * The refresh token and its expiry are ints while the access token and its expiry are Strings,
     * so any mapper that fills this object must supply those exact types.
     */
    private int refresh_token;
    private int refresh_token_expires_in;
    private String repassword;

    public String getScope() {
        return scope;
    }

    public String getAccess_token_expires_in() {
        return access_token_expires_in;
    }

    public boolean isClose() {
        return close;
    }

    public String getApi_server_url() {
        return api_server_url;
    }

    public String getServiceID() {
        return serviceID;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isPhoneNumberIDUsed() {
        return isPhoneNumberIDUsed;
    }

    public String getClosedAction() {
        return closedAction;
    }

    public String getAuth_server_url() {
        return auth_server_url;
    }

    public String getToken_type() {
        return token_type;
    }

    public int getRefresh_token() {
        return refresh_token;
    }

    public String getRepassword() {
        return repassword;
    }

    public int getRefresh_token_expires_in() {
        return refresh_token_expires_in;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getInputEmailID() {
        return inputEmailID;
    }
}
