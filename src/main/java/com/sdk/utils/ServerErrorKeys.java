/*
 * Names the integer status codes: 0 for success, small numbers for operation and user failures,
 * and 404 and 500 as HTTP status numbers. Every value is distinct. Codes 0 through 27 and 30 are
 * all taken, while 28 and 29 are not. Any new code must avoid the numbers already in use,
 * including those declared in the separate groups further down.
 */
package com.sdk.utils;

/**
 * Server error keys
 */
public class ServerErrorKeys {

    // Error codes
    public static final int OPERATION_FAILED = 1;
    public static final int INVALID_REQUEST_PARAMS = 2;
    public static final int INVALID_SENSOR_ID = 5;
    public static final int DB_TIMEOUT = 8;
    public static final int CONNECTION_TIMEOUT = 10;
    public static final int INVALID_HEADERS = 12;
    public static final int SENSOR_ASSIGNED_TO_OTHER_USER = 13;
    public static final int CREATING_TOKEN_FAILED = 14;
    public static final int ADDING_USER_FAILED = 15;
    public static final int EMPTY_INPUT = 16;
    public static final int IGNORE_PACKETS = 17;
    public static final int DATA_TOO_LONG = 18;
    public static final int FOLLOWING_REQUEST_DOESNT_EXIST = 19;
    public static final int USER_DOESNT_EXIST = 20;
    public static final int USER_CANT_FOLLOW_HIMSELF = 21;
    public static final int NO_PERMISSION_TO_ACCESS_DATA = 22;
    public static final int RESOURCE_DOSENT_EXIST = 23;
    public static final int RESOURCE_IS_UP_TO_DATE = 24;
    public static final int RETURNING_FULL_OBJECT = 25;
    public static final int NO_PERMISSION = 26;
    public static final int FOLLOWING_REQUEST_EXIST = 27;
    public static final int ALREADY_HAS_5_FOLLOWERS = 30;

    /**
     * Value 11 fills the gap between CONNECTION_TIMEOUT (10) and INVALID_HEADERS (12), although it
     * is declared apart from them.
     */
    public static final int USER_IS_LOGGED_IN_FROM_OTHER_DEVICE = 11;

    // User error codes
    public static final int INCORRECT_USERNAME_OR_PASSWORD = 3;
    public static final int USERNAME_ALREADY_EXISTS = 4;
    public static final int TOKEN_EXPIRED = 6;
    public static final int OTHER_USER_CONTROLS_THE_DEVICE = 9;
    /**
     * Value 7 sits in the user group, between TOKEN_EXPIRED (6) and DB_TIMEOUT (8).
     */
    public static final int UNKNOWN_ERROR = 7;

    // Success code
    public static final int SUCCESS = 0;

    // Server error codes
    public static final int SERVER_ERROR_CODE = 404;
    /**
     * These are HTTP status numbers, far above the application codes, so they cannot collide with
     * any of them.
     */
    public static final int SERVER_UNEXEPTED_ERROR_CODE = 500;

}
