/*
 * Singleton Volley client for a cloud sleep service. It first asks a URL broker for the base
 * server URL, then sends account, sensor, sharing, history and custom-record calls against that
 * URL with the user's token in headers. Header-style calls go through requestWithCheckForURLBroker
 * and getRequest, which read a status code from CloudResponse; JSON calls go through
 * requestWithToken or request, which log in again on HTTP 401 and resend. A repeating task started
 * by initialize calls setRealTimeData, which takes batches from rawPackets (filled by appendPacket
 * or restoreRealTimeData), gzips them, posts them synchronously and adapts batch size and delay
 * from the reply headers. initialize must run before any other call, because it sets mContext and
 * mRequestQueue and loads the stored user that most requests read their token from.
 */
package com.sdk.managers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sdk.datamodel.User;
import com.sdk.datamodel.networkObjects.BaseErrorResponse;
import com.sdk.datamodel.networkObjects.BaseResponse;
import com.sdk.datamodel.networkObjects.CustomRecord;
import com.sdk.datamodel.networkObjects.CustomRecordArrayResponse;
import com.sdk.datamodel.networkObjects.CustomRecordResponse;
import com.sdk.datamodel.networkObjects.followeeManagment.req.FolloweingRequest;
import com.sdk.datamodel.networkObjects.followeeManagment.req.ShareData;
import com.sdk.datamodel.networkObjects.followeeManagment.req.ShareDataThresholds;
import com.sdk.datamodel.networkObjects.followeeManagment.resp.GetShareData;
import com.sdk.datamodel.networkObjects.followeeManagment.resp.GetShareDataThresholds;
import com.sdk.datamodel.networkObjects.followeeManagment.resp.ResponseNotifications;
import com.sdk.datamodel.networkObjects.followeeManagment.resp.ResponsePeers;
import com.sdk.datamodel.networkObjects.history.Diary;
import com.sdk.datamodel.networkObjects.history.ResponseSleepSummaryDelta;
import com.sdk.datamodel.networkObjects.history.SleepSummaryComplete;
import com.sdk.datamodel.networkObjects.history.diary.resp.ResponseDiary;
import com.sdk.datamodel.networkObjects.history.diary.resp.ResponseSetDiary;
import com.sdk.datamodel.networkObjects.history.resp.ResponseSleepSummariesComplete;
import com.sdk.datamodel.networkObjects.history.resp.ResponseSleepSummaryComplete;
import com.sdk.datamodel.networkObjects.history.resp.ResponseSleepSummaryKeys;
import com.sdk.datamodel.networkObjects.pushNotification.FcmTokenRequest;
import com.sdk.datamodel.networkObjects.realTimeData.req.SubscribeToFollweeRequest;
import com.sdk.datamodel.networkObjects.realTimeData.req.UserRealTimeReq;
import com.sdk.datamodel.networkObjects.realTimeData.resp.ResponseRealTimeData;
import com.sdk.datamodel.networkObjects.realTimeData.resp.ResponseSubscribe;
import com.sdk.datamodel.networkObjects.userImages.req.UploadImgRequest;
import com.sdk.datamodel.networkObjects.userImages.resp.DownloadImageResp;
import com.sdk.datamodel.realmObjects.ReadingAverageRecord;
import com.sdk.managers.BLE.BLEManager;
import com.sdk.managers.volley.CloudRequest;
import com.sdk.managers.volley.CloudResponse;
import com.sdk.managers.volley.JacksonRequest;
import com.sdk.managers.volley.Mapper;
import com.sdk.managers.volley.MultipartRequest;
import com.sdk.managers.volley.RequestStringBuilder;
import com.obnomex.icon.receivers.NetworkConnectivityReceiver;
import com.sdk.utils.TimeUtils;
import com.sdk.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.zip.GZIPOutputStream;

@SuppressWarnings({"DanglingJavadoc", "WeakerAccess", "unused"})
public class NetworkAPIManager {

    private final static String TAG = NetworkAPIManager.class.getSimpleName();
    // Compared with the raw HTTP status of a Volley error (networkResponse.statusCode). This is
    // separate from NetworkAPIStatusCode.TokenExpired, which is read from the service's own status
    // header on a response that arrived normally.
    private final static int TOKEN_EXPIRED = 401;   //access denied - 401
    private static final int FOLLOWER = 0;
    // The hasSensor response header is parsed as an int and compared with this value, so "1" gives
    // true and any other number gives false; a missing header also gives false in
    // getUserFromHeaders.
    private static final int HAS_SENSOR = 1;
    // Held while login and register build and queue their request, while the broker request is
    // built, and again inside the broker response handler that writes mBaseServerUrl and
    // mCanSendRequests. Callbacks of login and register run later, outside this lock.
    private static final Object instanceSyncObj = new Object();
    // Guards rawPackets. setRealTimeData holds this lock and then packetSendingSyncObject for a
    // whole send, including its wait of up to 120 seconds, so appendPacket and restoreRealTimeData
    // block until that send ends. Any new code that takes both locks must take them in this same
    // order.
    private static final Object packetLoadingSyncObject = new Object();
    private static final Object packetSendingSyncObject = new Object();
    // Endpoint that getCloudServerUrlFromBroker posts to. setURLBroker replaces it for the whole
    // process.
    private static String sUrlBroker = "https://live-ub.sleep-service.example/URLBroker/getUrl.htm";
    // Platform name sent along with the FCM token in registerFcmToken.
    private static String OS = "android";
    // Local broadcast sent by shouldRestoreRealTimeData when enough unsent signal data is stored
    // to offer a restore; it has no extras.
    public static final String kBroadcastPacketsAvailable= "com.cynerel.NetworkAPIManager.PacketsAvailable";
    // Local broadcast sent when the real-time upload gets InvalidSensor; the status id travels
    // under STATUS_CODE_KEY.
    public static final String kBroadcastInvalidSensor = "com.cynerel.NetworkAPIManager.InvalidSensor";
    // Local broadcast sent wherever the server answers UserLoggedInFromOtherDevice: in the upload
    // loop, in getRequest's re-login, in requestWithToken's re-login and in loginError.
    public static final String kBroadcastAccountInUse = "com.cynerel.NetworkAPIManager.AccountInUse";
    // Integer extra on kBroadcastRestoreSent carrying the restore percentage computed in
    // setRealTimeData.
    public static final String kExtraProgress = "com.cynerel.NetworkAPIManager.ExtraProgress";
    // Sent once the queue is empty while a restore is running, after the remaining unsent records
    // are cleared.
    public static final String kBroadcastRestoreComplete = "com.cynerel.NetworkAPIManager.RESTORE_PACKETS_COMPLETE";
    public static final String kBroadcastRestoreSent = "com.cynerel.NetworkAPIManager.RESTORE_PACKETS_PROGRESS";
    public static final String STATUS_CODE_KEY = "NetworkAPIStatusCode";
    // The three version parts are set together by setAPIKey. The broker body's "version" is prefix
    // + version + suffix, while login and register send only version + suffix as appVersion.
    // getCloudServerUrlFromBroker may overwrite sSuffix from preferences when dev version mode is
    // on.
    private static  String sPrefix = null;
    private static  String sVersion = null;
    private static  String sSuffix = null;
    // Number of extra broker attempts requestWithCheckForURLBroker makes after a server failure.
    // The counter is one shared field for all callers and is reset only when a broker call
    // succeeds.
    private static int NUM_RETRY_BROKER = 3;

    // Page size passed, with offset 0, to the paged history endpoints. Only the first page of up
    // to 100 items is requested.
    private final int MAX_PAGING = 100;
    // Threshold in bytes of summed signal data, 5,000,000. Below it shouldRestoreRealTimeData
    // deletes the unsent records instead of offering a restore.
    private final int unsentPacketRestoreMinSize = 5000000;

    // Default batch of 10 records per upload. The server counts in packets ten times larger:
    // nPackets is records × 10 and nextMsgMaxPackets is divided by 10.
    private final int defaultNextMaxPackets = 10;
    // Default delay in milliseconds between upload cycles. The scheduling in initialize also uses
    // it as the lower bound for any delay the server asks for.
    private final int defaultNextMessageDelay = 5000;

    // Base server URL returned by the broker. Null or empty means the broker must be asked first.
    // Dev mode replaces it as a URL prefix in most request builders, but not in getSyncRequest or
    // getFolloweeRealTimeData.
    private String mBaseServerUrl;

    // Created in initialize with a HurlStack. Anything that adds to it before initialize would
    // fail on null.
    private RequestQueue mRequestQueue;
    private Context mContext;

    // FIFO of records waiting to upload. setRealTimeData sends from the head and removes what the
    // server accepted; it is replaced wholesale by restoreRealTimeData.
    private ArrayList<ReadingAverageRecord> rawPackets;

    // Uncompressed bytes sent so far during a restore, the numerator of the progress percentage.
    int totalDataSent = 0;

    private boolean mCanSendRequests = false;

    // Handler() binds to the Looper of the thread that constructs the singleton. Every upload
    // cycle after the first is posted here, so that thread needs a Looper, which the main thread
    // has.
    private Handler packetSendingHandling = new Handler();

    // Counts consecutive loginError attempts. Success and network failure reset it to 0;
    // clearParams resets it too.
    private int mForceLoginCounter = 0;
    // While true, setRealTimeData does nothing. It is set by the TokenExpired upload case and by
    // logout without a URL, and cleared by a successful login, by a network failure in loginError,
    // and by clearParams.
    private boolean isLoginBlock = false;

    // Runs the upload runnable once at start; that run schedules every later run on
    // packetSendingHandling.
    private Thread packetSendingThread;

    // Current user, loaded from preferences in initialize and configure and replaced by login.
    // Most request builders read its token without a null check, so it must be set before they
    // run.
    private User mCurrentUser;
    // Custom header-to-key map given to the last explicit login. Automatic re-logins reuse it so
    // that their User objects carry the same custom keys.
    private Map<String, Integer> mCustomKeys;

    // Batch size and delay for the next upload cycle. setRealTimeData sets them from the server's
    // reply and resets them to the defaults after any failed or unclear reply.
    private int nextMaxPackets = defaultNextMaxPackets;
    private int nextMessageDelay = defaultNextMessageDelay;

    // Restore state. While isRestoringPackets is true, each successful batch broadcasts progress
    // as totalDataSent / totalDataToRestore, and an empty queue ends the restore.
    private boolean isRestoringPackets = false;
    private long totalDataToRestore = 0;
    private int mAppId;
    private boolean mIsLoggedIn = false;

    // Broker retry counter used by requestWithCheckForURLBroker, compared against
    // NUM_RETRY_BROKER.
    private int mUrlBrokerRetryCounter = 0;

    private NetworkAPIManager() {
        rawPackets = new ArrayList<>();
    }

    // Returns the instance created by InstanceHolder's class initializer, which the JVM runs once,
    // on first access, under its own lock. mContext and mRequestQueue stay null until initialize
    // runs.
    public static NetworkAPIManager getInstance() throws NullPointerException {
        return InstanceHolder.INSTANCE;
    }

    // Startup order: store the application context, create the queue, read the saved user JSON,
    // start the upload loop, load the user, then ask the broker for the server URL. The upload
    // thread's first run calls setRealTimeData right away. That call does nothing until
    // mBaseServerUrl is set and a sensor MAC is known.
    static void initialize(@NonNull final Context ctx) throws NullPointerException {
        InstanceHolder.INSTANCE.mContext = ctx.getApplicationContext();
        InstanceHolder.INSTANCE.mRequestQueue = Volley.newRequestQueue(ctx.getApplicationContext(), new HurlStack());
        String jsonUserStr = SharedPreferencesManager.getInstance().getString("Globals.Keys.CyneRel.CurrentLoggedInUser", "");
        InstanceHolder.INSTANCE.packetSendingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                InstanceHolder.INSTANCE.setRealTimeData();
                // The run reschedules itself on the handler after each cycle. The delay is
                // max(nextMessageDelay, 5000): a server delay of 2 s gives 2000 ms and is raised
                // to 5000, while a delay of 30 s gives 30000 ms and is kept. The server can slow
                // the loop but not speed it up past 5 s.
                InstanceHolder.INSTANCE.packetSendingHandling.postDelayed(this, Math.max(InstanceHolder.INSTANCE.nextMessageDelay, InstanceHolder.INSTANCE.defaultNextMessageDelay));
            }
        });
        InstanceHolder.INSTANCE.packetSendingThread.start();

        // An empty stored string means no one has logged in yet, so mCurrentUser stays null.
        if (!TextUtils.isEmpty(jsonUserStr)) {
            InstanceHolder.INSTANCE.mCurrentUser = User.deserialize(jsonUserStr);
        }
        //fetch the server url from the url broker
        InstanceHolder.INSTANCE.getCloudServerUrlFromBroker(null);
    }

    /**
     * Enables or disables a custom (development) server.
     *
     * @param isDevModeServerEnabled whether the custom server is used
     * @param serverUrl              custom server
     */
    public static void setCustomServer(boolean isDevModeServerEnabled, @Nullable final String serverUrl) {

        // getRequest, startRequestWithToken, request, uploadLogs and downloadForFCM read these two
        // preferences each time they build a URL. While the flag is true, the stored server string
        // replaces mBaseServerUrl as the prefix before "/endpoint". Disabling the mode also stores
        // an empty server string.
        if (isDevModeServerEnabled) {
            SharedPreferencesManager.getInstance().putBoolean("Globals.Keys.CyneRel.kDefDevMode", true);
            SharedPreferencesManager.getInstance().putString("Globals.Keys.CyneRel.kDefDevModeServer", serverUrl);
        } else {
            SharedPreferencesManager.getInstance().putBoolean("Globals.Keys.CyneRel.kDefDevMode", false);
            SharedPreferencesManager.getInstance().putString("Globals.Keys.CyneRel.kDefDevModeServer", "");
        }
    }

    /**
     * Logs the caller's stack trace and clears the cached server url
     */
    public void clearURLBrocker(){

        // Every frame of the current thread's stack is written to the debug log, one per line,
        // before the URL is dropped. The log therefore shows which call path caused the next
        // broker lookup.
        StackTraceElement[] stes = Thread.currentThread().getStackTrace();
        StringBuilder b = new StringBuilder();
        for (StackTraceElement ste : stes) {
            String s1 = ste.toString();
            b.append(s1).append('\n');
        }
        LoggerManager.getInstance().writeDebugDataToLog(TAG,"clearUrlBrocker ! " + b.toString());
        // Only the URL is cleared. mCanSendRequests keeps its value, so addToRequestQueue still
        // lets requests through until the next broker reply changes the flag.
        mBaseServerUrl = null;
    }

    /**
     * @param id {@link NetworkAPIStatusCode#getId()}
     * @return {@link NetworkAPIStatusCode}, or UnknownError if no code has this id
     */
    public static NetworkAPIStatusCode getValueById(int id) {
        // Linear scan over the enum. An id no constant uses, such as 8 or 12, returns UnknownError
        // instead of null.
        for (NetworkAPIStatusCode op : NetworkAPIStatusCode.values()) {
            if (op.getId() == id) {
                return op;
            }
        }
        return NetworkAPIStatusCode.UnknownError;
    }

    /**
     * Sets the version parts sent to the server.
     *
     * @param prefix  a string which identify what is the version
     * @param version the custom version
     * @param suffix  version suffix
     */
    static void setAPIKey(String prefix, String version, String suffix) {
        // Stores the version parts used by later broker, login and register calls; requests made
        // before this call use the old values.
        sPrefix = prefix;
        sVersion = version;
        sSuffix = suffix;
    }

    static void setURLBroker(String urlBroker) {
        sUrlBroker = urlBroker;
    }

    public boolean networkState() {
        // True when an active network exists and is connected or still connecting; no active
        // network gives false. The Wi-Fi and cellular checks below only compare the network type,
        // not its connected state.
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    public boolean networkStateWifi() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public boolean networkStateCellular() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    public boolean isRestoringPackets() {
        return isRestoringPackets;
    }

    /**
     * @param email        e-mail address of user
     * @param password     password
     * @param customKeys   custom parameters, will return in User model
     * @param forceOwnership
     * @param isUserRequiment
     * @param listener     listener of the request
     * @see User
     */
    public void login(@NonNull final String email, @NonNull final String password, final Map<String, Integer> customKeys, final boolean forceOwnership, final boolean isUserRequiment, @Nullable final ResponseHandlerListener listener) {
        // Passes null header extras, so only the standard login headers are sent.
        login(email, password, customKeys, null, forceOwnership, isUserRequiment, listener);
    }

    /**
     * @param email        e-mail address of user
     * @param password     password
     * @param customKeys   custom parameters, will return in User model
     * @param listener     listener of the request
     */
    public void login(@NonNull final String email, @NonNull final String password, final Map<String, Integer> customKeys, @Nullable final Map<String, String> headerCustomKeys, final boolean forceOwnership, final boolean isUserRequiment, @Nullable final ResponseHandlerListener listener) {

        // The lock covers only building the headers and queuing the request; the response
        // callbacks run later on Volley's delivery thread, outside the lock.
        synchronized (instanceSyncObj) {
            Map<String, String> headers = new HashMap<>();
            headers.put("username", email);
            headers.put("password", password);
            // Numbers are formatted with Locale.US so the digits stay ASCII whatever the device
            // locale.
            headers.put("appId", String.format(Locale.US, "%d", getAppId()));
            // ANDROID_ID identifies this device to the server. isOverridePhone "1" is sent when
            // forceOwnership is true.
            String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            headers.put("phoneId", id);
            headers.put("isOverridePhone", forceOwnership ? "1" : "0");
            headers.put("appVersion", sVersion + sSuffix);
            headers.put("algsHubVersion", DataParserManager.getAlgsVersion());
            // Only the language part of the device locale is sent, for example "en". offset is the
            // GMT offset from TimeUtils.
            headers.put("locale", mContext.getResources().getConfiguration().locale.getLanguage());
            headers.put("offset", String.format(Locale.US, "%d", TimeUtils.getGmtTimeZoneOffset()));

            // Caller extras are added last, so a key that matches a standard header replaces it;
            // for example, an extra "locale" of "fr" overrides the device language.
            if (headerCustomKeys != null) {
                headers.putAll(headerCustomKeys);
            }

            // Stored before the reply arrives so that automatic re-logins triggered later reuse
            // the same custom key map.
            mCustomKeys = customKeys;

            ResponseHandlerListener listenerWrapper = new ResponseHandlerListener() {
                @Override
                public void onSuccess(CloudResponse response) {
                    // A successful login lifts the upload pause set by TokenExpired or logout.
                    isLoginBlock = false;
                    Map<String, String> headers = response.getRawResponseHeaders();

                    // The new User is built from the login reply headers; getUserFromHeaders needs
                    // the expireInSec header in the reply.
                    mCurrentUser = getUserFromHeaders(headers, customKeys, email);
                    mIsLoggedIn = true;


                    //get previous user
                     final User mPervUser = User.deserialize(SharedPreferencesManager.getInstance().getString("Globals.Keys.CyneRel.CurrentLoggedInUser", ""));
                    //compare
                    if (mPervUser != null && !mPervUser.getEmail().equals(mCurrentUser.getEmail())) {
                        //delete all - everyTime that user is changed clean everything
                        RealmController.getInstance().deleteDataBase();
                        // This runs when the stored previous user's email differs from the new
                        // one. The Realm database was deleted on the line above; now all
                        // preferences are wiped and the sensor is forgotten. The previous user
                        // object was read before the wipe, so it is still in memory below.
                        SharedPreferencesManager.getInstance().deleteAll();
                        BLEManager.getInstance().forgetCurrentSensor();

                    }
                    //update curerntUser
                    if (mPervUser != null) {
                        // HRV limits are carried over from the previously stored user whenever one
                        // existed, even after the wipe for a different email. Only when no user
                        // was stored does the else branch give the fixed defaults 1833, 3722, 1
                        // and 5555.
                        mCurrentUser.setHRVThreshold1(mPervUser.getHRVThreshold1());
                        mCurrentUser.setHRVThreshold2(mPervUser.getHRVThreshold2());
                        mCurrentUser.setHRVMin(mPervUser.getHRVMin());
                        mCurrentUser.setHRVMax(mPervUser.getHRVMax());
                    } else {
                        //set default values of HRV
                        mCurrentUser.setHRVThreshold1(1833);
                        mCurrentUser.setHRVThreshold2(3722);
                        mCurrentUser.setHRVMin(1);
                        mCurrentUser.setHRVMax(5555);
                    }

                    // The password is kept on the in-memory user and, on the next line, in its own
                    // preference. getRequest's re-login reads the in-memory copy; getTokenSync,
                    // requestWithToken, request and the upload loop read the preference.
                    mCurrentUser.setPassword(password);

                    //save password
                    SharedPreferencesManager.getInstance().putString("Globals.Keys.CyneRel.kCurrentUserPassword", password);

                    // Persisted under the key that initialize and configure read at startup. This
                    // comes after the possible deleteAll above, so the new user survives the wipe.
                    SharedPreferencesManager.getInstance().putString("Globals.Keys.CyneRel.CurrentLoggedInUser", mCurrentUser.toJsonString());

                    LoggerManager.getInstance().writeDebugDataToLog(TAG, "USER LOGIN - " + email);
                    //init alarms
                    ESAlarmManager.initialize(mContext, true);

                    // Only explicit logins can request algorithm setup; every automatic re-login
                    // in this class passes false.
                    if (isUserRequiment) {
                        DataParserManager.getInstance().initAndConfigAlgorithms();
                    }
                    // The caller hears about success only after the user, password and alarms are
                    // set up.
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                }

                @Override
                public void onServerFailure(CloudResponse resCode) {
                    if (listener != null) {
                        // Failure details are logged only when the caller supplied a listener.
                        LoggerManager.getInstance().writeDebugDataToLog(TAG,"Login is failed : " + resCode.getStatusCode().name());
                        listener.onServerFailure(resCode);
                    }
                }

                @Override
                public void onVolleyFailure(VolleyError error) {
                    if (listener != null) {
                        if (error != null && error.getMessage() != null) {
                            LoggerManager.getInstance().writeDebugDataToLog(TAG,"user login error - " + error.getMessage());
                        } else {
                            LoggerManager.getInstance().writeDebugDataToLog(TAG,"volley error login");
                        }

                        listener.onVolleyFailure(error);
                    }
                }

                @Override
                public void onStart() {
                    if (listener != null) {
                        listener.onStart();
                    }
                }
            };
            //clear the server url so that every login asks the url broker again
            clearURLBrocker();
            // The URL was just cleared, so this always goes through the broker first and then
            // queues LoginUser.htm with the headers.
            requestWithCheckForURLBroker("LoginUser.htm", headers, listenerWrapper);
        }
    }

    /**
     * Register new user
     *
     * @param email    e-mail address
     * @param password password
     */
    public void register(@NonNull final String email, @NonNull final String password, @NonNull final ResponseHandlerListener listener) {
        // Short form: -1 means "omit this header", peopleInBed is 1, gender 0, hasSensor false,
        // and no name or birthdate is sent.
        register(email, password, null, null, -1, -1, 1, 0, false, -1, -1, -1, -1, listener);
    }

    /**
     * isExist user
     *
     * @param email    e-mail address
     */
    public void isMailExist(@NonNull final String email, @NonNull final ResponseHandlerListener listener) {
        // No token is needed; the email and app id go in headers and the result comes back through
        // the listener's status code.
        Map<String, String> headers = new HashMap<>();
        headers.put("email", email);
        headers.put("appId", String.format(Locale.US, "%d", getAppId()));
        requestWithCheckForURLBroker("IsEmailExists.htm", headers, listener);
    }

    /**
     * Set fcm token
     *
     * @param fcmToken firebase token
     */
    public void registerFcmToken(@NonNull final String fcmToken, @NonNull final Response.Listener<BaseErrorResponse> listener, @NonNull final Response.ErrorListener errorListener) {
        // POSTs the token as a JSON body with the user token header. The last two flags mean an
        // uncompressed request with logging on.
        requestWithToken(Request.Method.POST, new FcmTokenRequest(fcmToken, OS), listener, errorListener, RequestStringBuilder.getSetFCMToken(), BaseErrorResponse.class, false, true);
    }

    /**
     * Register new user
     *
     * @param email                 e-mail address
     * @param password              password
     * @param name                  user's name
     * @param birthdayTimestamp     birthdate in Unix value
     * @param height                height
     * @param weight                weight
     * @param peopleInBed           number of people expected to sleep near the sensor
     * @param gender                gender
     * @param hasSensor             sensor presence
     * @param targetSleepScore      target sleep score
     * @param targetSleepTime       target sleep time
     * @param newsletter            newsletter subscription
     * @param recommendGoToSleep recommendGoToSleep
     * @param listener              listener of the response
     * @see NetworkAPIManager.NetworkAPIStatusCode
     */
    public void register(@NonNull final String email, @NonNull final String password, final String name, final Long birthdayTimestamp, final int height, final int weight, final int peopleInBed, final int gender, final boolean hasSensor, final int targetSleepScore, final long targetSleepTime, final int newsletter, final int recommendGoToSleep, @Nullable final ResponseHandlerListener listener) {
        // Same locking as login: the lock covers only header building and queuing.
        synchronized (instanceSyncObj) {
            Map<String, String> headers = new HashMap<>();
            headers.put("username", email);
            // hasSensor is sent as "1" or "0".
            headers.put("hasSensor", hasSensor ? String.format(Locale.US, "%d", 1) : String.format(Locale.US, "%d", 0));
            headers.put("password", password);
            headers.put("appId", String.format(Locale.US, "%d", getAppId()));
            String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            headers.put("phoneId", id);
            if (name != null) {
                headers.put("name", name);
            }
            // A null birthdate leaves the header out; otherwise the Unix value is sent as plain
            // digits.
            if (birthdayTimestamp != null) {
                headers.put("birthdate", String.format(Locale.US, "%d", birthdayTimestamp));
            }
            // Height and weight are sent multiplied by 1000, so a height of 175 becomes "175000".
            // The value -1 omits the header. The product is int arithmetic.
            if (height != -1) {
                headers.put("height", String.format(Locale.US, "%d", height * 1000));
            }
            if (weight != -1) {
                headers.put("weight", String.format(Locale.US, "%d", weight * 1000));
            }
            // peopleInBed and gender are sent in every case, even when they hold the short form's
            // defaults.
            headers.put("peopleInBed", String.format(Locale.US, "%d", peopleInBed));
            headers.put("gender", String.format(Locale.US, "%d", gender));
            if (targetSleepScore != -1) {
                headers.put("targetSleepScore", String.format(Locale.US, "%d", targetSleepScore));
            }
            if (targetSleepTime != -1) {
                headers.put("targetSleepTime", String.format(Locale.US, "%d", targetSleepTime));
            }
            if (newsletter != -1) {
                headers.put("newsletter", String.format(Locale.US, "%d", newsletter));
            }
            if (recommendGoToSleep != -1) {
                headers.put("recommentGoToSleep", String.format(Locale.US, "%d", recommendGoToSleep));
            }

            headers.put("appVersion", sVersion + sSuffix);

            headers.put("algsHubVersion", DataParserManager.getAlgsVersion());

            headers.put("locale", mContext.getResources().getConfiguration().locale.getLanguage());

            headers.put("offset", String.format(Locale.US, "%d", TimeUtils.getGmtTimeZoneOffset()));

            // Unlike login, this wrapper only logs and forwards; it stores no user or token, so a
            // separate login is needed afterwards.
            ResponseHandlerListener listenerWrapper = new ResponseHandlerListener() {
                @Override
                public void onSuccess(CloudResponse response) {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG,"NEW USER REGISTERED - " + email);
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                }

                @Override
                public void onServerFailure(CloudResponse resCode) {
                    if (listener != null) {
                        LoggerManager.getInstance().writeDebugDataToLog(TAG,"user registration error - " + resCode.getStatusCode());
                        listener.onServerFailure(resCode);
                    }
                }

                @Override
                public void onVolleyFailure(VolleyError error) {
                    if (listener != null) {
                        if (error != null && error.getMessage() != null) {
                            LoggerManager.getInstance().writeDebugDataToLog(TAG,"user registration error - " + error.getMessage());
                        } else {
                            LoggerManager.getInstance().writeDebugDataToLog(TAG,"user registration VolleyError error is null");
                        }
                        listener.onVolleyFailure(error);
                    }
                }

                @Override
                public void onStart() {
                    if (listener != null) {
                        listener.onStart();
                    }
                }
            };
            requestWithCheckForURLBroker("RegisterUser.htm", headers, listenerWrapper);
        }
    }

    /**
     * Log off
     *
     * @param listener listener of the response
     * @see NetworkAPIManager.NetworkAPIStatusCode
     */
    public void logout(@Nullable final ResponseHandlerListener listener) {
        // Without a URL, the user is marked logged out and the upload loop is paused before the
        // broker is asked. The logout request is then built in the broker's success callback.
        if(mBaseServerUrl == null || mBaseServerUrl.length() == 0){
            mIsLoggedIn = false;
            isLoginBlock = true;
            getCloudServerUrlFromBroker(new ResponseHandlerListener() {
                @Override
                public void onSuccess(CloudResponse response) {
                    // getRequest calls the caller's onStart again, so on this path onStart fires
                    // once for the broker call and once for the logout request.
                    CloudRequest request = getRequest("LogoutUser.htm", listener);
                    Map<String, String> headers = new HashMap<>();
                    // The token comes from mCurrentUser, which must be non-null here.
                    headers.put("token", mCurrentUser.getToken());
                    request.setHeaders(headers);
                    LoggerManager.getInstance().writeDebugDataToLog(TAG,"Request - USER LOGOUT");
                    mIsLoggedIn = false;
                    // The broker success that led here set mCanSendRequests to true, so
                    // addToRequestQueue does queue this request.
                    addToRequestQueue(request);
                }

                @Override
                public void onServerFailure(CloudResponse resCode) {
                    if (listener != null){
                        LoggerManager.getInstance().writeDebugDataToLog(TAG,"LogoutUser.htm, server error code " + resCode.getStatusCode());
                        listener.onServerFailure(resCode);
                    }
                }

                @Override
                public void onVolleyFailure(VolleyError error) {
                    if (listener != null){
                        if(error != null && error.getMessage() != null) {
                            LoggerManager.getInstance().writeDebugDataToLog(TAG,"LogoutUser.htm,  error - " + error.getMessage());
                        } else {
                            LoggerManager.getInstance().writeDebugDataToLog(TAG,"LogoutUser.htm, volley error login");
                        }
                       listener.onVolleyFailure(error);
                    }
                }

                @Override
                public void onStart() {
                    if (listener != null){
                        listener.onStart();
                    }
                }
            });
        } else {
            // The URL is already known. The request still goes through addToRequestQueue and is
            // dropped if mCanSendRequests is false.
            CloudRequest request = getRequest("LogoutUser.htm", listener);
            Map<String, String> headers = new HashMap<>();
            headers.put("token", mCurrentUser.getToken());
            request.setHeaders(headers);
            LoggerManager.getInstance().writeDebugDataToLog(TAG,"Request - USER LOGOUT");
                // The logged-in flag is cleared as soon as the request is handed over, before the
                // server's answer is known.
                mIsLoggedIn = false;
            addToRequestQueue(request);

        }

    }

    /**
     * Send e-mail reset password.
     *
     * @param email    e-mail address
     * @param listener listener of the response
     * @see NetworkAPIManager.NetworkAPIStatusCode
     */
    public void restorePassword(@NonNull final String email, @Nullable final ResponseHandlerListener listener) {
        // No token is needed; the reset is keyed by the username and app id.
        Map<String, String> headers = new HashMap<>();
        headers.put("username", email);
        headers.put("appId", String.format(Locale.US, "%d", getAppId()));
        requestWithCheckForURLBroker("ResetPassword.htm", headers, listener);
    }

    /**
     * Change user password.
     *
     * @param currentPassword  current password
     * @param updatedPassword  new password
     * @param listener listener of the response
     * @see NetworkAPIManager.NetworkAPIStatusCode
     */
    public void changePassword(@NonNull final String currentPassword, @NonNull final String updatedPassword, @NonNull final ResponseHandlerListener listener) {
        // The token, old password and new password all travel as headers. The stored password
        // preference is not updated here.
        Map<String, String> headers = new HashMap<>();
        headers.put("token", mCurrentUser.getToken());
        headers.put("oldPassword", currentPassword);
        headers.put("newPassword", updatedPassword);
        requestWithCheckForURLBroker("ChangePassword.htm", headers, listener);
    }

    public boolean isLoggedIn() {
        return mIsLoggedIn;
    }

    /**
     * Marks the user as logged out
     */
    public void onLogOut() {
        this.mIsLoggedIn = false;
    }

    /**
     * Register to a sensor
     *
     * @param sensorMAC ID address of the sensor that will be associated with the user
     * @param listener  listener of the response
     * @see NetworkAPIManager.NetworkAPIStatusCode
     */
    public void registerSensor(@NonNull final String sensorMAC, @Nullable final ResponseHandlerListener listener) {
        // Algorithms are re-initialized before the request is sent, whatever the server then
        // answers.
        Map<String, String> headers = new HashMap<>();
        headers.put("token", mCurrentUser.getToken());
        headers.put("monitorId", sensorMAC);
        LoggerManager.getInstance().writeDebugDataToLog("DadaParserManager -", "restarting algs long sensor disconnection");
        DataParserManager.getInstance().initAndConfigAlgorithms();
        requestWithCheckForURLBroker("RegisterUserSensor.htm", headers, listener);
    }

    /*
     *   *** Section:  Real Time data transmission ***
     */

    /**
     * Queue the unsent packets stored in the database for sending
     */
    public void restoreRealTimeData() {
        // Sums the signal bytes of every unsent record. This sum is the denominator for the
        // restore progress percentage.
        List<ReadingAverageRecord> unsentRecords = RealmController.getInstance().getUnsentAverageRecords();
        long byteSize = 0;
        for (ReadingAverageRecord avgRecordAt : unsentRecords) {
            byteSize += avgRecordAt.getSignalData().length;
        }

        // The in-memory queue is replaced by the unsent database records under the loading lock.
        // Any records appended earlier but missing from that list are dropped from the queue.
        synchronized (packetLoadingSyncObject) {
            rawPackets = new ArrayList<>(unsentRecords);
        }
        // Batching restarts from 10 records every 5 s until the server sends new pacing values.
        nextMaxPackets = defaultNextMaxPackets;
        nextMessageDelay = defaultNextMessageDelay;
        // From now on each successful batch broadcasts progress, and an empty queue completes the
        // restore in setRealTimeData.
        isRestoringPackets = true;
        totalDataSent = 0;
        totalDataToRestore = byteSize;

        // The sensor is disconnected during the restore. setRealTimeData reconnects to the last
        // device when the restore completes.
        BLEManager.getInstance().stopScan();
        BLEManager.getInstance().disconnectFromSensor();
    }

    // Returns -1 when there is nothing to restore; otherwise returns the total unsent signal
    // bytes. A restore is offered only over Wi-Fi and only after a sensor was paired. For example,
    // 3,000,000 bytes are deleted and give -1, while 6,000,000 bytes trigger
    // kBroadcastPacketsAvailable and return 6000000.
    public long shouldRestoreRealTimeData() {
        //restore only over Wi-Fi and when a sensor was paired before
        long totalbyteSize = -1;
        String lastSensorMac = BLEManager.getInstance().getLastSelectedSensorMac();
        if (NetworkConnectivityReceiver.isWifiConnection(mContext) && lastSensorMac != null) {

            List<ReadingAverageRecord> unsentRecords = RealmController.getInstance().getUnsentAverageRecords();

            // No unsent records gives -1 with no broadcast.
            if (unsentRecords == null || unsentRecords.size() == 0) {
                return totalbyteSize;
            }

            long byteSize = 0;
            for (ReadingAverageRecord avgRecordAt : unsentRecords) {
                byteSize += avgRecordAt.getSignalData().length;
            }

            totalbyteSize = byteSize;

            // Small leftovers are deleted instead of restored. A failed delete is only logged, and
            // the result is still -1.
            if (totalbyteSize < unsentPacketRestoreMinSize) {
                try {
                    RealmController.getInstance().clearUnsentAverageRecords();
                } catch (Exception e) {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG,"clearUnsentAverageRecords failed "  + e.getMessage());
                }
                totalbyteSize = -1;
            } else {
                Intent restoreProgressIntent = new Intent(kBroadcastPacketsAvailable);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(restoreProgressIntent);
            }
        }

        return totalbyteSize;
    }

    // Deletes from the database only; rawPackets is left as it is.
    public void deleteUnsentRealTimeData() {
        RealmController.getInstance().clearUnsentAverageRecords();
    }

    public void activateSeniorCare(boolean isActive, @Nullable final ResponseHandlerListener listener) {
        Map<String, String> headers = new HashMap<>();
        headers.put("token", mCurrentUser.getToken());
        // The flag is sent as "1" or "0".
        headers.put("isActive", isActive ? "1" : "0");
        requestWithCheckForURLBroker("ActivateSeniorCare.htm", headers, listener);
    }

    public void addContactToSeniorEmailList(String email, @Nullable final String name, @Nullable ResponseHandlerListener listener) {
        // A null email returns without any callback.
        if (email == null) {
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("token", mCurrentUser.getToken());
        headers.put("contactName", name);
        headers.put("contactEmail", email);
        requestWithCheckForURLBroker("AddContactToSeniorCare.htm", headers, listener);
    }

    public void removeContactFromEmailList(final String email, @Nullable final ResponseHandlerListener listener) {
        if (email == null) {
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("token", mCurrentUser.getToken());
        headers.put("contactToRemove", email);
        requestWithCheckForURLBroker("RemoveContactFromSeniorCare.htm", headers, listener);
    }

    public void setTimeToSendSeniorCareEmail(final int timeToSend, @Nullable final ResponseHandlerListener listener) {
        Map<String, String> headers = new HashMap<>();
        headers.put("token", mCurrentUser.getToken());
        // timeToSend is given in hours and sent in seconds, so 8 becomes "28800".
        headers.put("timeToSend", String.format(Locale.US, "%d", (timeToSend * 3600)));
        requestWithCheckForURLBroker("SetTimeToSendSeniorCareEmail.htm", headers, listener);
    }

    public void setSeniorCareSettings(final boolean isActive, final int timeToSend, final String contactList, final ResponseHandlerListener listener) {
        Map<String, String> headers = new HashMap<>();
        headers.put("token", mCurrentUser.getToken());
        // Here timeToSend is sent as given, with no hour-to-second conversion, together with the
        // contact list and the active flag.
        headers.put("timeToSend", String.format(Locale.US, "%d", timeToSend));
        headers.put("contactList", contactList);
        headers.put("isActive", isActive ? "1" : "0");
        requestWithCheckForURLBroker("SetSeniorCareSettings.htm", headers, listener);
    }

    public void getSeniorCareSettings(@Nullable final ResponseHandlerListener listener) {
        Map<String, String> headers = new HashMap<>();
        headers.put("token", mCurrentUser.getToken());
        requestWithCheckForURLBroker("GetSeniorCareSettings.htm", headers, listener);
    }

    public void updateUserOauthPartnerCode(final int code, final String url, final ResponseHandlerListener listener) {
        LoggerManager.getInstance().writeDebugDataToLog(TAG,"Request - UPDATE USER OAUTH PARTNER CODE " + code);

        Map<String, String> headers = new HashMap<>();
        headers.put("token", mCurrentUser.getToken());
        // The code is sent as decimal digits together with the redirect URI.
        headers.put("authorizationCode", String.format(Locale.US, "%d", code));
        headers.put("redirect_uri", url);

        requestWithCheckForURLBroker("UpdateUserOauthPartnerCode.htm", headers, listener);
    }

    public void deactivateUserOauthPartnerAccount(final ResponseHandlerListener listener) {
        Map<String, String> headers = new HashMap<>();
        headers.put("token", mCurrentUser.getToken());

        requestWithCheckForURLBroker("DeactivateUserOauthPartnerAccount.htm", headers, listener);
    }

    public void uploadImage(final String base64Img, final Response.Listener<BaseErrorResponse> response, final Response.ErrorListener errorListener) {
        // A null image makes the call do nothing; no listener is called.
        if (base64Img != null) {
            requestWithToken(Request.Method.POST, new UploadImgRequest(base64Img), response, errorListener, RequestStringBuilder.uploadImage(), BaseErrorResponse.class, false, false);
        }
    }

    public void downloadImage(final String user, final long timeStampSec, final boolean isFallowing, final Response.Listener<DownloadImageResp> response, final Response.ErrorListener errorListener) {
        if (user != null) {
            // GET with no body. The path is built by RequestStringBuilder from the user, the
            // timestamp in seconds and the following flag.
            requestWithToken(Request.Method.GET, null, response, errorListener, RequestStringBuilder.downloadImageForUser(user, timeStampSec, isFallowing), DownloadImageResp.class, false, false);
        }
    }

    public void downloadForFCM(final String userMail, final String fcmToken, final Response.Listener<DownloadImageResp> response, final Response.ErrorListener errorListener) {
        // This call authenticates with the FCM token instead of the user token, so it works
        // without a logged-in user. The broker is asked first only when no URL is known. A null
        // email or token does nothing and calls no listener.
        if (userMail != null && fcmToken != null && (mBaseServerUrl==null || mBaseServerUrl.length() == 0)) {
            getCloudServerUrlFromBroker(new ResponseHandlerListener() {
                @Override
                public void onSuccess(CloudResponse res) {
                    // Dev mode swaps in the stored custom server; otherwise the URL the broker
                    // just set is used.
                    String url = String.format("%s/%s", SharedPreferencesManager.getInstance().getBoolean("Globals.Keys.CyneRel.kDefDevMode", false) ? SharedPreferencesManager.getInstance().getString("Globals.Keys.CyneRel.kDefDevModeServer", "") : mBaseServerUrl, RequestStringBuilder.downloadFcmImageForUser(userMail));
                    JacksonRequest<DownloadImageResp> request = new JacksonRequest<>(Request.Method.GET, url, null, DownloadImageResp.class, response, errorListener, false, true);
                    Map<String, String> headers = new HashMap<>();
                    headers.put("token", fcmToken);
                    request.setHeaders(headers);
                    // Added straight to the queue, so mCanSendRequests does not gate it.
                    mRequestQueue.add(request);
                }
                @Override
                public void onServerFailure(CloudResponse resCode) {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG,"fcm error - " + resCode.getStatusCode());
                    // A broker server failure reaches the caller as onErrorResponse(null), so the
                    // error listener has to accept null.
                    errorListener.onErrorResponse(null);
                }

                @Override
                public void onVolleyFailure(VolleyError error) {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG,"fcm error code is " + ((error != null && error.getMessage() != null) ? error.getMessage() : "NULL "));
                    errorListener.onErrorResponse(error);
                }

                @Override
                public void onStart() {
                }
            });
        } else if (userMail != null && fcmToken != null) {
            // Same request as in the broker callback, built at once because the URL is already
            // known.
            String url = String.format("%s/%s", SharedPreferencesManager.getInstance().getBoolean("Globals.Keys.CyneRel.kDefDevMode", false) ? SharedPreferencesManager.getInstance().getString("Globals.Keys.CyneRel.kDefDevModeServer", "") : mBaseServerUrl, RequestStringBuilder.downloadFcmImageForUser(userMail));
            JacksonRequest<DownloadImageResp> request = new JacksonRequest<>(Request.Method.GET, url, null, DownloadImageResp.class, response, errorListener, false, true);
            Map<String, String> headers = new HashMap<>();
            headers.put("token", fcmToken);
            request.setHeaders(headers);
            mRequestQueue.add(request);
        }
    }

    public void createFollowingRequest(@NonNull final String email, final Response.Listener<BaseErrorResponse> response, final Response.ErrorListener errorListener) {
        if (email != null) {
            // POSTs the email to start following; a null email sends nothing.
            requestWithToken(Request.Method.POST, new FolloweingRequest(email), response, errorListener, RequestStringBuilder.creatFolloweeRequest(), BaseErrorResponse.class, false, false);
        }
    }

    public void respondFollowingRequest(@NonNull final String mailResponse, final boolean isApproved, final Response.Listener<BaseErrorResponse> response, final Response.ErrorListener errorListener) {
        if (mailResponse != null) {
            // The approval flag picks the status sent: ACCEPTED_SENT when approved, DECLINED_SENT
            // otherwise.
            requestWithToken(Request.Method.POST, new FolloweingRequest(mailResponse, isApproved ? FolloweingRequest.FollowingRequestStatus.ACCEPTED_SENT : FolloweingRequest.FollowingRequestStatus.DECLINED_SENT), response, errorListener, RequestStringBuilder.respondFolloweingRequest(), BaseErrorResponse.class, false, false);
        }
    }

    public void getPeers(final Response.Listener<ResponsePeers> response, final Response.ErrorListener errorListener) {
        requestWithToken(Request.Method.GET, null, response, errorListener, RequestStringBuilder.getPeers(), ResponsePeers.class, false, false);
    }

    public void getNotifications(final Response.Listener<ResponseNotifications> response, final Response.ErrorListener errorListener) {
        requestWithToken(Request.Method.GET, null, response, errorListener, RequestStringBuilder.getPeersNotification(), ResponseNotifications.class, false, false);
    }

    public void removeFollowee(@NonNull final String user, final Response.Listener<BaseErrorResponse> response, final Response.ErrorListener errorListener) {
        // Unlike removeFollower, the user is not checked for null before the request is built.
        requestWithToken(Request.Method.POST, new FolloweingRequest(user), response, errorListener, RequestStringBuilder.removeFollowee(), BaseErrorResponse.class, false, false);
    }

    public void removeFollower(@NonNull final String user, final Response.Listener<BaseErrorResponse> response, final Response.ErrorListener errorListener) {
        if (user != null) {
            requestWithToken(Request.Method.POST, new FolloweingRequest(user), response, errorListener, RequestStringBuilder.removeFollower(), BaseErrorResponse.class, false, false);
        }
    }

    public void setShareSleepData(@NonNull final String followerId, final boolean shareSleepMonitoringData, final boolean shareHRNotifications, final boolean shareRRNotifications, final boolean shareBreathingInterruptionsNotifications, final boolean shareOutOfBedNotifications, final boolean shareSummaryGraphs, final Response.Listener<BaseErrorResponse> listener, final Response.ErrorListener errorListener) {
        // The six sharing flags are packed into one JSON body for the chosen follower.
        ShareData shareData = new ShareData(followerId, shareSleepMonitoringData, shareHRNotifications, shareRRNotifications, shareBreathingInterruptionsNotifications, shareOutOfBedNotifications, shareSummaryGraphs);
        requestWithToken(Request.Method.POST, shareData, listener, errorListener, RequestStringBuilder.setShareSleepData(), BaseErrorResponse.class, false, false);
    }

    public void getShareData(@NonNull final String followerId, final Response.Listener<GetShareData> listener, final Response.ErrorListener errorListener) {
        requestWithToken(Request.Method.GET, null, listener, errorListener, RequestStringBuilder.getShareSleepData(followerId), GetShareData.class, false, false);
    }

    public void setShareSleepDataThresholds(final int hRNotificationThresholds, final int rRNotificationThresholds, final int outOfBedFromHour, final int outOfBedToHour, final boolean outOfBedNotifications, final Response.Listener<BaseErrorResponse> listener, final Response.ErrorListener errorListener) {
        // The thresholds and out-of-bed hours go as a JSON body.
        ShareDataThresholds shareData = new ShareDataThresholds(hRNotificationThresholds, rRNotificationThresholds, outOfBedFromHour, outOfBedToHour, outOfBedNotifications);
        LoggerManager.getInstance().writeDebugDataToLog(TAG,"send : hRNotificationThresholds is , rRNotificationThresholds is " + rRNotificationThresholds + " , outOfBedFromHour is " + outOfBedFromHour + ", outOfBedToHour");
        requestWithToken(Request.Method.POST, shareData, listener, errorListener, RequestStringBuilder.setShareDataThresholds(), BaseErrorResponse.class, false, false);
    }

    public void getShareDataThresholds(final Response.Listener<GetShareDataThresholds> listener, final Response.ErrorListener errorListener) {
        // Logging is on for this GET but compression is off.
        requestWithToken(Request.Method.GET, null, listener, errorListener, RequestStringBuilder.getShareDataThresholds(), GetShareDataThresholds.class, false, true);
    }

    public void uploadLogs(final byte[] fileToUpload, final String fileName, final Response.Listener<NetworkResponse> networkResponse, final Response.ErrorListener errorListener) {
        // Sent as a multipart upload with the token header. It goes straight to the queue, so
        // mCanSendRequests does not gate it. A null file or name does nothing.
        if (fileToUpload != null && fileName != null) {
            String url = String.format("%s/%s", SharedPreferencesManager.getInstance().getBoolean("Globals.Keys.CyneRel.kDefDevMode", false) ? SharedPreferencesManager.getInstance().getString("Globals.Keys.CyneRel.kDefDevModeServer", "") : mBaseServerUrl, RequestStringBuilder.uploadLogs());
            Map<String, String> headers = new HashMap<>();
            headers.put("token", mCurrentUser.getToken());
            MultipartRequest request = new MultipartRequest(url, headers, fileToUpload, fileName, networkResponse, errorListener);
            mRequestQueue.add(request);
        }
    }

    /*
     *   *** Section:  PRIVATE API ***
     */
    void setAppId(final int appId) {
        // The app id is sent as the appId header in login, register, isMailExist and
        // restorePassword and used in custom-record paths; it stays 0 until this is called.
        mAppId = appId;
    }

    int getAppId() {
        return mAppId;
    }

    // Reloads the user from preferences. If none is stored, nothing is sent and no listener is
    // called.
    void configure(final int[] configParams, @Nullable final ResponseHandlerListener listener) {
        mCurrentUser = User.deserialize(SharedPreferencesManager.getInstance().getString("Globals.Keys.CyneRel.CurrentLoggedInUser", ""));
        if (mCurrentUser != null){
            if (mBaseServerUrl == null || mBaseServerUrl.equals("")){
                getCloudServerUrlFromBroker(new ResponseHandlerListener() {
                    @Override
                    public void onSuccess(CloudResponse response) {
                        CloudRequest request = getRequest("Configure.htm", listener);
                        Map<String, String> headers = new HashMap<>();
                        headers.put("token", mCurrentUser.getToken());
                        // bufferLen is the body size in bytes: four per int.
                        headers.put("bufferLen", String.valueOf(configParams.length * 4));
                        headers.put("name", mCurrentUser.getName());
                        headers.put("hasSensor", mCurrentUser.isHasSensor() ? String.valueOf(1) : String.valueOf(0));
                        headers.put("Content-Type", "application/octet-stream");
                        request.setHeaders(headers);
                        // Each int becomes four little-endian bytes, so {1, 256} gives the 8-byte
                        // body 01 00 00 00 00 01 00 00 and bufferLen "8".
                        ByteBuffer buff = ByteBuffer.allocate(configParams.length * 4).order(ByteOrder.LITTLE_ENDIAN);
                        IntBuffer intBuff = buff.asIntBuffer();
                        intBuff.put(configParams);
                        request.setRawBodyParam(buff.array());
                        addToRequestQueue(request);
                    }
                    @Override
                    public void onServerFailure(CloudResponse resCode) {
                        LoggerManager.getInstance().writeDebugDataToLog(TAG,"ServerUrlFromBroker error is " + resCode.getStatusCode().name());
                        if (listener != null){
                            listener.onServerFailure(resCode);
                        }
                        // The failure is forwarded; no configure request is sent.
                        return;
                    }

                    @Override
                    public void onVolleyFailure(VolleyError error) {
                        if (listener != null){
                            if (error != null && error.getStackTrace() != null){
                                LoggerManager.getInstance().writeDebugDataToLog(TAG,"ServerUrlFromBroker error code is " + Arrays.toString(error.getStackTrace()));
                            } else {
                                LoggerManager.getInstance().writeDebugDataToLog(TAG,"ServerUrlFromBroker error empty ");
                            }

                            listener.onVolleyFailure(error);
                        }
                    }

                    @Override
                    public void onStart() {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }
                });
            } else {
                // Same request as the broker branch, built at once because a URL is known; it is
                // dropped by addToRequestQueue if sending is disabled.
                CloudRequest request = getRequest("Configure.htm", listener);
                Map<String, String> headers = new HashMap<>();
                headers.put("token", mCurrentUser.getToken());
                headers.put("bufferLen", String.format(Locale.US, "%d", configParams.length * 4));
                headers.put("name", mCurrentUser.getName());
                headers.put("hasSensor", mCurrentUser.isHasSensor() ? String.format(Locale.US, "%d", 1) : String.format(Locale.US, "%d", 0));
                headers.put("Content-Type", "application/octet-stream");
                request.setHeaders(headers);
                ByteBuffer buff = ByteBuffer.allocate(configParams.length * 4).order(ByteOrder.LITTLE_ENDIAN);
                IntBuffer intBuff = buff.asIntBuffer();
                intBuff.put(configParams);
                request.setRawBodyParam(buff.array());
                addToRequestQueue(request);
            }
        }
    }

    // The method returns before the record is queued. The add runs in an AsyncTask under the
    // loading lock. Plain execute() uses AsyncTask's serial executor, so an append waits behind
    // any running upload task, including that task's network wait.
    synchronized void appendPacket(final ReadingAverageRecord packetToSend) {
        new AsyncTask<ReadingAverageRecord, Void, Void>() {
            @Override
            protected Void doInBackground(ReadingAverageRecord... params) {
                synchronized (packetLoadingSyncObject) {
                    try {
                        // An exception while adding is logged and that record is lost.
                        rawPackets.add(params[0]);
                    } catch (Exception ex) {
                        LoggerManager.getInstance().writeDebugDataToLog(TAG,"Don't add params: " + ex.getMessage());
                    }
                    return null;
                }
            }
        }.execute(packetToSend);
    }

    public void subscribeToFollowee(@NonNull final String userName, final Response.Listener<ResponseSubscribe> responseListener, final Response.ErrorListener errorListener) {
        // Logging is on for the subscribe call.
        requestWithToken(Request.Method.POST, new SubscribeToFollweeRequest(new UserRealTimeReq(userName)), responseListener, errorListener, RequestStringBuilder.subscribeToFolloweeRealTimeData(), ResponseSubscribe.class, false, true);

    }

    public void unSubscribeToFolloweeRealTimeData(@NonNull final String user, final Response.Listener<BaseErrorResponse> response, final Response.ErrorListener errorListener) {
        requestWithToken(Request.Method.POST, new SubscribeToFollweeRequest(new UserRealTimeReq(user)), response, errorListener, RequestStringBuilder.unSubscribeFollweeRealTimeData(), BaseErrorResponse.class, false, false);
    }

    // Blocks the calling thread until Volley delivers, with no timeout. Volley delivers on the
    // main thread, so calling this from the main thread would block the thread the reply must
    // arrive on. Returns null on interruption or any request error.
    ResponseRealTimeData getFolloweeRealTimeData(@NonNull final String userName) {
        RequestFuture<ResponseRealTimeData> requestFuture = RequestFuture.newFuture();
        // Uses mBaseServerUrl directly, without the dev-mode substitution. The request goes
        // straight to the queue.
        JacksonRequest<ResponseRealTimeData> request = new JacksonRequest<>(Request.Method.POST, mBaseServerUrl + "/" + RequestStringBuilder.getFolloweeRealTimeData(), new SubscribeToFollweeRequest(new UserRealTimeReq(userName)), ResponseRealTimeData.class, requestFuture, requestFuture, false, false);
        Map<String, String> headers = new HashMap<>();
        headers.put("token", mCurrentUser.getToken());
        request.setHeaders(headers);
        mRequestQueue.add(request);
        ResponseRealTimeData data;

        try {
            data = requestFuture.get();
            Log.d("", "");

        } catch (InterruptedException e) {
            LoggerManager.getInstance().writeDebugDataToLog(TAG,"InterruptedException: " + e.getMessage());
            data = null;
        } catch (ExecutionException e) {
            // Volley reports HTTP 401 as AuthFailureError. A 401 refreshes the token synchronously
            // through getTokenSync, but this call still returns null, so the caller has to ask
            // again.
            if (e.getCause() instanceof AuthFailureError) {
                if (((AuthFailureError) e.getCause()).networkResponse.statusCode == TOKEN_EXPIRED) {
                    getTokenSync();
                }
            }

            LoggerManager.getInstance().writeDebugDataToLog(TAG,"ExecutionException " + e.getMessage());

            data = null;
        }

        return data;
    }

    void getSleepSummaryComplete(long timeStamp, Response.Listener<ResponseSleepSummaryComplete> responseListener, Response.ErrorListener errorListener) {
        // Compressed and logged GET for one summary of the logged-in user at the given timestamp.
        requestWithToken(Request.Method.GET, null, responseListener, errorListener, RequestStringBuilder.getSleepSummeryComplete(mCurrentUser.getEmail(), timeStamp, true), ResponseSleepSummaryComplete.class, true, true);
    }

    void getSleepSummaryComplete(String uuid, long timeStamp, long timeStampTo, Response.Listener<ResponseSleepSummariesComplete> responseListener, Response.ErrorListener errorListener) {
        // Fetches the first page (offset 0, up to MAX_PAGING) of complete summaries between the
        // two timestamps for the sensor uuid.
        requestWithToken(Request.Method.GET, null, responseListener, errorListener, RequestStringBuilder.getSleepSummeryCompleteFrom(uuid, timeStamp, timeStampTo, 0, MAX_PAGING, true), ResponseSleepSummariesComplete.class, true, false);

    }

    void getSleepSummaryAVG(String uuid, long fromTimeStamp, long toTimeStamp, Response.Listener<ResponseSleepSummaryKeys> responseListener, Response.ErrorListener errorListener) {
        requestWithToken(Request.Method.GET, null, responseListener, errorListener, RequestStringBuilder.getSleepAVGFrom(uuid, fromTimeStamp, toTimeStamp, 0, MAX_PAGING, true), ResponseSleepSummaryKeys.class, true, false);

    }

    void setSleepDiary(Diary diary, Response.Listener<ResponseSetDiary> responseListener, Response.ErrorListener errorListener) {
        requestWithToken(Request.Method.POST, diary, responseListener, errorListener, RequestStringBuilder.setSleepDiary(), ResponseSetDiary.class, false, false);
    }

    void getSleepDiaries(String user, long timeStampFromSec, long timeStampToSec, Response.Listener<ResponseDiary> responseListener, Response.ErrorListener errorListener) {
        // First page of diaries for the user between the two timestamps, uncompressed.
        requestWithToken(Request.Method.GET, null, responseListener, errorListener, RequestStringBuilder.getSleepDiary(user, timeStampFromSec, timeStampToSec, 0, MAX_PAGING, false), ResponseDiary.class, false, false);
    }

    void refreshSleepSummary(String monitorId, Response.Listener<ResponseSleepSummaryComplete> responseListener, Response.ErrorListener errorListener) {
        // The monitor id is put into the path as given; the reply is read as a compressed single
        // summary.
        requestWithToken(Request.Method.GET, null, responseListener, errorListener, String.format(Locale.US, "refreshSleepSummary?monitorId=%s", monitorId), ResponseSleepSummaryComplete.class, true, false);
    }

    // Asks for every summary since timeStampFromSec. On errorCode 0 with data, a new thread fills
    // in timestamps, stores each summary in Realm and then calls the listener on the main thread.
    // Any other reply calls onContentEmpty directly on the delivery thread.
    public void loadAllSummariesFrom(@NonNull final String user, final long timeStampFromSec, final HistoryManager.UserSummaryListener listener) {

        requestWithToken(Request.Method.POST, null, new Response.Listener<ResponseSleepSummaryDelta>() {
            @Override
            public void onResponse(final ResponseSleepSummaryDelta response) {
                if (response.getErrorCode() == 0 && response.getData() != null) {
                    //  get summaries from server
                    //  update records
                    //  inform the listener

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The reply's data list is cast to SleepSummaryComplete without
                            // checks; a wrong element type would fail inside this thread's loop.
                            for (final SleepSummaryComplete complete : (List<SleepSummaryComplete>) (List) response.getData()) {
                                // Raw parameter 16 holds the UTC start in seconds as a Double. It
                                // becomes the session's UTC timestamp, and, when missing, a global
                                // timestamp whose digits are year, month, day, hour, minute and
                                // second.
                                if (complete.getRawSleepParams().containsKey(16)) {
                                    if (complete.getSession().getGlobalTimestamp() == null) {
                                        Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("GNT 0"));
                                        // Seconds are turned into milliseconds; longValue drops
                                        // any fraction first.
                                        utcCalendar.setTimeInMillis(((Double) complete.getRawSleepParams().get(16)).longValue() * 1000L);
                                        SimpleDateFormat globalTimestampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                                        globalTimestampFormat.setTimeZone(TimeZone.getTimeZone("GNT 0"));
                                        Long globsTimestamp = Long.parseLong(globalTimestampFormat.format(utcCalendar.getTime()));
                                        complete.getSession().setGlobalTimestamp(globsTimestamp);
                                    }
                                    complete.getSession().setUtcTimestamp(((Double) complete.getRawSleepParams().get(16)).longValue());
                                }

                                // Each summary is stored with its session times, offset, start,
                                // length and the whole object serialized by Mapper.string.
                                RealmController.getInstance().addSummary(complete.getSession().getTimeStamp(), complete.getSession().getUtcTimestamp(), complete.getSession().getGlobalTimestamp(), complete.getSession().getOffsetInSec(), complete.getSessionStart(), user, Mapper.string(complete), complete.getSessionLength());
                            }

                            // Posting to the main looper runs the listener on the UI thread after
                            // every summary is stored.
                            Handler mainHandler = new Handler(mContext.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onUserSummaryReceived((List) response.getData());
                                    }
                                }
                            });
                        }
                    }).start();

                } else {
                    // onContentEmpty is called even if the listener is null, unlike the other
                    // listener calls here.
                    listener.onContentEmpty();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG,"fcm error code is " + ((error != null && error.getMessage() != null) ? error.getMessage() : "NULL "));
                    listener.onNetworkError(error);
                }
            }
        }, RequestStringBuilder.getSleepSummariesDelta(user, timeStampFromSec), ResponseSleepSummaryDelta.class, true, false);

    }

    // Uses the Gson path with a compressed reply parsed into ArrayList<Diary>. The request path is
    // built from the logged-in user's email; the user argument only labels the stored and returned
    // diaries.
    public void loadAllDiariesFrom(final String user, long timeStampFromSec, final HistoryManager.UserDiaryListener listener) {
        request(Request.Method.POST, new Response.Listener<ArrayList<Diary>>() {
            @Override
            public void onResponse(ArrayList<Diary> response) {

                ArrayList<Diary> diariesResult = new ArrayList<>();

                for (Diary diary : response) {

                    // Diaries without a session are skipped, so they are neither stored nor
                    // returned. A missing sensor is stored with an empty UUID.
                    if (diary.getSession() != null) {
                        RealmController.getInstance().addDiary(diary.getId(), diary.getSession().getTimeStamp(), user, diary.getSession().getSensor() == null ? "" : diary.getSession().getSensor().getUUID(), diary.getAlcohol(), diary.getCaffeine(), diary.getFitness(), diary.getMeal(), diary.getStress(), diary.getMood(), diary.getOther());
                        diariesResult.add(new Diary(diary.getAlcohol(), diary.getCaffeine(), diary.getFitness(), diary.getMeal(), diary.getStress(), diary.getMood(), diary.getOther(), user, diary.getSession().getSensor() == null ? "" : diary.getSession().getSensor().getUUID(), diary.getSession().getTimeStamp(), diary.getId()));
                    }
                }

                if (listener != null) {
                    // An empty result, including one where every diary lacked a session, is
                    // reported as onContentEmpty.
                    if (diariesResult.size() > 0) {
                        listener.onUserDiaryReceived(diariesResult);
                    } else {
                        listener.onContentEmpty();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG,"diary error code is " + ((error != null && error.getMessage() != null) ? error.getMessage() : "NULL "));
                    listener.onNetworkError(error);
                }
            }
        }, RequestStringBuilder.getSleepDiariesDelta(mCurrentUser.getEmail(), timeStampFromSec), new TypeToken<ArrayList<Diary>>() {
        }.getType(), true);
    }

    // Fetches tip text for a category and index through the header-style request path.
    void getTipAndCategory(int tipIndex, int tipCategory, final ResponseHandlerListener listener) {

        Map<String, String> headers = new HashMap<>();
        headers.put("token", mCurrentUser.getToken());
        headers.put("tipCategory", String.format(Locale.US, "%d", tipCategory));
        headers.put("tipIndex", String.format(Locale.US, "%d", tipIndex));

        LoggerManager.getInstance().writeDebugDataToLog(TAG,"Request - GET TIP AND CATEGORY,  tipIndex:" + tipIndex + ", tipCategory: " + tipCategory);

        CloudRequest request = getRequest("GetTipAndCategory.htm", new ResponseHandlerListener() {
            @Override
            public void onSuccess(CloudResponse response) {
                // getRequest can report success either for a Success status or for a body with
                // errorCode 0. This check further requires a statusCode header, a Success status
                // and both text headers; anything else goes to onServerFailure. A null response
                // calls the listener without a null check.
                if (response == null) {
                    listener.onServerFailure(null);
                } else if (response.getRawResponseHeaders().containsKey("statusCode")) {
                    if (response.getStatusCode() == NetworkAPIStatusCode.Success) {
                        if (response.getRawResponseHeaders().containsKey("tipCategoryText") && response.getRawResponseHeaders().containsKey("tipIndexText")) {
                            if (listener != null) {
                                listener.onSuccess(response);
                            }
                        } else {
                            if (listener != null) {
                                listener.onServerFailure(response);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onServerFailure(response);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onServerFailure(response);
                    }
                }
            }

            @Override
            public void onServerFailure(CloudResponse resCode) {
                if (listener != null) {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG,"GetTipAndCategory.htm, server error - " + resCode.getStatusCode());
                    listener.onServerFailure(resCode);
                }
            }

            @Override
            public void onVolleyFailure(VolleyError error) {
                if (listener != null) {
                    if (error != null && error.getMessage() != null) {
                        LoggerManager.getInstance().writeDebugDataToLog(TAG,"GetTipAndCategory.htm,  error - " + error.getMessage());
                    } else {
                        LoggerManager.getInstance().writeDebugDataToLog(TAG,"GetTipAndCategory.htm, volley error login");
                    }
                    listener.onVolleyFailure(error);

                }
            }

            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
        request.setHeaders(headers);
        // Dropped without a callback if mCanSendRequests is false; by then the listener has
        // already had onStart.
        addToRequestQueue(request);

    }

    /**
     * *** GENERIC ***
     */
    public boolean isRestEnabled() {
        // True once the broker has returned an https URL; see mCanSendRequests.
        return mCanSendRequests;
    }

    /**
     * Use this to send free commands to any path in API
     *
     * @param path        the last path (after forward slash) of the file which interacts with API
     * @param method      GET: {@link Request.Method#GET}, POST:{@link Request.Method#POST}
     * @param headers     custom header parameters
     * @param contentType content type of the body
     * @param rawData     raw body parameter
     * @param response    listener of the response
     * @see NetworkAPIStatusCode
     */
    public void sendCommandToPath(@NonNull String path, @NonNull int method, @Nullable Map<String, String> headers,
                                  String contentType,
                                  byte[] rawData,
                                  @Nullable final ResponseHandlerListener response) {
        // The token and Content-Type are set first and the caller's headers second, so a caller
        // header of the same name, even "token", replaces them. The raw bytes become the body.
        CloudRequest request = getRequest(path, method, response);

        HashMap<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("token", mCurrentUser.getToken());
        requestHeaders.put("Content-Type", contentType);
        if (headers != null) {
            requestHeaders.putAll(headers);
        }

        request.setHeaders(requestHeaders);
        request.setRawBodyParam(rawData);

        addToRequestQueue(request);
    }

    /**
     * Use this to send free commands to any path in API
     *
     * @param path        the last path (after forward slash) of the file which interacts with API
     * @param method      GET: {@link Request.Method#GET}, POST:{@link Request.Method#POST}
     * @param headers     custom header parameters
     * @param contentType content type of the body
     * @param bodyParam   custom body parameters
     * @param response    listener of the response
     * @see NetworkAPIStatusCode
     */
    public void sendCommandToPath(@NonNull String path, @NonNull int method, @Nullable Map<String, String> headers,
                                  @NonNull String contentType,
                                  @Nullable Map<String, String> bodyParam, @Nullable final ResponseHandlerListener response) {

        // Same as the raw variant, but the body is a parameter map and is set only when it is
        // non-null.
        CloudRequest request = getRequest(path, method, response);

        HashMap<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("token", mCurrentUser.getToken());
        requestHeaders.put("Content-Type", contentType);
        if (headers != null) {
            requestHeaders.putAll(headers);
        }

        request.setHeaders(requestHeaders);
        if (bodyParam != null) {
            request.setBodyParams(bodyParam);
        }

        addToRequestQueue(request);
    }

    // Builds a User from login reply headers. The expireInSec header must be present, since
    // Long.valueOf throws on null. Optional numeric headers are parsed only when present; a
    // non-numeric value throws, except for the custom keys, whose parse errors are caught.
    private User getUserFromHeaders(Map<String, String> headers, Map<String, Integer> customParams, String username) {
        String name = null;
        if (headers.get("name") != null) {
            try {
                // The name is URL-decoded, so "a%20b" becomes "a b". If UTF-8 were unsupported,
                // the raw value would be kept.
                name = URLDecoder.decode(headers.get("name"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                name = headers.get("name");
            }
        }

        User user = new User(username, name);

        user.setToken(headers.get("token"));
        // The expiry is stored as sent, in seconds, with no adding of the current time.
        user.setTokenExpirationUnixtime(Long.valueOf(headers.get("expireInSec")));

        if (headers.containsKey("email")) {
            // When the reply has an email header it replaces the username given by the caller.
            user.setEmail(headers.get("email"));
        }

        if (headers.get("birthdate") != null) {
            // Parsed as float and truncated, so forms like "1.2E9" are accepted and any fraction
            // is dropped.
            user.setBirthdateUnixtime(Float.valueOf(headers.get("birthdate")).longValue());
        }
        if (headers.get("height") != null) {
            user.setHeight(Integer.parseInt(headers.get("height")));
        }
        if (headers.get("weight") != null) {
            user.setWeight(Integer.parseInt(headers.get("weight")));
        }
        if (headers.get("peopleInBed") != null) {
            user.setPeopleInBed(Integer.valueOf(headers.get("peopleInBed")));
        }
        if (headers.get("gender") != null) {
            user.setGender(Integer.valueOf(headers.get("gender")));
        }

        if (headers.get("firstSummaryIdSaved") != null) {
            user.setFirstSummaryIdSaved(Long.valueOf(headers.get("firstSummaryIdSaved")));
        }
        if (headers.get("lastSummaryIdSaved") != null) {
            user.setLastSummaryIdSaved(Long.valueOf(headers.get("lastSummaryIdSaved")));
        }

        if (headers.get("hasSensor") != null) {
            // "1" gives true and any other integer gives false.
            user.setHasSensor(Integer.valueOf(headers.get("hasSensor")) == HAS_SENSOR);
        } else {
            user.setHasSensor(false);
        }

        if (headers.get("lastLoginFromApp") != null) {
            user.setLastLoginFromApp(Float.valueOf(headers.get("lastLoginFromApp")));
        }

        if (headers.get("packageLevel") != null) {
            user.setPackageLevel(Integer.valueOf(headers.get("packageLevel")));
        }

        if (customParams != null) {
            // Each map entry names a header to read and the integer key to store it under. For
            // example, {"score": 3} with a header score of "42" calls addCustomKey(3, 42). Missing
            // headers are skipped, and non-numeric values are logged and skipped.
            for (String headerKey : customParams.keySet()) {

                String value = headers.get(headerKey);
                if (value != null) {
                    try {
                        Integer valueInt = Integer.parseInt(value);
                        user.addCustomKey(customParams.get(headerKey), valueInt);
                    } catch (NumberFormatException exception) {
                        LoggerManager.getInstance().writeDebugDataToLog(TAG,"NumberFormatException: " + exception.getMessage());
                    }
                }
            }
        }
        return user;
    }

    void clearParams() {
        // Empties the upload queue and resets login throttling, which also lifts an upload pause.
        rawPackets.clear();
        mForceLoginCounter = 0;
        isLoginBlock = false;
    }

    private CloudRequest getSyncRequest(@NonNull String endPoint, @NonNull final Response.Listener<CloudResponse> successListener, @NonNull final Response.ErrorListener errorListener) {
        // Always POST to mBaseServerUrl, with no dev-mode substitution. Callers pass one
        // RequestFuture as both listeners and block on it.
        CloudRequest request = new CloudRequest(Request.Method.POST, String.format("%s/%s", mBaseServerUrl, endPoint), successListener, errorListener);
        return request;
    }

    private CloudRequest getRequest(@NonNull String endPoint, @Nullable final ResponseHandlerListener listener) {
        // POST with a form body.
        return getRequest(endPoint, Request.Method.POST, listener);

    }

    private CloudRequest getRequest(@NonNull String endPoint, @NonNull final int methods, @Nullable final ResponseHandlerListener listener) {
        // Defaults to a non-JSON body.
        return getRequest(endPoint, methods, false, listener);
    }

    // Builds, but does not queue, a header-style request. The caller's onStart fires here, at
    // build time. The reply is routed by status: Success goes to onSuccess; TokenExpired starts a
    // re-login; any other status falls back to the JSON body's errorCode.
    private CloudRequest getRequest(@NonNull final String endPoint, @NonNull final int methods, final boolean isJsonBody, @Nullable final ResponseHandlerListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        // The prefix is the dev-mode server when that mode is on, otherwise mBaseServerUrl, joined
        // to the endpoint with "/" (base B and endpoint E give "B/E").
        String url = String.format("%s/%s", SharedPreferencesManager.getInstance().getBoolean("Globals.Keys.CyneRel.kDefDevMode", false) ? SharedPreferencesManager.getInstance().getString("Globals.Keys.CyneRel.kDefDevModeServer", "") : mBaseServerUrl, endPoint);
        CloudRequest request = new CloudRequest(methods, url, isJsonBody, new Response.Listener<CloudResponse>() {
            @Override
            public void onResponse(CloudResponse response) {

                if (response.getStatusCode().equals(NetworkAPIStatusCode.Success)) {
                    if (listener != null) {
                        listener.onSuccess(response);
                    }

                } else if (response.getStatusCode().equals(NetworkAPIStatusCode.TokenExpired)) {
                    // Re-login uses the in-memory password and clears the URL, so the broker is
                    // asked again. The original request is not resent: after a successful re-login
                    // the caller receives onVolleyFailure(null) and has to retry.
                    NetworkAPIManager.getInstance().login(mCurrentUser.getEmail(), mCurrentUser.getPassword(), mCustomKeys, false, false, new ResponseHandlerListener() {
                        @Override
                        public void onSuccess(CloudResponse response) {
                            if (listener != null) {
                                listener.onVolleyFailure(null);
                            }
                        }

                        @Override
                        public void onServerFailure(CloudResponse resCode) {
                            // If the account is now in use on another device, a broadcast is sent
                            // and the caller's listener is not called.
                            if (resCode.getStatusCode() == NetworkAPIStatusCode.UserLoggedInFromOtherDevice) {
                                mIsLoggedIn = false;
                                Intent invalidSensorNotify = new Intent(kBroadcastAccountInUse);
                                invalidSensorNotify.putExtra(STATUS_CODE_KEY, resCode.getStatusCode().getId());
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(invalidSensorNotify);
                            } else {
                                if (listener != null) {
                                    LoggerManager.getInstance().writeDebugDataToLog(TAG,endPoint + " error - " + resCode.getStatusCode().name());
                                    listener.onServerFailure(resCode);
                                }
                            }
                        }

                        @Override
                        public void onVolleyFailure(VolleyError error) {
                            if (listener != null) {
                                if (error != null && error.getMessage() != null) {
                                    LoggerManager.getInstance().writeDebugDataToLog(TAG,endPoint + " error - " + error.getMessage());
                                } else {
                                    LoggerManager.getInstance().writeDebugDataToLog(TAG,endPoint + ": VolleyError");
                                }

                                listener.onVolleyFailure(error);
                            }
                        }

                        @Override
                        public void onStart() {
                        }
                    });

                } else {
                    BaseResponse baseresponse;
                    // A non-success status header can still count as success when the JSON body
                    // has errorCode 0. Gson returns null for an empty body, which is treated as
                    // failure.
                    baseresponse = new Gson().fromJson(response.getDataAsString(), BaseResponse.class);
                    if(baseresponse != null && baseresponse.getErrorCode() == 0) {
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    } else {
                        if (listener != null) {
                            LoggerManager.getInstance().writeDebugDataToLog(TAG,endPoint + " error - " + response.getStatusCode().name());
                            listener.onServerFailure(response);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    if (error != null && error.getMessage() != null) {
                        LoggerManager.getInstance().writeDebugDataToLog(TAG,endPoint + " error - " + error.getMessage());
                    } else {
                        LoggerManager.getInstance().writeDebugDataToLog(TAG,endPoint + " error - VolleyError");
                    }
                    listener.onVolleyFailure(error);
                }
            }
        });

        return request;
    }

    // Queues the request only while mCanSendRequests is true; otherwise it is dropped without
    // calling any listener. Returns the flag.
    private boolean addToRequestQueue(CloudRequest request) {
        if (mCanSendRequests == true) {
            mRequestQueue.add(request);
        }
        return mCanSendRequests;
    }

    private byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream(data.length);
        // Gzips the whole array in memory.
        GZIPOutputStream gos = new GZIPOutputStream(os);
        gos.write(data);
        // Closing the gzip stream writes its trailer, so the bytes must be read after close; read
        // earlier, they would lack the trailer.
        gos.close();
        byte[] compressed = os.toByteArray();
        os.close();
        return compressed;
    }

    // Blocking login with the stored password preference and no timeout, used from background
    // paths. On Success it copies only the new token into mCurrentUser and persists the user.
    // Other statuses change nothing. A reply without headers resets the upload pacing.
    private void getTokenSync() {

        final RequestFuture<CloudResponse> loginSyncRequest = RequestFuture.newFuture();

        CloudRequest cloudRequest = getSyncRequest("LoginUser.htm", loginSyncRequest, loginSyncRequest);
        String userPass = SharedPreferencesManager.getInstance().getString("Globals.Keys.CyneRel.kCurrentUserPassword", "");

        Map<String, String> headers = new HashMap<>();
        headers.put("username", mCurrentUser.getEmail());
        headers.put("password", userPass);
        headers.put("appId", String.format(Locale.US, "%d", getAppId()));

        String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        headers.put("phoneId", id);
        cloudRequest.setHeaders(headers);


        mRequestQueue.add(cloudRequest);

        try {
            CloudResponse serverResponse = loginSyncRequest.get();

            if (serverResponse.getRawResponseHeaders() != null && serverResponse.getRawResponseHeaders().size() > 0) {
                NetworkAPIStatusCode st = serverResponse.getStatusCode();

                switch (st) {
                    case Success:
                        Map<String, String> headersResponse = serverResponse.getRawResponseHeaders();
                        // A full User is built from the reply only to take its token; the other
                        // fields of mCurrentUser stay as they were.
                        User user = getUserFromHeaders(headersResponse, mCustomKeys, mCurrentUser.getEmail());
                        mCurrentUser.setToken(user.getToken());
                        SharedPreferencesManager.getInstance().putString("Globals.Keys.CyneRel.CurrentLoggedInUser", mCurrentUser.toJsonString());

                        break;

                    default:
                        break;
                }
            } else {
                LoggerManager.getInstance().writeDebugDataToLog("PacketHandling", "serverResponse ,No status code");
                nextMessageDelay = defaultNextMessageDelay;
                nextMaxPackets = defaultNextMaxPackets;
            }
        } catch (InterruptedException e) {
            LoggerManager.getInstance().writeDebugDataToLog(TAG,"TokenSync error" + e.getMessage());
        } catch (ExecutionException e) {
            LoggerManager.getInstance().writeDebugDataToLog(TAG,"TokenSync error" + e.getMessage());
        }

    }

    // Thin entry point. The 401 handler calls it again with the same arguments to resend after a
    // re-login.
    private <T> void requestWithToken(final int method, final Object postObject, final Response.Listener responseListener, final Response.ErrorListener errorListener, @NonNull final String endPoint, final Class<T> typeResponse, final boolean isCompressedRequest, boolean shouldLog) {
        startRequestWithToken(method, postObject, responseListener, errorListener, endPoint, typeResponse, isCompressedRequest, shouldLog);
    }

    private <T> void startRequestWithToken(final int method, final Object postObject, final Response.Listener responseListener, final Response.ErrorListener errorListener, final String endPoint, final Class<T> typeResponse, final boolean isCompressedRequest, final boolean shouldLog) {
        // The URL is built the same way as in getRequest, with the dev-mode server or
        // mBaseServerUrl as prefix.
        String url = String.format("%s/%s", SharedPreferencesManager.getInstance().getBoolean("Globals.Keys.CyneRel.kDefDevMode", false) ? SharedPreferencesManager.getInstance().getString("Globals.Keys.CyneRel.kDefDevModeServer", "") : mBaseServerUrl, endPoint);
        JacksonRequest<T> request = new JacksonRequest<>(method, url, postObject, typeResponse, responseListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A Volley error without an HTTP response, such as a timeout or no connection,
                // goes straight to the error listener after logging.
                if (error.networkResponse != null) {
                    // On HTTP 401 the client logs in again with the stored password and, on
                    // success, sends the same request again. Each 401 reply starts another
                    // login-and-resend cycle.
                    if (error.networkResponse.statusCode == TOKEN_EXPIRED) {
                        String userPass = SharedPreferencesManager.getInstance().getString("Globals.Keys.CyneRel.kCurrentUserPassword", "");
                        // log in again to refresh the token
                        login(mCurrentUser.getEmail(), userPass, mCustomKeys, false, false, new ResponseHandlerListener() {
                            @Override
                            public void onSuccess(CloudResponse response) {
                                // now let's make  request again
                                requestWithToken(method, postObject, responseListener, errorListener, endPoint, typeResponse, isCompressedRequest, shouldLog);
                            }

                            @Override
                            public void onServerFailure(CloudResponse resCode) {
                                // The account being in use elsewhere gives a broadcast instead of
                                // a callback; other login failures reach the caller as a
                                // VolleyError naming the endpoint.
                                if (resCode.getStatusCode() == NetworkAPIStatusCode.UserLoggedInFromOtherDevice) {
                                    mIsLoggedIn = false;
                                    Intent invalidSensorNotify = new Intent(kBroadcastAccountInUse);
                                    invalidSensorNotify.putExtra(STATUS_CODE_KEY, resCode.getStatusCode().getId());
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(invalidSensorNotify);
                                } else {
                                    LoggerManager.getInstance().writeDebugDataToLog(TAG,"startRequestWithToken,  " + endPoint + " error code is " + (resCode != null && resCode.getStatusCode() != null ? resCode.getStatusCode().name() : "NULL "));
                                    if (errorListener != null) {
                                        errorListener.onErrorResponse(new VolleyError(endPoint + " login failed"));
                                    }
                                }
                            }

                            @Override
                            public void onVolleyFailure(VolleyError error) {
                                if (error != null && error.getMessage() != null) {
                                    LoggerManager.getInstance().writeDebugDataToLog(TAG,"startRequestWithToken,  " + endPoint + " error is : " + error.getMessage());
                                } else {
                                    LoggerManager.getInstance().writeDebugDataToLog(TAG,"startRequestWithToken,  " + endPoint + " error is null ");
                                }

                                errorListener.onErrorResponse(error);
                            }

                            @Override
                            public void onStart() {
                            }
                        });
                    } else {
                        if (errorListener != null) {
                            if (error != null && error.getMessage() != null) {
                                LoggerManager.getInstance().writeDebugDataToLog(TAG,"startRequestWithToken,  " + endPoint + " error is : " + error.getMessage());
                            } else {
                                LoggerManager.getInstance().writeDebugDataToLog(TAG,"startRequestWithToken,  " + endPoint + " error is empty ");
                            }
                            errorListener.onErrorResponse(error);
                        }
                    }
                } else if (errorListener != null) {

                    if (error != null && error.getMessage() != null) {
                        LoggerManager.getInstance().writeDebugDataToLog(TAG,"startRequestWithToken,  " + endPoint + " error is : " + error.getMessage());
                    } else {
                        LoggerManager.getInstance().writeDebugDataToLog(TAG,"startRequestWithToken,  " + endPoint + " error is empty ");
                    }

                    errorListener.onErrorResponse(error);
                }
            }
        }, isCompressedRequest, shouldLog);

        // The token is read when the request is built, so a resend after re-login carries the new
        // token.
        Map<String, String> headers = new HashMap<>();
        headers.put("token", mCurrentUser.getToken());
        request.setHeaders(headers);

        // Added straight to the queue, so mCanSendRequests does not gate these JSON calls.
        mRequestQueue.add(request);
    }

    //Login only after regular request... so the login workflow should not use this method.
    private void loginError(final String userPass) {

        // Login attempts made from the upload loop. Success resets the counter. Another server
        // failure, unless it means another device, calls loginError again. A network failure
        // resets the counter and lifts the upload pause so a later cycle can try again.
        ResponseHandlerListener loginResponseHandler = new ResponseHandlerListener() {
            @Override
            public void onSuccess(CloudResponse response) {
                mForceLoginCounter = 0;
            }

            @Override
            public void onServerFailure(CloudResponse resCode) {
                if (resCode.getStatusCode() == NetworkAPIStatusCode.UserLoggedInFromOtherDevice) {
                    mIsLoggedIn = false;
                    Intent invalidSensorNotify = new Intent(kBroadcastAccountInUse);
                    invalidSensorNotify.putExtra(STATUS_CODE_KEY, resCode.getStatusCode().getId());
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(invalidSensorNotify);
                } else {
                    loginError(userPass);
                }
            }

            @Override
            public void onVolleyFailure(VolleyError error) {
                if (error != null && error.getMessage() != null) {
                     LoggerManager.getInstance().writeDebugDataToLog(TAG,"login fail,   error is : " + error.getMessage());
                } else {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG,"login fail empty message");
                }
                // let the next upload cycle try again
                mForceLoginCounter = 0;
                isLoginBlock = false;

            }

            @Override
            public void onStart() {
            }
        };

        // The counter is raised before the check, so the first two consecutive calls log in and
        // the third only logs. After that the upload pause stays until a successful login or
        // clearParams.
        mForceLoginCounter++;

        if (mForceLoginCounter < 3) {
            login(mCurrentUser.getEmail(), userPass, mCustomKeys, false, false, loginResponseHandler);
        } else {
            LoggerManager.getInstance().writeDebugDataToLog(TAG,"Fail to login, counter " + mForceLoginCounter);
        }
    }

    // One upload cycle. It does nothing unless a sensor MAC is known, uploads are not paused and a
    // URL exists. The work runs in an AsyncTask holding both locks: send one batch and wait for
    // the reply, or, if the queue is empty during a restore, finish the restore.
    private synchronized void setRealTimeData() {
        final String lastUsedBLESensor = BLEManager.getInstance().getLastSelectedSensorMac();

        if (lastUsedBLESensor != null && lastUsedBLESensor.length() > 0 && !isLoginBlock && mBaseServerUrl != null) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    synchronized (packetLoadingSyncObject) {
                        synchronized (packetSendingSyncObject) {
                            try {
                                if (rawPackets.size() > 0) {
                                    int totalPacketsCollected = rawPackets.size();
                                    // The batch size is the smaller of the queue length and
                                    // nextMaxPackets. For example, 25 queued with a limit of 10
                                    // sends 10, with nPackets "100" and nPendingPackets "150".
                                    // Nothing is sent while offline.
                                    int totalPacketsToSend = Math.min(totalPacketsCollected, nextMaxPackets);
                                    if (totalPacketsToSend > 0 && NetworkConnectivityReceiver.isConnectingToInternet(mContext)) {
                                        // subList is a view of rawPackets. It is read to the end
                                        // before rawPackets.removeAll changes the list below, and
                                        // the held locks keep other code from changing the list
                                        // meanwhile.
                                        List<ReadingAverageRecord> averageRecordsToSend = rawPackets.subList(0, totalPacketsToSend);

                                        Map<String, String> headers = new HashMap<>();
                                        headers.put("monitorId", lastUsedBLESensor);
                                        headers.put("token", mCurrentUser.getToken());


                                        // The batch body is the records' signal bytes joined in
                                        // queue order.
                                        ByteArrayOutputStream rawData = new ByteArrayOutputStream();

                                        for (ReadingAverageRecord avgRecordAt : averageRecordsToSend) {
                                            try {
                                                rawData.write(avgRecordAt.getSignalData());
                                            } catch (IOException e) {
                                                LoggerManager.getInstance().writeDebugDataToLog("ByteArrayOutputStream", "Exception write data:" + e.getMessage());
                                            }
                                        }
                                        // If compression throws, the uncompressed bytes are sent
                                        // and the length headers describe those bytes.
                                        byte[] rawBytes = rawData.toByteArray();

                                        try {
                                            rawBytes = compress(rawData.toByteArray());
                                        } catch (IOException e) {
                                            LoggerManager.getInstance().writeDebugDataToLog("PacketHandling", "Exception compression:" + e.getMessage());
                                        }

                                        headers.put("Content-Type", "application/octet-stream");
                                        headers.put("Content-Length", String.format(Locale.US, "%d", rawBytes.length));
                                        headers.put("bufferLen", String.format(Locale.US, "%d", rawBytes.length));
                                        // Record counts are multiplied by 10 to match the server's
                                        // packet units.
                                        headers.put("nPackets", String.format(Locale.US, "%d", totalPacketsToSend * 10));
                                        headers.put("nPendingPackets", String.format(Locale.US, "%d", (totalPacketsCollected - totalPacketsToSend) * 10));
                                        final RequestFuture<CloudResponse> realTimeSyncRequest = RequestFuture.newFuture();
                                        // Synchronous POST to mBaseServerUrl through
                                        // getSyncRequest, so dev mode and mCanSendRequests do not
                                        // apply.
                                        CloudRequest request = getSyncRequest("SetRealTimeData.htm", realTimeSyncRequest, realTimeSyncRequest);

                                        request.setHeaders(headers);
                                        request.setRawBodyParam(rawBytes);
                                        mRequestQueue.add(request);

                                        try {
                                            // the token is left out of the printed headers
                                            Map<String, String> loggedHeaders = new HashMap<>(headers);
                                            loggedHeaders.remove("token");
                                            System.out.println("SENDING: " + String.format(Locale.US, "%d", rawData.size()) + " PACKETS HEADERS - " + loggedHeaders.toString());
                                            LoggerManager.getInstance().writeDebugDataToLog("PacketHandling", "SENDING: " + String.format(Locale.US, "%d", rawData.size()));

                                            // Waits up to 120 seconds for the reply. The two locks
                                            // stay held for the whole wait, so appends and
                                            // restores block until it ends.
                                            CloudResponse serverResponse = realTimeSyncRequest.get(120, TimeUnit.SECONDS);

                                            Log.d("network", "RECEIVED: " + serverResponse.getDataAsString());

                                            if (serverResponse.getRawResponseHeaders() != null && serverResponse.getRawResponseHeaders().size() > 0) {
                                                if (serverResponse.getRawResponseHeaders().containsKey("statusCode")) {
                                                    LoggerManager.getInstance().writeDebugDataToLog("network", "Status Code - " + serverResponse.getRawResponseHeaders().get("statusCode"));
                                                    NetworkAPIStatusCode st = serverResponse.getStatusCode();

                                                    switch (st) {
                                                        case Success:
                                                            byte[] responseRaw = serverResponse.getRawResponseData();

                                                            final StringBuilder sb = new StringBuilder();
                                                            // The reply is logged as pairs of signed bytes:
                                                            // 3,0,7,1 gives "3 -> 0 , 7 -> 1 , ". An odd last
                                                            // byte is not logged.
                                                            for (int responseAtIndex = 0; responseAtIndex < responseRaw.length - 1; responseAtIndex += 2) {
                                                                byte responseKey = responseRaw[responseAtIndex];
                                                                byte responseValue = responseRaw[responseAtIndex + 1];
                                                                String st1 = String.format(Locale.getDefault(), "%d -> %d", responseKey, responseValue);
                                                                String st2 = st1 + " , ";
                                                                sb.append(st2);
                                                            }
                                                            LoggerManager.getInstance().writeDebugDataToLog("network", sb.toString());
                                                            try {
                                                                // Each sent record is deleted from Realm by its
                                                                // timestamp. The in-memory queue drops them only if
                                                                // every sent record is still in it.
                                                                Iterator<ReadingAverageRecord> i = averageRecordsToSend.iterator();
                                                                // delete the sent packets
                                                                ArrayList<ReadingAverageRecord> removed = new ArrayList<>();
                                                                while (i.hasNext()) {
                                                                    final ReadingAverageRecord rar = i.next();
                                                                    RealmController.getInstance().deleteAverageReadingRecord(rar.getTimestamp());
                                                                    removed.add(rar);
                                                                }
                                                                if (removed.size() > 0) {
                                                                    if (rawPackets.containsAll(removed)) {
                                                                        rawPackets.removeAll(removed);
                                                                    }
                                                                }

                                                            } catch (final RuntimeException e) {
                                                                LoggerManager.getInstance().writeDebugDataToLog(TAG, "remove average records error msg is " + e.getMessage());
                                                            }

                                                            // The whole reply body is handed to
                                                            // DataParserManager for real-time parsing.
                                                            DataParserManager.getInstance().parseCloudRealtimeData(serverResponse.getRawResponseData());

                                                            if (serverResponse.getRawResponseHeaders().containsKey("nextMsgMaxPackets") && serverResponse.getRawResponseHeaders().containsKey("nextMsgDelay")) {
                                                                // The server's pacing is converted to this loop's
                                                                // units: nextMsgDelay "3" gives 3000 ms, and
                                                                // nextMsgMaxPackets "50" gives 5 records, using
                                                                // integer division.
                                                                nextMessageDelay = Integer.parseInt(serverResponse.getRawResponseHeaders().get("nextMsgDelay")) * 1000;
                                                                nextMaxPackets = Integer.parseInt(serverResponse.getRawResponseHeaders().get("nextMsgMaxPackets")) / 10;
                                                            } else {
                                                                nextMessageDelay = defaultNextMessageDelay;
                                                                nextMaxPackets = defaultNextMaxPackets;
                                                            }

                                                            if (isRestoringPackets) {
                                                                totalDataSent += rawData.size();
                                                                // Progress is uncompressed bytes sent over bytes to
                                                                // restore: 2,500,000 of 10,000,000 gives 25. A sum
                                                                // above the total is logged and still broadcast.
                                                                int percentage = (int) ((float) totalDataSent / totalDataToRestore * 100.0);
                                                                if (totalDataSent > totalDataToRestore) {
                                                                    LoggerManager.getInstance().writeDebugDataToLog("Save data, ERROR!!!", totalDataSent + " (totalDataSent)" + "  > " + totalDataToRestore + " (totalDataToRestore)");
                                                                }
                                                                Intent restoreProgressIntent = new Intent(kBroadcastRestoreSent);
                                                                restoreProgressIntent.putExtra(kExtraProgress, percentage);
                                                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(restoreProgressIntent);
                                                            }

                                                            break;

                                                        case InvalidSensor:
                                                            // An invalid sensor is disconnected and forgotten,
                                                            // every queued record is dropped from memory but not
                                                            // from Realm, and a broadcast is sent.
                                                            BLEManager.getInstance().disconnectFromSensor();
                                                            BLEManager.getInstance().forgetCurrentSensor();

                                                            rawData.reset();
                                                            rawPackets.clear();

                                                            Intent invalidSensorNotify = new Intent(kBroadcastInvalidSensor);
                                                            invalidSensorNotify.putExtra(STATUS_CODE_KEY, serverResponse.getStatusCode().getId());
                                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(invalidSensorNotify);

                                                            nextMessageDelay = defaultNextMessageDelay;
                                                            nextMaxPackets = defaultNextMaxPackets;

                                                            break;
                                                        case TokenExpired:
                                                            // login again
                                                            isLoginBlock = true;
                                                            // Uploads pause through isLoginBlock while
                                                            // loginError logs in again with the stored password;
                                                            // the batch stays queued for the next cycle.
                                                            String userPass = SharedPreferencesManager.getInstance().getString("Globals.Keys.CyneRel.kCurrentUserPassword", "");
                                                            loginError(userPass);

                                                            nextMessageDelay = defaultNextMessageDelay;
                                                            nextMaxPackets = defaultNextMaxPackets;
                                                            break;
                                                        case UserLoggedInFromOtherDevice:

                                                            // notify that the account is used on another device
                                                            mIsLoggedIn = false;
                                                            // The account is in use elsewhere: the user is
                                                            // marked logged out and a broadcast is sent, while
                                                            // the batch stays queued.
                                                            Intent invalidSensorNotify1 = new Intent(kBroadcastAccountInUse);
                                                            invalidSensorNotify1.putExtra(STATUS_CODE_KEY, serverResponse.getStatusCode().getId());
                                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(invalidSensorNotify1);

                                                            break;

                                                        default:
                                                            break;

                                                    }
                                                } else {
                                                    LoggerManager.getInstance().writeDebugDataToLog("PacketHandling", "No status code");
                                                    nextMessageDelay = defaultNextMessageDelay;
                                                    nextMaxPackets = defaultNextMaxPackets;
                                                }
                                            } else {
                                                LoggerManager.getInstance().writeDebugDataToLog("PacketHandling", "Headers empty");
                                                nextMessageDelay = defaultNextMessageDelay;
                                                nextMaxPackets = defaultNextMaxPackets;
                                            }
                                        } catch (InterruptedException e) {
                                            LoggerManager.getInstance().writeDebugDataToLog("PacketHandling", "Interrupted: " + e.getMessage());
                                            nextMessageDelay = defaultNextMessageDelay;
                                            nextMaxPackets = defaultNextMaxPackets;
                                        } catch (ExecutionException e) {
                                            LoggerManager.getInstance().writeDebugDataToLog("PacketHandling", "Execution: " + e.getMessage());
                                            nextMessageDelay = defaultNextMessageDelay;
                                            nextMaxPackets = defaultNextMaxPackets;
                                        } catch (TimeoutException e) {
                                            LoggerManager.getInstance().writeDebugDataToLog("PacketHandling", "TIMEOUT: " + e.getMessage());
                                            nextMessageDelay = defaultNextMessageDelay;
                                            nextMaxPackets = defaultNextMaxPackets;
                                        }
                                    }
                                } else if (isRestoringPackets) {
                                    // The queue emptied during a restore: the remaining unsent
                                    // records are deleted from Realm, completion is broadcast,
                                    // restore mode ends and the sensor reconnects.
                                    LoggerManager.getInstance().writeDebugDataToLog(TAG,"RestoringPackets");
                                    totalDataSent = 0;
                                    Intent restoreProgressIntent = new Intent(kBroadcastRestoreComplete);
                                    deleteUnsentRealTimeData();
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(restoreProgressIntent);
                                    isRestoringPackets = false;
                                    BLEManager.getInstance().autoConnectToLastDevice();
                                }
                            } catch (Exception e) {
                                // Any other exception ends this cycle after logging; the next
                                // scheduled cycle tries again.
                                LoggerManager.getInstance().writeDebugDataToLog("NetworkAPIManager", "setRealTimeData: " + e.getMessage());
                            }
                        }
                    }
                    return null;
                }
            }.execute();
        }
    }

    public void setCustomRecord(String email, String type, String object, final Response.Listener<CustomRecordResponse> listener, final Response.ErrorListener errorListener) {
        // The record is tied to this app's id.
        CustomRecord customRecord = new CustomRecord(email, mAppId, type, object);
        requestWithToken(Request.Method.POST, customRecord, listener, errorListener, "setApplicationCustomRecord", CustomRecordResponse.class, false, true);
    }

    public void getCustomRecord(String email, String type, final Response.Listener<CustomRecordArrayResponse> listener, final Response.ErrorListener errorListener) {
        // The email and type are URI-encoded before they go into the query string.
        requestWithToken(Request.Method.GET, null, listener, errorListener, String.format(Locale.US, "getApplicationCustomRecords?username=%s&appId=%d&type=%s", Uri.encode(email), mAppId, Uri.encode(type)), CustomRecordArrayResponse.class, false, true);
    }

    public void deleteCustomRecord(String type, final Response.Listener<BaseErrorResponse> listener, final Response.ErrorListener errorListener) {
        // Deletion is a GET keyed by app id and encoded type.
        requestWithToken(Request.Method.GET, null, listener, errorListener, String.format(Locale.US, "deleteApplicationCustomRecord?appId=%d&type=%s", mAppId, Uri.encode(type)), BaseErrorResponse.class, false, false);
    }

    private void getCloudServerUrlFromBroker(final ResponseHandlerListener listener) {
        // get parameters
        if (SharedPreferencesManager.getInstance().getBoolean("Globals.Keys.CyneRel.kDefDevVersionMode", false)) {
            // Dev version mode overwrites the static suffix, so later login and register
            // appVersion headers use it as well.
            sSuffix = SharedPreferencesManager.getInstance().getString("Globals.Keys.CyneRel.kDefDevVersionModeText", "");
        }

        // The parts are joined with no separator: "P", "V" and "S" give "PVS".
        final String version = String.format("%s%s%s", sPrefix, sVersion, sSuffix);
        LoggerManager.getInstance().writeDebugDataToLog("Net",String.format("AlgsVersion - %s Version - %s", DataParserManager.getAlgsVersion(), version));

        String username = "";
        // Without a user the username is sent as an empty string.
        if (UserManager.getUser() != null && UserManager.getUser().getEmail() != null) {
            username = UserManager.getUser().getEmail();
        }

        final Map<String, String> bodyParams = new HashMap<>();
        bodyParams.put("version", version);
        bodyParams.put("algsVersion", DataParserManager.getAlgsVersion());
        bodyParams.put("username", username);


        synchronized (instanceSyncObj) {
            CloudRequest getUrlRequest = new CloudRequest(Request.Method.POST, sUrlBroker, new Response.Listener<CloudResponse>() {
                @Override
                public void onResponse(CloudResponse response) {
                    synchronized (instanceSyncObj) {
                        if (response.getDataAsString().contains("https://")) {
                            mCanSendRequests = true;
                            mBaseServerUrl = response.getDataAsString();
                            String s = null;
                            if (mBaseServerUrl != null)
                            {
                                // cutUrlBroker is used only to shorten the URL for the log.
                                s = cutUrlBroker(response.getDataAsString());
                            }

                            LoggerManager.getInstance().writeDebugDataToLog("URL Broker", "URL " + (mBaseServerUrl == null ? " NULL " : s));
                            if (listener != null) {
                                listener.onSuccess(response);
                            } else {
                                LoggerManager.getInstance().writeDebugDataToLog("URL Broker", "listener = null");
                            }

                        } else {
                            // A non-https reply turns sending off. Without a listener it is not
                            // even logged.
                            mCanSendRequests = false;
                            if (listener != null) {
                                String s = null;
                                if (response.getDataAsString() != null)
                                {
                                    s = cutUrlBroker(response.getDataAsString());
                                }
                                LoggerManager.getInstance().writeDebugDataToLog("URL Broker", " URL - " + (mBaseServerUrl == null ? " NULL " : s) + ",  Not contain https " + response.getStatusCode().name());
                                listener.onServerFailure(response);
                            }
                        }
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error from the broker also turns sending off.
                    mCanSendRequests = false;
                    if (listener != null) {

                        if (error != null && error.getMessage() != null) {
                            LoggerManager.getInstance().writeDebugDataToLog(TAG,"getUrlRequest error code is " + error.getMessage());
                        } else {
                            LoggerManager.getInstance().writeDebugDataToLog(TAG,"getUrlRequest error  is empty");
                        }
                        listener.onVolleyFailure(error);
                    }
                }
            });

            getUrlRequest.setBodyParams(bodyParams);
            if (listener != null) {
                listener.onStart();
            }
            // The broker request itself goes straight to the queue and is not gated by
            // mCanSendRequests.
            mRequestQueue.add(getUrlRequest);
        }
    }

     @NonNull
    private String cutUrlBroker(@NonNull String urlBroker) {

         if (urlBroker.contains("https://")) {
             urlBroker = urlBroker.toLowerCase().replace("https://", "");
         } else if (urlBroker.contains("http://")) {
             urlBroker = urlBroker.toLowerCase().replace("http://", "");
         }

         final char[] chars = urlBroker.toCharArray();

        StringBuilder stringBuilder = new StringBuilder();
        boolean isRecognizeSlash = false;

        for (char c : chars) {
            if (c == '/' && !isRecognizeSlash) {
                isRecognizeSlash = true;
            }
            if (isRecognizeSlash) {
                stringBuilder.append(c);
            }
        }

        return stringBuilder.toString().replaceFirst("/", "");
    }

    private void requestWithCheckForURLBroker(@NonNull final String endPoint, final Map<String, String> headers, final ResponseHandlerListener listener) {
        LoggerManager.getInstance().writeDebugDataToLog(TAG,"end point is " + endPoint);

        // Without a URL, the broker is asked first and the request is built in its success
        // callback. Either way the request goes straight to the queue, not through
        // addToRequestQueue.
        if (mBaseServerUrl == null || mBaseServerUrl.equals("")) {
            getCloudServerUrlFromBroker(new ResponseHandlerListener() {
                @Override
                public void onSuccess(CloudResponse response) {
                    // A broker success resets the shared retry counter for all callers.
                    mUrlBrokerRetryCounter = 0;
                    LoggerManager.getInstance().writeDebugDataToLog(TAG,endPoint + " , " + (mBaseServerUrl == null ? " NULL" : mBaseServerUrl));
                    CloudRequest request = getRequest(endPoint, listener);
                    request.setHeaders(headers);
                    mRequestQueue.add(request);
                }

                @Override
                public void onServerFailure(CloudResponse resCode) {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG,endPoint + " , " + resCode.getStatusCode().name());
                    // Server failures are retried by calling this method again. Starting from 0,
                    // failures raise the counter to 1, 2 and 3, and the fourth failure reaches the
                    // caller. Network failures are not retried.
                    if (mUrlBrokerRetryCounter < NUM_RETRY_BROKER) {
                        mUrlBrokerRetryCounter++;
                        requestWithCheckForURLBroker(endPoint, headers, listener);
                    } else if (listener != null) {
                        listener.onServerFailure(resCode);
                    }
                }

                @Override
                public void onVolleyFailure(VolleyError error) {
                    if (listener != null) {

                        if (error != null && error.getMessage() != null) {
                            LoggerManager.getInstance().writeDebugDataToLog(TAG,endPoint + " ,  error code is " + error.getMessage());
                        } else {
                            LoggerManager.getInstance().writeDebugDataToLog(TAG,endPoint + " ,  error empty ");
                        }
                        listener.onVolleyFailure(error);
                    }
                }

                @Override
                public void onStart() {
                    // Each broker attempt calls the caller's onStart, and getRequest calls it
                    // again when the request is built.
                    if (listener != null) {
                        listener.onStart();
                    }
                }
            });
        } else {
            CloudRequest request = getRequest(endPoint, listener);
            request.setHeaders(headers);
            mRequestQueue.add(request);
        }
    }

    /*
    *   *** Private API ***
    */

    private <T> void request(final int method, final Response.Listener<T> responseListener, final Response.ErrorListener errorListener, final String endPoint, final Type typeResponse, final boolean isCompressedRequest) {
        // Gson-based GET/POST with a token header, used where the reply type is a generic Type.
        // With isCompressedRequest, the reply's "data" string is decompressed by Utils and parsed;
        // otherwise the reply must be a JSON object.
        String url = String.format("%s/%s", SharedPreferencesManager.getInstance().getBoolean("Globals.Keys.CyneRel.kDefDevMode", false) ? SharedPreferencesManager.getInstance().getString("Globals.Keys.CyneRel.kDefDevModeServer", "") : mBaseServerUrl, endPoint);
        Map<String, String> headers = new HashMap<>();
        headers.put("token", mCurrentUser.getToken());
        CustomStringRequest request = new CustomStringRequest(method, url, headers, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JsonElement json = null;
                if (isCompressedRequest) {
                    String stringResponse = new JsonParser().parse(response).getAsJsonObject().get("data").getAsString();
                    try {
                        String data = Utils.decompress(stringResponse);
                        json = new JsonParser().parse(data);
                    } catch (Exception ex) {
                        LoggerManager.getInstance().writeDebugDataToLog(TAG,"decompress failed - " + ex.getMessage());
                        if (errorListener != null) {
                            errorListener.onErrorResponse(new VolleyError(ex));
                        }
                        // A failed decompression goes to the error listener, and the response
                        // listener is not called.
                        return;
                    }
                } else {
                    json = new JsonParser().parse(response).getAsJsonObject();
                }
                T result = new Gson().fromJson(json, typeResponse);
                if (responseListener != null) {
                    responseListener.onResponse(result);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null) {

                    // HTTP 401 triggers a login with the stored password and then this same
                    // request again; the resend reads the refreshed token when it builds its
                    // headers.
                    if (error.networkResponse.statusCode == TOKEN_EXPIRED) {
                        String userPass = SharedPreferencesManager.getInstance().getString("Globals.Keys.CyneRel.kCurrentUserPassword", "");
                        login(mCurrentUser.getEmail(), userPass, mCustomKeys, false, false, new ResponseHandlerListener() {
                            @Override
                            public void onSuccess(CloudResponse response) {
                                request(method, responseListener, errorListener, endPoint, typeResponse, isCompressedRequest);
                            }

                            @Override
                            public void onServerFailure(CloudResponse resCode) {
                                LoggerManager.getInstance().writeDebugDataToLog(TAG,endPoint + ", login error is " + (resCode == null ? "NULL " : resCode.getStatusCode().name()));
                                if (errorListener != null) {
                                    errorListener.onErrorResponse(new VolleyError(endPoint + " login failed"));
                                }
                            }

                            @Override
                            public void onVolleyFailure(VolleyError error) {
                                LoggerManager.getInstance().writeDebugDataToLog(TAG,endPoint + ", login error is " + (error == null ? "NULL " : error.getMessage()));
                                errorListener.onErrorResponse(error);
                            }

                            @Override
                            public void onStart() {
                            }
                        });
                    } else {
                        if (errorListener != null) {

                            if (error != null && error.getMessage() != null) {
                                LoggerManager.getInstance().writeDebugDataToLog(TAG,endPoint + " login error is " + error.getMessage());
                            } else {
                                LoggerManager.getInstance().writeDebugDataToLog(TAG,endPoint + " login error empty ");
                            }

                            errorListener.onErrorResponse(error);
                        }
                    }
                } else {
                    if (errorListener != null) {
                        if (error != null && error.getMessage() != null) {
                            LoggerManager.getInstance().writeDebugDataToLog(TAG,endPoint + " login error is " + error.getMessage());
                        } else {
                            LoggerManager.getInstance().writeDebugDataToLog(TAG,endPoint + " login error empty ");
                        }
                        errorListener.onErrorResponse(error);
                    }
                }
            }
        });
        // Added straight to the queue, so mCanSendRequests does not gate it.
        mRequestQueue.add(request);
    }

    // Status codes the service returns. The ids are not in declaration order (TokenExpired is 6,
    // after 11), and ids 8, 10 and 12 to 16 have no constant, so getValueById maps them to
    // UnknownError. Keep the ids unique for that lookup.
    public enum NetworkAPIStatusCode {
        Start(-1),
        Success(0),
        BrokerFailed(1),
        InvalidRequestParams(2),
        WrongUserPass(3),
        UserAlreadyExists(4),
        InvalidSensor(5),
        UnknownError(7),
        OtherUserControlsDevice(9),
        UserLoggedInFromOtherDevice(11),
        TokenExpired(6),
        IgnorePackets(17);


        int _id;

        NetworkAPIStatusCode(int id) {
            _id = id;
        }

        /**
         * @return API status code id
         */

        public int getId() {
            return _id;
        }
    }

    /**
     * Callback interface of the REST requests
     */

    public interface ResponseHandlerListener {
        /**
         * The call order is onStart first, then exactly one of the other three. getRequest fires
         * onStart when it builds the request, so onStart can come even for a request that
         * addToRequestQueue later drops.
         */
        void onSuccess(CloudResponse response);

        void onServerFailure(CloudResponse resCode);

        void onVolleyFailure(VolleyError error);

        void onStart();

    }

    /**
     * Singleton holder
     */

    private static class InstanceHolder {
        /**
         * Created on the first access to InstanceHolder, which the JVM does once and under its own
         * lock.
         */
        final static NetworkAPIManager INSTANCE = new NetworkAPIManager();
    }

    // region custom volley request

    private class CustomStringRequest extends StringRequest {
        /**
         * Headers sent with the request; null when the URL-only constructor is used, in which case
         * Volley's own headers apply.
         */
        private Map<String, String> headers;

        public CustomStringRequest(int method, String url, Map<String, String> headers, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.headers = headers;

        }

        public CustomStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(url, listener, errorListener);

        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // The map given in the constructor is returned as is, so it must already hold the
            // token.
            return headers != null ? headers : super.getHeaders();
        }


        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // The parsing and delivery overrides only delegate to StringRequest.
            Response<String> responseStr = super.parseNetworkResponse(response);


            return responseStr;
        }

        @Override
        protected void deliverResponse(String response) {
            super.deliverResponse(response);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    //endregion
}
