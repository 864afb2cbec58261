/*
 * Builds the relative endpoint strings for server requests. Endpoints without parameters return
 * just their method name. Read endpoints get a query string built from the key constants below.
 * Every String argument goes through Uri.encode, while numbers and booleans are appended through
 * plain string conversion. All methods are static and keep no state, so they can be called in any
 * order. Each builder writes its query keys in its own order, and the order differs between
 * builders.
 */
package com.sdk.managers.volley;

import android.net.Uri;

import java.util.Locale;

/**
 * Builds relative endpoint paths with their query strings for server requests. User names are
 * URL-encoded; other values are appended as given.
 */
public class RequestStringBuilder {

    // Request parameters
    private static final String USER = "user";
    /**
     * Lower bound of a time range. The range builders send both from and to, while the delta
     * builders send only from.
     */
    private static final String FROM = "from";
    private static final String TO = "to";
    private static final String SORT = "sort";
    private static final String SIZE = "size";
    private static final String PAGE = "page";
    /**
     * Only getSleepAVGFrom sends this key, and always with the literal value true.
     */
    private static final String IS_REDUCED = "isReduced";
    /**
     * Used only by getSleepSummeryComplete, which asks for a single point in time instead of a
     * range.
     */
    private static final String TIME_STAMP = "timestamp";
    private static final String SUPPORTS_COMPRESSION = "supportsCompression";
    /**
     * Only downloadImageForUser writes this key, filling it from its timeStampInSec argument.
     */
    private static final String MODIFIED = "modified";
    private static final String IS_FOR_FOLLOWING_REQUEST = "isForFollowingRequest";
    /**
     * downloadFcmImageForUser sends this key in place of the user key, so that endpoint gets no
     * user parameter.
     */
    private static final String USER_EMAIL = "user_email";

    // Sleeps & Diaries
    private static final String FIND = "getSleepSummary";
    /**
     * The two delta endpoints take only a user and a start time, with no paging.
     */
    private static final String FIND_DELTA = "getSleepSummariesDelta";
    private static final String FIND_DIARY_DELTA = "getSleepDiariesDelta";
    /**
     * Shared by getSleepAVGFrom and getSleepSummeryCompleteFrom. Their queries differ only in key
     * order and in whether isReduced=true is added.
     */
    private static final String FIND_FROM_TO = "getSleepSummariesBetweenTimestamps";
    private static final String FIND_AVG_FROM_TO = "getSleepSummaryKeysBetweenTimestamps";
    private static final String SET_SLEEP_DIARY = "setSleepDiary";
    private static final String GET_SLEEP_DIARIES = "getSleepDiaryRecordsBetweenTimestamps";


    // Real time streaming
    private static final String SUBSCRIBE_TO_FOLLOWEE = "subscribeToFolloweeRealTimeData";
    private static final String UNSUBSCRIBE_FOLLOWEE = "unsubscribeToFolloweeRealTimeData";
    private static final String GET_FOLLOWEE_REAL_TIME_DATA = "getFolloweeRealTimeData";

    // Sharing data
    private static final String SET_SHARE_SLEEP_DATA = "setShareSleepData";
    /**
     * getShareSleepData writes this same path as a literal, so changing this constant does not
     * change that request.
     */
    private static final String GET_SHARE_SLEEP_DATA = "getShareSleepData";
    private static final String GET_SHARE_DATA_THRESHOLDS = "getShareDataThresholds";
    private static final String SET_SHARE_DATA_THRESHOLDS = "setShareDataThresholds";
    private static final String CREATE_FOLLOWEE_REQUEST = "createFollowingRequest";
    private static final String RESPOND_FOLLWING_REQUEST = "respondFollowingRequest";
    private static final String GET_PEERS = "getPeers";
    private static final String GET_PEERS_NOTIFICATION = "getPeersNotifications";
    private static final String REMOVE_FOLLOWER = "removeFollower";
    private static final String REMOVE_FOLLOWEE = "removeFollowee";


    //Images
    private static final String UPLOAD_IMAGE = "uploadImage";
    private static final String DELETE_IMAGE = "deleteImage";
    private static final String DOWNLOAD_IMAGE = "downloadImage";
    private static final String DOWLOAD_FCM_IMAGE = "downloadImageForFCM";

    private static final String SET_FCM_TOKEN = "setFCMToken";

    // Logs
    private static final String UPLOAD_LOGS = "uploadLogs";

    /**
     * Keys come in this order: user, from, page, size, to, isReduced, supportsCompression. For
     * example, ("u1", 10, 20, 0, 50, false) gives
     * "getSleepSummariesBetweenTimestamps?user=u1&from=10&page=0&size=50&to=20&isReduced=true&supportsCompression=false".
     */
    public static String getSleepAVGFrom(String uuid, long timeStampFrom, long timeStampTo , int page, int size , boolean isSupportCompression) {
        return FIND_FROM_TO + "?" + USER + "=" + Uri.encode(uuid) + "&" + FROM + "=" + timeStampFrom +
                "&" + PAGE + "=" + page + "&" + SIZE + "=" + size + "&" + TO + "=" + timeStampTo + "&" + IS_REDUCED + "=true&" +
                SUPPORTS_COMPRESSION + "=" + isSupportCompression;
    }

    /**
     * timeStamp goes under the "timestamp" key. For example, ("u1", 100, true) gives
     * "getSleepSummary?user=u1&timestamp=100&supportsCompression=true".
     */
    public static String getSleepSummeryComplete(String uuid, long timeStamp, boolean isSupportCompression) {
        return FIND + "?" + USER + "=" + Uri.encode(uuid) + "&" + TIME_STAMP + "=" + timeStamp +
                "&" + SUPPORTS_COMPRESSION + "=" + isSupportCompression;
    }

    /**
     * Same endpoint as getSleepAVGFrom but without isReduced. Keys follow the order user, from,
     * to, page, size, supportsCompression.
     */
    public static String getSleepSummeryCompleteFrom(String uuid, long from, long to, int page, int size, boolean isSupportCompression) {
        return FIND_FROM_TO + "?" + USER + "=" + Uri.encode(uuid) + "&"
                + FROM + "=" + from + "&"
                + TO + "=" + to + "&"
                + PAGE + "=" + page + "&"
                + SIZE + "=" + size + "&"
                + SUPPORTS_COMPRESSION + "=" + isSupportCompression;
    }

    public static String getSleepSummariesDelta(String user, long from) {
        // Locale.US keeps the output independent of the device locale. For example, ("a b", 5)
        // gives "getSleepSummariesDelta?user=a%20b&from=5", because Uri.encode turns the space
        // into %20.
        return String.format(Locale.US, "%s?%s=%s&%s=%s", FIND_DELTA, USER, Uri.encode(user), FROM, from);
    }

    /**
     * Returns the bare endpoint name with no query string.
     */
    public static String setSleepDiary() {
        return SET_SLEEP_DIARY;
    }


    /**
     * Uses the same key order as getSleepSummeryCompleteFrom. For example, ("u1", 1, 2, 0, 10,
     * true) gives
     * "getSleepDiaryRecordsBetweenTimestamps?user=u1&from=1&to=2&page=0&size=10&supportsCompression=true".
     */
    public static String getSleepDiary(String user, long timeStampFrom, long timeStampTo, int page, int size, boolean isSupportCompression) {
        return GET_SLEEP_DIARIES + "?" + USER + "=" + Uri.encode(user)
                + "&" + FROM + "=" + timeStampFrom
                + "&" + TO + "=" + timeStampTo
                + "&" + PAGE + "=" + page
                + "&" + SIZE + "=" + size
                + "&" + SUPPORTS_COMPRESSION + "=" + isSupportCompression;
    }

    public static String getSleepDiariesDelta(String user, long from) {
        // Same layout as getSleepSummariesDelta with the diary endpoint. For example, ("u1", 7)
        // gives "getSleepDiariesDelta?user=u1&from=7".
        return String.format(Locale.US, "%s?%s=%s&%s=%s", FIND_DIARY_DELTA, USER, Uri.encode(user), FROM, from);
    }

    /**
     * Like the other builders without parameters below, this returns just the constant, with no
     * "?" attached.
     */
    public static String subscribeToFolloweeRealTimeData() {
        return SUBSCRIBE_TO_FOLLOWEE;
    }

    public static String unSubscribeFollweeRealTimeData() {
        return UNSUBSCRIBE_FOLLOWEE;

    }

    public static String getFolloweeRealTimeData() {
        return GET_FOLLOWEE_REAL_TIME_DATA;
    }

    public static String setShareSleepData() {
        return SET_SHARE_SLEEP_DATA;
    }

    public static String getShareSleepData(String userName) {
        // For example, "a@b" gives "getShareSleepData?user=a%40b", because Uri.encode escapes the
        // @.
        return "getShareSleepData?user=" + Uri.encode(userName);
    }

    public static String getShareDataThresholds() {
        return GET_SHARE_DATA_THRESHOLDS;
    }

    public static String setShareDataThresholds() {
        return SET_SHARE_DATA_THRESHOLDS;
    }

    public static String creatFolloweeRequest() {
        return CREATE_FOLLOWEE_REQUEST;
    }

    public static String respondFolloweingRequest() {
        return RESPOND_FOLLWING_REQUEST;
    }

    public static String getPeers() {
        return GET_PEERS;
    }

    public static String getPeersNotification() {
        return GET_PEERS_NOTIFICATION;
    }

    public static String removeFollower() {
        return REMOVE_FOLLOWER;
    }

    public static String removeFollowee() {
        return REMOVE_FOLLOWEE;
    }

    public static String uploadImage() {
        return UPLOAD_IMAGE;
    }

    public static String deleteImage() {
        return DELETE_IMAGE;
    }

    public static String downloadImageForUser(String user, long timeStampInSec, boolean isForFollowingRequest) {
        // The timestamp is sent under the "modified" key. For example, ("u1", 1700, true) gives
        // "downloadImage?user=u1&modified=1700&isForFollowingRequest=true".
        return DOWNLOAD_IMAGE + "?" + USER + "=" + Uri.encode(user) + "&" + MODIFIED + "=" + timeStampInSec + "&" + IS_FOR_FOLLOWING_REQUEST + "=" + isForFollowingRequest;
    }

    public static String downloadFcmImageForUser(String userEmail) {
        return DOWLOAD_FCM_IMAGE + "?" + USER_EMAIL + "=" + Uri.encode(userEmail);
    }

    public static String uploadLogs() {
        return UPLOAD_LOGS;
    }

    public static String getSetFCMToken() {
        return SET_FCM_TOKEN;
    }
}
