/*
 * Each constant holds a key's wire name. Several differ from their field names: TIME_TO_SENT holds
 * timeToSend, EMAIL_LIST holds emailsList, and APPID and PHONEID hold appId and phoneId.
 */
package com.sdk.utils;

/**
 * Server keys for json/parameters
 */
public class ServerKeys {

    // User
    public static final String APPID = "appId";
    public static final String USERNAME = "username";
    public static final String NAME = "name";
    public static final String PASSWORD = "password";
    public static final String PHONEID = "phoneId";
    public static final String TOKEN = "token";
    public static final String EMAIL = "email";
    public static final String EMAIL_LIST = "emailsList";
    public static final String CONTACT_LIST = "contactList";
    public static final String TIME_TO_SENT = "timeToSend";
	public static final String STATUS_CODE = "statusCode";
    public static final String IS_ACTIVE = "isActive";


}
