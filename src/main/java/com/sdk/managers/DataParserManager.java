/*
 * Turns raw sensor bytes and cloud key/value messages into readings, alarms, in-bed changes and
 * sleep summaries, and keeps the native algorithm engine and the cloud configured. Raw bytes go
 * through parseRawSensorData to the native processor, whose 128-byte output table
 * parseRealtimeData walks as 8-byte little-endian key/value pairs to build one ReadingRecord,
 * which it broadcasts locally and hands to PatientReadingManager. configureAlgs builds matching
 * key/value arrays for the engine and the cloud from fixed values, user overrides, defaults and
 * recovery values saved in SharedPreferencesManager. initialize must run before getInstance or any
 * instance method, and the out-of-bed and sensor-disconnection timestamps decide when
 * restartAlgorithmsIfNeeded re-initializes the engine.
 */
package com.sdk.managers;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynerel.escore.services.AlgInterface;
import com.sdk.datamodel.ReadingRecord;
import com.sdk.datamodel.User;
import com.sdk.datamodel.networkObjects.history.SleepSummaryComplete;
import com.sdk.datamodel.networkObjects.history.SleepSummaryGeneral;
import com.sdk.datamodel.networkObjects.history.resp.ResponseSleepSummaryComplete;
import com.sdk.managers.BLE.BLEManager;
import com.sdk.managers.volley.CloudResponse;
import com.sdk.managers.volley.Mapper;
import com.obnomex.icon.receivers.NetworkConnectivityReceiver;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class DataParserManager {

    private static final String TAG = DataParserManager.class.getSimpleName();

    /**
     * Singleton instance and the algorithms handler
     */
    private static DataParserManager instance = null;
    /**
     * Native engine handle shared by every method here; it is created and initialized in
     * initialize, and only getAlgsVersion copes with it still being null.
     */
    private static AlgInterface algsHandler = null;

    /**
     * Lock that guards creation of the singleton and the engine handle.
     */
    private static Object instanceSyncObj = new Object();

    /**
     * Gender codes for ParamGender; GENDER_MALE (0) is the fallback placed in
     * mDefaultUserConfigurationParams.
     */
    private static final int GENDER_MALE = 0;
    private static final int GENDER_FEMALE = 1;

    /**
     * Application context
     */
    private Context context;

    /**
     * Holds the last known in-bed state of the user
     */
    private boolean mIsUserInBed;

    /**
     * Record built by the previous parseRealtimeData call; out-of-range heart and respiratory
     * rates are replaced from it, and while it is null the next record is flagged as history.
     */
    private ReadingRecord mLastReading;

    private long mIncrementalTimestamp;

    /**
     * Last non-zero HRV seen; a later zero HRV is replaced with it. It starts at 0, so zeros that
     * arrive before any real HRV stay 0.
     */
    private int mPrevHRV = 0;

    /**
     * Synthetic clock for fast demo mode: null means the next demo reading restarts from the wall
     * clock. It is volatile because parseRealtimeData sets it to null outside the lock that
     * getDemoModeTimestampInMillis uses.
     */
    private volatile Long mDemoModeTimestampInMillis = null;
    /**
     * Lock that makes the read-and-advance of mDemoModeTimestampInMillis a single step.
     */
    private Object mDemoModeTimestampSyncObj = new Object();


    /**
     * Half the size of the algorithms output table
     */
    private static final int algsTableSize = 64;

    /**
     * Broadcasting identifiers
     */
    public static final String kBroadcastRealTimeReading = "intent.broadcast.global.Data_Parser_Raw_RealTime_Data_Loaded";
    /**
     * Extra key that carries the ReadingRecord on each kBroadcastRealTimeReading intent.
     */
    public static final String kExtraReadingRecord = "intent.broadcast.global.extra_reading_record";
    public static final String kExtraNotPermissionReadingRecord = "intent.broadcast.global.extra_not_permission_reading_record";
    /**
     * Boolean extra on kBroadcastInBedStatusChange holding the new in-bed state.
     */
    public static final String kExtraInBad = "intent.broadcast.global.extra_reading_InBad";

    /**
     * Sent when a cloud message carries HUB_SMART_WAKEUP; kBroadcastLocalAlarmClockInvoked is sent
     * for the same key from the local output table, so receivers can tell which side triggered the
     * alarm.
     */
    public static final String kBroadcastCloudAlarmClockInvoked = "intent.broadcast.global.Data_Parser_Manager_Alarm_Cloud";
    public static final String kBroadcastLocalAlarmClockInvoked = "intent.broadcast.global.Data_Parser_Manager_Alarm_Local";

    /**
     * Sent only when the in-bed state flips, never for repeated equal values.
     */
    public static final String kBroadcastInBedStatusChange = "intent.broadcast.global.Data_Parser_Manager_BedStateChange";

    /**
     * Sent after parseSummary has stored a summary; kExtraSummaryId holds the int timestamp the
     * summary was fetched or refreshed under.
     */
    public static final String kBroadcastSummaryReceived = "intent.broadcast.global.Data_Parser_Manager_New_Hypnogram";
    public static final String kExtraSummaryId = "intent.broadcast.global.extra_new_summary_id";

    private int mHRMaxLimit = -1;
    private int mRRMaxLimit = -1;

    /**
     * Wall-clock millis when the user last left the bed; 0 means in bed or no exit seen yet.
     * restartAlgorithmsIfNeeded measures the out-of-bed time from it and pushes it forward after
     * each restart.
     */
    private long mTimeStampOOB = 0;
    /**
     * Wall-clock millis of a sensor disconnection given through setTimeStampSensorDisconnected; 0
     * means none. It is set back to 0 after the restart it triggers.
     */
    private long mTimeStampSensorDisconnected = 0;


    /**
     * Set when the engine was re-initialized offline, so callers can tell through
     * shouldConfigParams that configuration has to be repeated once online.
     */
    private boolean mShouldConfigParams = false;


    /**
     * Returns the state from the last HUB_IN_BED key; false until one has arrived.
     */
    public boolean isUserInBed() {
        return mIsUserInBed;
    }

    /**
     * Repeats configureAlgs and reports the cloud result to listener; unlike
     * initAndConfigAlgorithms it does not call init on the engine or clear recovery data first.
     */
    public void restartAlgorithms(NetworkAPIManager.ResponseHandlerListener listener) {
        configureAlgs(true, listener);
    }

    public void setRRMaxLimit(int RRMaxLimit) {
        mRRMaxLimit = RRMaxLimit;
    }

    public void setHRMaxLimit(int HRMaxLimit) {
        mHRMaxLimit = HRMaxLimit;
    }

    /**
     * The HashMap contain keys for CONFIG parameters that can be changed by the main app.
     * Key - the config param
     * Value - the config value
     */
    private HashMap<Integer, Integer> mUserDefinedConfigurationParams = new HashMap<>();

    /**
     * Out-of-bed minutes before the engine is restarted, compared with >=.
     */
    private static final int OOB_DURATION_FOR_INIT_IN_MINUTES = 91;
    /**
     * Sensor-disconnection minutes (180) before the engine is restarted, compared with a strict >.
     */
    private static final int SENSOR_DISCONNECTION_DURATION_FOR_INIT_IN_MINUTES = 3*60;
    /**
     * Millis of the last refresh request let through by refreshSleepSummary; it starts at 0, so
     * the first call always goes through.
     */
    private long lastRefreshHypno;
    /**
     * Minimum gap between refreshSleepSummary requests: 300000 ms, which is five minutes.
     */
    private static final int REFRESH_HYPNO_REQUEST_INTERVAL = 300000;

    /**
     * Default configuration values for user params that were not set by the main app
     */
    private HashMap<Integer, Integer> mDefaultUserConfigurationParams = new HashMap<Integer, Integer>() {
        {
            // Used in configureAlgs only for the shared user-parameter case group when the main
            // app set no value; keys in that group without an entry here, such as age, HRV or
            // birth date, fall back to ParamUnusedValue.
            put(AlgInterface.ConfigType.Param_Height.getId(), 0);
            put(AlgInterface.ConfigType.ParamWeight.getId(), 0);
            put(AlgInterface.ConfigType.ParamPeople_InBed.getId(), 1);
            put(AlgInterface.ConfigType.ParamGender.getId(), GENDER_MALE);
            put(AlgInterface.ConfigType.ParamTargetSleepScore.getId(), 80);
            // 8 * 60 + 30 gives 510.
            put(AlgInterface.ConfigType.ParamTargetSleepTime.getId(), 8 * 60 + 30);
            put(AlgInterface.ConfigType.ParamRecommendGoToSleep.getId(), 0);
            put(AlgInterface.ConfigType.ParamNewsLatter.getId(), 0);
            put(AlgInterface.ConfigType.ParamSmartWake_Time.getId(), 0);
            put(AlgInterface.ConfigType.ParamSmartWake_Window.getId(), 0);
        }
    };

    /**
     * List of custom parsers for cloud data
     */
    private ArrayList<CustomDataParser> mCustomCloudParsers = new ArrayList<>();

    /**
     * List of custom parsers for real time data
     */
    private ArrayList<CustomDataParser> mCustomRealTimeParsers = new ArrayList<>();

    /**
     * Init
     */
    private DataParserManager(Context ctx) {
        // Keeps the application context, which lives as long as the process, for the
        // LocalBroadcastManager and connectivity calls.
        context = ctx.getApplicationContext();
    }

    /**
     * Singleton access method
     *
     * @return this instance
     */
    public static DataParserManager getInstance() throws NullPointerException {
        // Every caller needs initialize to have run first; until then this throws instead of
        // returning null.
        if (instance == null) {
            throw new NullPointerException("DataParserManager must be initialized first");
        }
        return instance;
    }

    /**
     * Adds a custom parser that implements {@link CustomDataParser} to process data exclusively received from the cloud.
     *
     * @param customParser - The custom parser that will receive cloud data.
     */
    public void addCustomCloudParser(CustomDataParser customParser) {
        // Null is ignored, but the same parser can be added twice and would then get each key
        // twice. Cloud parsers only see keys the switch in parseCloudRealtimeData does not handle
        // itself.
        if (customParser != null) {
            mCustomCloudParsers.add(customParser);
        }
    }

    /**
     * Adds a custom parser that implements {@link CustomDataParser} to process data exclusively received from the device.
     *
     * @param customParser - The custom parser that will receive real time data.
     */
    public void addCustomRealTimeParser(CustomDataParser customParser) {
        // Null is ignored, but duplicates are kept. Real-time parsers only see keys that
        // parseRealtimeData does not handle itself, in the order they were added.
        if (customParser != null) {
            mCustomRealTimeParsers.add(customParser);
        }
    }

    /**
     * Initialize the parser manager singleton
     */
    static void initialize(@NonNull Context ctx) throws NullPointerException {

        // Only the first call creates the instance; later calls keep the first context and engine
        // and do nothing.
        synchronized (instanceSyncObj) {

            if (instance == null) {

                synchronized (instanceSyncObj) {

                    if (instance == null) {

                        instance = new DataParserManager(ctx);
                        // The engine is created and init is called before the instance can be
                        // used, so parsing and configuration always find a ready handle.
                        algsHandler = new AlgInterface();

                        // Init algs
                        algsHandler.init();

                        Log.d("Algs", algsHandler.getVersion());
                    }
                }
            }
        }
    }

    //sets the key and value to the hash map for configuring
    void setAlgConfigurationParam(int key, int value) {
        // The value takes effect on the next configureAlgs call; setting a key again overwrites
        // the earlier value.
        mUserDefinedConfigurationParams.put(key, value);
    }

    //removes the key and value from the hash map
    void removeAlgConfiguration(int key) {
        // After removal, the next configuration falls back to mDefaultUserConfigurationParams or
        // to ParamUnusedValue.
        mUserDefinedConfigurationParams.remove(key);
    }

    /**
     * Get the algs version
     *
     * @return algs version
     */
    public static String getAlgsVersion() {

        // Before initialize the version is read from a short-lived AlgInterface instead of the
        // shared handle.
        if (algsHandler == null) {

            AlgInterface alg = new AlgInterface();
            return alg.getVersion();

        } else {

            return algsHandler.getVersion();
        }
    }

    /**
     * Sending raw data to algs for processing
     *
     * @param receivedData  raw data
     * @param isDemoMode    is demo mode
     * @param isFastDemo    is fast demo mode
     */
    public void parseRawSensorData(byte[] receivedData, boolean isDemoMode, boolean isFastDemo) {

        // Create the output table
        byte[] outputTable = new byte[algsTableSize * 2];
        // The native call fills outputTable in place and returns the response bytes; byte 0 of the
        // response is the status code.
        byte[] cloudData = null;

        if (isDemoMode) {
            // The last argument passes the demo flag to the native processor: 1 in demo mode, 0
            // otherwise.
            cloudData = algsHandler.processSensorSignalJni(receivedData, receivedData.length, outputTable, 1);
        } else {
            cloudData = algsHandler.processSensorSignalJni(receivedData, receivedData.length, outputTable, 0);
        }

        // Validate results
        if (cloudData == null || cloudData.length == 0) {
            // Nothing is parsed, stored or broadcast for an empty response.
            return;
        }

        // Response code
        ByteBuffer wrapper;

        // Get response code
        if(cloudData != null && cloudData.length > 4)
            if(cloudData[0] == 0) // Code 0 means OK
            {
                // Get the timestamp of the recovery state
                wrapper = ByteBuffer.wrap(cloudData, 1, 4);
                wrapper.order(ByteOrder.LITTLE_ENDIAN);

                // Bytes 1 to 4 are read as a little-endian int; for example bytes 10 00 00 00 give
                // 16.
                int ts = wrapper.getInt();

                // Gets the iteration count for stress recovery
                if(cloudData.length >= 40) {
                    // Bytes 32 to 39 hold a little-endian double, so the response must be at least
                    // 40 bytes long for this read.
                    wrapper = ByteBuffer.wrap(cloudData, 32, 8);
                    wrapper.order(ByteOrder.LITTLE_ENDIAN);

                    double iterationCount = wrapper.getDouble();

                    // Max 4 bytes so its an int...
                    int intIteration = new Double(iterationCount).intValue();
                    
                    SharedPreferencesManager.getInstance().putInt("Globals.Keys.Cynerel.kRecoveryParamIterationCount", intIteration);
                    SharedPreferencesManager.getInstance().putInt("Globals.Keys.Cynerel.kRecoveryParamLastTsSeconds", ts);
                    // The time of saving in epoch seconds; configureAlgs compares it with
                    // kMaxRecoveryInactivity to decide whether saved recovery data is too old.
                    SharedPreferencesManager.getInstance().putInt("Globals.Keys.Cynerel.kLastRecoveryTimestamp", (int)(System.currentTimeMillis() / 1000));
                }
            }

        // The status byte is compared with the ordinals of SignalParserReturnCode, so the order of
        // that enum decides the branch. Only VALID_RESPONSE leads to a reading; the other codes
        // return with nothing done.
        byte cloudStatus = cloudData[0];

        //Handle response code
        if (cloudStatus == AlgInterface.SignalParserReturnCode.VALID_RESPONSE.ordinal()) {
            // The response bytes go along as signalData and are stored with the reading by
            // PatientReadingManager.
            parseRealtimeData(outputTable, cloudData, isDemoMode, isFastDemo);
        } else if (cloudStatus == AlgInterface.SignalParserReturnCode.INVALID_SIGNAL.ordinal()) {
        } // TODO Invalid signal received
        else if (cloudStatus == AlgInterface.SignalParserReturnCode.NOT_ENOUGH_DATA.ordinal()) {
        } // TODO Not enough data
        else if (cloudStatus == AlgInterface.SignalParserReturnCode.ALGS_ERROR.ordinal()) {
        } // TODO Algs error
    }

    /**
     * Broadcast cloud response
     *
     * @param cloudRealtimeData cloud response
     */
    void parseCloudRealtimeData(byte[] cloudRealtimeData) {

        // Wrapper
        ByteBuffer wrapper = ByteBuffer.wrap(cloudRealtimeData).order(ByteOrder.LITTLE_ENDIAN);

        // A payload shorter than one 8-byte pair is ignored.
        if (cloudRealtimeData.length < 8) return;

        // Each step reads an int key and then an int value, both little-endian, so a 16-byte
        // payload yields two pairs.
        for (int byteAt = 0; byteAt < cloudRealtimeData.length; byteAt += 8) {

            // Get key
            int dataKey = wrapper.getInt();

            // Get value
            int dataVal = wrapper.getInt();
            Log.d(TAG,"Cloud Data Received" + dataVal);
            Log.d(TAG,"Cloud Data data key:" + dataKey);
            Log.d(TAG,"Cloud Data hub alert:" + AlgInterface.HubAlertType.getValueById(dataKey));
            // Handle key
            switch (AlgInterface.HubAlertType.getValueById(dataKey)) {

                case HUB_HYPNOGRAM_ID: {

                    LoggerManager.getInstance().writeDebugDataToLog("DadaParserManager -", String.format("Sleep Summary recieved for: %d", dataVal));
                    // For a hypnogram key the value is a summary timestamp; getSummary treats -1
                    // as a request for a throttled refresh.
                    getSummary(dataVal);

                    break;
                }

                case HUB_SMART_WAKEUP: {

                    // Broadcast message
                    Intent informIntent = new Intent(kBroadcastCloudAlarmClockInvoked);
                    // The broadcast goes out first, then ESAlarmManager fires the alarm.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(informIntent);

                    LoggerManager.getInstance().writeDebugDataToLog("DadaParserManager -", String.format("smart wake up recieved for: %d", dataVal));

                    //invoking alarm
                    ESAlarmManager.getInstance().invokeAlarm();

                    break;

                }

                default: {

                    if (mCustomCloudParsers != null) {

                        // Keys not handled above go to every cloud parser, in the order they were
                        // added.
                        for (CustomDataParser customDataParser : mCustomCloudParsers) {

                            // Send data to custom handler
                            customDataParser.parseKey(dataKey, dataVal);
                        }
                    }

                    break;
                }

            }

            // Every pair is logged, whichever branch handled it.
            Log.d("Algs", String.format("KEY: %d => %f", dataKey, (double)dataVal));
        }
    }

    /**
     * Configure the algorithms
     *
     * @param isResetRequired               - reset flag (not used by the configuration)
     * @param listener                      - receives the result of the cloud configuration, may be null
     */
    public void configureAlgs(boolean isResetRequired, final NetworkAPIManager.ResponseHandlerListener listener) {

        // If saved timestamp too old - Reset recovery data
        if(((System.currentTimeMillis() / 1000)  - SharedPreferencesManager.getInstance().getInt("Globals.Keys.Cynerel.kLastRecoveryTimestamp", 0))
                > SharedPreferencesManager.kMaxRecoveryInactivity)
            clearRecoveryData();

        // Configuration data to send to jni
        final ArrayList<Integer> configLocalKeys = new ArrayList<Integer>() {{
            // Add data keys to send to algs for configuration
            add(AlgInterface.ConfigType.ParamIsMainSens.getId());
            // The order of this list sets the order of pairs in both configLocalData and
            // configCloudData. It holds the four HRV keys, which the cloud list lacks, so those
            // reach only the native engine.
            add(AlgInterface.ConfigType.ParamLowRRLimit.getId());
            add(AlgInterface.ConfigType.ParamUpRRLimit.getId());
            add(AlgInterface.ConfigType.ParamBEXDuration.getId());
            add(AlgInterface.ConfigType.ParamBexOn.getId());
            add(AlgInterface.ConfigType.ParamTurnOn.getId());
            add(AlgInterface.ConfigType.ParamLowMotionTime.getId());
            add(AlgInterface.ConfigType.ParamLowO2Limit.getId());
            add(AlgInterface.ConfigType.ParamLowHRLimit.getId());
            add(AlgInterface.ConfigType.ParamUpHRLimit.getId());
            add(AlgInterface.ConfigType.ParamHospital_Type.getId());
            add(AlgInterface.ConfigType.ParamAdmitted.getId());
            add(AlgInterface.ConfigType.ParamNoAdmitDelay.getId());
            add(AlgInterface.ConfigType.ParamNoMeasure.getId());
            add(AlgInterface.ConfigType.ParamTurnDuration.getId());
            add(AlgInterface.ConfigType.ParamTurnReset.getId());
            add(AlgInterface.ConfigType.ParamTime2Alert_HRHi.getId());
            add(AlgInterface.ConfigType.ParamTime2Alert_HRLo.getId());
            add(AlgInterface.ConfigType.ParamTime2Alert_RRHi.getId());
            add(AlgInterface.ConfigType.ParamTime2Alert_RRLo.getId());
            add(AlgInterface.ConfigType.Param_Height.getId());
            add(AlgInterface.ConfigType.ParamPeople_InBed.getId());
            add(AlgInterface.ConfigType.ParamSmartWake_Time.getId());
            add(AlgInterface.ConfigType.ParamBex_Alg.getId());
            add(AlgInterface.ConfigType.ParamWeight.getId());
            add(AlgInterface.ConfigType.ParamAge.getId());
            add(AlgInterface.ConfigType.ParamSmartWake_Window.getId());
            add(AlgInterface.ConfigType.ParamGender.getId());
            add(AlgInterface.ConfigType.ParamNewsLatter.getId());
            add(AlgInterface.ConfigType.ParamTargetSleepScore.getId());
            add(AlgInterface.ConfigType.ParamTargetSleepTime.getId());
            add(AlgInterface.ConfigType.ParamRecommendGoToSleep.getId());
            add(AlgInterface.ConfigType.ParamHeightUnit.getId());
            add(AlgInterface.ConfigType.ParamWeightUnit.getId());
            add(AlgInterface.ConfigType.Param_HRV_MAX.getId());
            add(AlgInterface.ConfigType.Param_HRV_MIN.getId());
            add(AlgInterface.ConfigType.Param_HRV_THRESH1.getId());
            add(AlgInterface.ConfigType.Param_HRV_THRESH2.getId());

            // Recovery keys are appended only while kIsRecoveryMode is set. The age check at the
            // start of this method clears that flag first when the last recovery timestamp is
            // older than kMaxRecoveryInactivity seconds; a missing timestamp reads as 0, which
            // makes the gap the full current epoch time.
            if(SharedPreferencesManager.getInstance().getBoolean("Globals.Keys.Cynerel.kIsRecoveryMode", false))
            {
                // Start recovery
                LoggerManager.getInstance().writeDebugDataToLog(TAG, "Recovery Configure started");

                // Each recovery key is added only when its saved value is not -1, the marker
                // clearRecoveryData writes.
                if (SharedPreferencesManager.getInstance().getInt("Globals.Keys.Cynerel.kRecoveryParamIterationCount", -1) != -1) {
                    add(AlgInterface.ConfigType.ParamLast.getId());
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, "Param iteration counter added");
                }

                if (SharedPreferencesManager.getInstance().getInt("Globals.Keys.Cynerel.kTimeAtInit", -1) != -1) {
                    add(AlgInterface.ConfigType.Params_TIME_AT_INIT.getId());
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, "Param time at init added");
                }

                if (SharedPreferencesManager.getInstance().getInt("Globals.Keys.Cynerel.kTimeOfSignalDetected", -1) != -1) {
                    add(AlgInterface.ConfigType.Params_TIME_OF_SIGNAL_DETECTED.getId());
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, "Param time of signal detected added");
                }

                if (SharedPreferencesManager.getInstance().getInt("Globals.Keys.Cynerel.kTimeOfLastBedExit", -1) != -1) {
                    add(AlgInterface.ConfigType.Params_TIME_OF_LAST_BED_EXIT.getId());
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, "Param last bed exit added");
                }
            }
        }};

        // Data to send to CLOUD for configuration
        final ArrayList<Integer> configCloudKeys = new ArrayList<Integer>() {{
            // Add data keys to send to cloud for configuration
            add(AlgInterface.ConfigType.ParamIsMainSens.getId());
            // Keys the cloud receives. A cloud pair is only written for a key that is also in the
            // local list, because the filling loop below walks the local list.
            add(AlgInterface.ConfigType.ParamLowRRLimit.getId());
            add(AlgInterface.ConfigType.ParamUpRRLimit.getId());
            add(AlgInterface.ConfigType.ParamBEXDuration.getId());
            add(AlgInterface.ConfigType.ParamBexOn.getId());
            add(AlgInterface.ConfigType.ParamTurnOn.getId());
            add(AlgInterface.ConfigType.ParamLowMotionTime.getId());
            add(AlgInterface.ConfigType.ParamLowO2Limit.getId());
            add(AlgInterface.ConfigType.ParamLowHRLimit.getId());
            add(AlgInterface.ConfigType.ParamUpHRLimit.getId());
            add(AlgInterface.ConfigType.ParamAdmitted.getId());
            add(AlgInterface.ConfigType.ParamNoAdmitDelay.getId());
            add(AlgInterface.ConfigType.ParamNoMeasure.getId());
            add(AlgInterface.ConfigType.ParamTurnDuration.getId());
            add(AlgInterface.ConfigType.ParamTurnReset.getId());
            add(AlgInterface.ConfigType.ParamTime2Alert_HRHi.getId());
            add(AlgInterface.ConfigType.ParamTime2Alert_HRLo.getId());
            add(AlgInterface.ConfigType.ParamTime2Alert_RRHi.getId());
            add(AlgInterface.ConfigType.ParamTime2Alert_RRLo.getId());
            add(AlgInterface.ConfigType.ParamBex_Alg.getId());
            add(AlgInterface.ConfigType.ParamHospital_Type.getId());
            add(AlgInterface.ConfigType.Param_Height.getId());
            add(AlgInterface.ConfigType.ParamPeople_InBed.getId());
            add(AlgInterface.ConfigType.ParamSmartWake_Time.getId());
            add(AlgInterface.ConfigType.ParamWeight.getId());
            add(AlgInterface.ConfigType.ParamAge.getId());
            add(AlgInterface.ConfigType.ParamSmartWake_Window.getId());
            add(AlgInterface.ConfigType.ParamGender.getId());
            add(AlgInterface.ConfigType.ParamLowMotionTime.getId());
            add(AlgInterface.ConfigType.ParamNewsLatter.getId());
            add(AlgInterface.ConfigType.ParamTargetSleepScore.getId());
            add(AlgInterface.ConfigType.ParamTargetSleepTime.getId());
            add(AlgInterface.ConfigType.ParamRecommendGoToSleep.getId());
            add(AlgInterface.ConfigType.ParamHeightUnit.getId());
            add(AlgInterface.ConfigType.ParamWeightUnit.getId());

            // Same recovery conditions as the local list, so a recovery key is either in both
            // lists or in neither.
            if(SharedPreferencesManager.getInstance().getBoolean("Globals.Keys.Cynerel.kIsRecoveryMode", false))
            {
                // Recovery
                if (SharedPreferencesManager.getInstance().getInt("Globals.Keys.Cynerel.kRecoveryParamIterationCount", -1) != -1)
                    add(AlgInterface.ConfigType.ParamLast.getId());

                if (SharedPreferencesManager.getInstance().getInt("Globals.Keys.Cynerel.kTimeAtInit", -1) != -1)
                    add(AlgInterface.ConfigType.Params_TIME_AT_INIT.getId());

                if (SharedPreferencesManager.getInstance().getInt("Globals.Keys.Cynerel.kTimeOfSignalDetected", -1) != -1)
                    add(AlgInterface.ConfigType.Params_TIME_OF_SIGNAL_DETECTED.getId());

                if (SharedPreferencesManager.getInstance().getInt("Globals.Keys.Cynerel.kTimeOfLastBedExit", -1) != -1)
                    add(AlgInterface.ConfigType.Params_TIME_OF_LAST_BED_EXIT.getId());
            }

        }};

        // The birth date is added to both lists only when the main app has set it.
        if (mUserDefinedConfigurationParams.get(AlgInterface.ConfigType.ParamBirthDate.getId()) != null) {
            configLocalKeys.add(AlgInterface.ConfigType.ParamBirthDate.getId());
            configCloudKeys.add(AlgInterface.ConfigType.ParamBirthDate.getId());
        }

        // User keys not already present are appended after the fixed keys, once per list because
        // of the contains checks. A user-set ParamManualNewSleep, for example, ends up at the end
        // of both lists.
        for (int key : mUserDefinedConfigurationParams.keySet()) {


            // Add user defined keys that were not already added
            if (!configLocalKeys.contains(key))
                configLocalKeys.add(key);

            if (!configCloudKeys.contains(key))
                configCloudKeys.add(key);
        }

        // Init keys data buffer
        /*** algs */
        int[] configLocalData = new int[configLocalKeys.size() * 2];
        /*** Cloud */
        int[] configCloudData = new int[configCloudKeys.size() * 2];
        /*** Cloud index */ int kc = 0;

        User.deserialize(SharedPreferencesManager.getInstance().getString("Globals.Keys.CyneRel.CurrentLoggedInUser", ""));


        // Read once here, before the end of this method clears the flag, so every recovery case in
        // the loop sees the same value.
        boolean isRecovery = SharedPreferencesManager.getInstance().getBoolean("Globals.Keys.Cynerel.kIsRecoveryMode", false);

        // i walks pair slots two at a time and i / 2 is the key index; key index 3, for example,
        // fills slots 6 and 7.
        for (int i = 0; i < configLocalKeys.size() * 2; i += 2) {

            int configKey = configLocalKeys.get(i / 2);
            // A key that no branch gives a value is sent with the ParamUnusedValue id.
            int configValue = AlgInterface.ConfigType.ParamUnusedValue.getId();


            switch (AlgInterface.ConfigType.getValueById(configKey)) {
                // Order of precedence: the user value, then the default, then the unused marker.
                // With no user values ParamGender gets 0 from the defaults, while ParamAge keeps
                // the unused marker.
                case Param_HRV_MAX:
                case Param_HRV_MIN:
                case Param_HRV_THRESH1:
                case Param_HRV_THRESH2:
                case ParamSmartWake_Window:
                case ParamAge:
                case ParamWeight:
                case ParamTargetSleepTime:
                case ParamTargetSleepScore:
                case ParamRecommendGoToSleep:
                case ParamNewsLatter:

                case ParamUpHRLimit:
                case ParamUpRRLimit:

                case Param_Height:
                case ParamBirthDate:
                case ParamGender:
                case ParamSmartWake_Time:
                case ParamPeople_InBed:
                {

                    Integer userDefinedValue = mUserDefinedConfigurationParams.get(configKey);

                    if (userDefinedValue != null) {
                        configValue = userDefinedValue;
                    } else {

                        //if the param has not been set then take regular default value
                        userDefinedValue = mDefaultUserConfigurationParams.get(configKey);

                        if (userDefinedValue != null) {
                            configValue = userDefinedValue;
                        }
                    }

                    break;
                }

                // These keys get fixed values no matter what the main app set.
                case ParamIsMainSens: {

                    configValue = 1; // Hard coded
                    break;
                }
                case ParamLast: {

                    // A recovery value is used only in recovery mode and when it is not -1;
                    // otherwise the key keeps the unused marker.
                    if(isRecovery)
                    {
                        int recoveryValue = SharedPreferencesManager.getInstance().getInt("Globals.Keys.Cynerel.kRecoveryParamIterationCount", -1);

                        if(recoveryValue != -1) // Fill the value of the last iteration
                        {
                            configValue =  recoveryValue;
                            LoggerManager.getInstance().writeDebugDataToLog(TAG, "Param iteration counter - configured " + String.valueOf(recoveryValue) );
                        }
                    }

                    break;
                }
                case Params_TIME_AT_INIT: {

                    if(isRecovery)
                    {
                        int recoveryValue = SharedPreferencesManager.getInstance().getInt("Globals.Keys.Cynerel.kTimeAtInit", -1);

                        if(recoveryValue != -1) // Fill the saved time at init
                        {
                            configValue =  recoveryValue;
                            LoggerManager.getInstance().writeDebugDataToLog(TAG, "Param time at init - configured " + String.valueOf(recoveryValue) );
                        }
                    }

                    break;

                }
                case Params_TIME_OF_SIGNAL_DETECTED: {

                    if(isRecovery)
                    {
                        int recoveryValue = SharedPreferencesManager.getInstance().getInt("Globals.Keys.Cynerel.kTimeOfSignalDetected", -1);

                        if(recoveryValue != -1) // Fill the saved time of signal detection
                        {
                            configValue =  recoveryValue;
                            LoggerManager.getInstance().writeDebugDataToLog(TAG, "Param time of signal detection - configured " + String.valueOf(recoveryValue) );
                        }
                    }

                    break;

                }
                case Params_TIME_OF_LAST_BED_EXIT: {

                    if(isRecovery)
                    {
                        int recoveryValue = SharedPreferencesManager.getInstance().getInt("Globals.Keys.Cynerel.kTimeOfLastBedExit", -1);

                        if(recoveryValue != -1) // Fill the saved time of last bed exit
                        {
                            configValue =  recoveryValue;
                            LoggerManager.getInstance().writeDebugDataToLog(TAG, "Param last bed exit - configured " + String.valueOf(recoveryValue) );
                        }
                    }

                    break;

                }
                case ParamBex_Alg: {

                    configValue = 1; // Hard coded
                    break;
                }
                case ParamBexOn: {

                    configValue = 1; // Hard coded
                    break;
                }
                case ParamBEXDuration: {

                    configValue = -2; // Hard coded
                    break;
                }
                case ParamLowO2Limit: {

                    configValue = 0; // Hard coded
                    break;
                }
                case ParamLowMotionTime: {

                    // 6 * 60 * 60 + 30 * 60 gives 23400.
                    configValue = 6 * 60 * 60 + 30 * 60; //Set the time you think user is no longer at motion
                    break;
                }
                case ParamTurnOn: {

                    configValue = 0; //Always turn off
                    break;
                }
                case ParamAdmitted: {

                    configValue = 0; // Hard coded
                    break;
                }
                case ParamNoAdmitDelay:
                case ParamNoMeasure: {

                    configValue = -1; // Hard coded
                    break;
                }
                case ParamTurnDuration: {

                    configValue = 120; // Hard coded
                    break;
                }
                case ParamTurnReset: {

                    configValue = 0; // Hard coded
                    break;
                }
                case ParamTime2Alert_HRHi:
                case ParamTime2Alert_HRLo: {

                    configValue = 90; // Hard coded
                    break;
                }
                case ParamTime2Alert_RRHi:
                case ParamTime2Alert_RRLo: {

                    configValue = 180; // Hard coded
                    break;
                }

                case ParamHospital_Type: {
                    // The engine gets the application id that NetworkAPIManager holds.
                    configValue = NetworkAPIManager.getInstance().getAppId();

                    break;
                }
                case ParamManualNewSleep:
                {
                    // This key is not in either fixed list, so it is only configured when the main
                    // app set it; whatever value was set, it is replaced by the current time in
                    // epoch seconds.
                    int timeInSeconds = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
                    configValue = timeInSeconds;
                    break;
                }

                // Any other key takes the user value if there is one, else the unused marker.
                default: {

                    // Try to get from list
                    Integer userDefinedValue = mUserDefinedConfigurationParams.get(configKey);

                    // Set value
                    if (userDefinedValue != null) {
                        configValue = userDefinedValue;
                    }

                    break;
                }
            }

            // Fill local data
            configLocalData[i] = configKey;
            // Every local key gets a slot, so configLocalData is full when the loop ends.
            configLocalData[i + 1] = configValue;

            // Get keys config to push for cloud
            if (configCloudKeys.contains(configLocalKeys.get(i / 2))) {

                // kc moves only when a key is sent to the cloud, so cloud pairs are packed in
                // local order. If keys 0 to 2 are sent and key 3 is not, key 4 goes into slots 6
                // and 7.
                configCloudData[kc] = configKey;
                configCloudData[kc + 1] = configValue;

                // Increment key index
                kc += 2;
            }

        }

        /*** LOG To File */
        // Log configuration data array
        StringBuilder stringConfigAlgs = new StringBuilder();
        // The log string has the form [key,value;key,value;].
        stringConfigAlgs.append("[");

        // Add each key value pair
        for (int k = 0; k < configCloudData.length - 1; k += 2) {

            int configKeyAt = configCloudData[k];
            int configValueAt = configCloudData[k + 1];

            stringConfigAlgs.append(String.format("%d,%d;", configKeyAt, configValueAt));
        }

        // Terminate key value list
        stringConfigAlgs.append("]");

        // Write to log file
        LoggerManager.getInstance().writeDebugDataToLog("Configure", "Cloud data - " + stringConfigAlgs.toString());

        /*** Local (Algs) */
        double configResult = algsHandler.configure(configLocalData, configLocalKeys.size() * 2);
        // The native result is only logged and never changes the flow.
        Log.d("Algs", String.format("Configuration Result: %f", configResult));

        // Send data to the cloud
        NetworkAPIManager.getInstance().configure(configCloudData, new NetworkAPIManager.ResponseHandlerListener() {
            @Override
            public void onSuccess(CloudResponse response) {
                LoggerManager.getInstance().writeDebugDataToLog(TAG, "Cloud configuration updated successfully");
                if(listener != null) {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onServerFailure(CloudResponse resCode) {
                // The failure log includes the name of the status code.
                LoggerManager.getInstance().writeDebugDataToLog(TAG,  "Cloud configuration updated failed, " + resCode.getStatusCode().name() );
                if(listener != null) {
                    listener.onServerFailure(resCode);
                }
            }

            @Override
            public void onVolleyFailure(VolleyError error) {
                // The log falls back to a plain message when the error or its message is null.
                if(error != null && error.getMessage() != null) {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG,  "Cloud configuration updated failed, " + error.getMessage());
                } else {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG,  "Cloud configuration updated failed");
                }
                if(listener != null) {
                    listener.onVolleyFailure(error);
                }
            }

            @Override
            public void onStart() {
                if(listener != null) {
                    listener.onStart();
                }
            }
        });

        // Recovery ends here
        SharedPreferencesManager.getInstance().putBoolean("Globals.Keys.Cynerel.kIsRecoveryModeFinished", true);
        SharedPreferencesManager.getInstance().putBoolean("Globals.Keys.Cynerel.kIsRecoveryMode", false);

    }

    /**
     * Sets the recovery flags to finished and writes -1 into every saved recovery value, which
     * keeps the recovery keys out of the next configuration.
     */
    public void clearRecoveryData()
    {
        SharedPreferencesManager.getInstance().putBoolean("Globals.Keys.Cynerel.kIsRecoveryMode", false);
        SharedPreferencesManager.getInstance().putBoolean("Globals.Keys.Cynerel.kIsRecoveryModeFinished", true);
        SharedPreferencesManager.getInstance().putInt("Globals.Keys.Cynerel.kRecoveryParamIterationCount", -1);
        SharedPreferencesManager.getInstance().putInt("Globals.Keys.Cynerel.kTimeAtInit", -1);
        SharedPreferencesManager.getInstance().putInt("Globals.Keys.Cynerel.kTimeOfSignalDetected", -1);
        SharedPreferencesManager.getInstance().putInt("Globals.Keys.Cynerel.kTimeOfLastBedExit", -1);
        LoggerManager.getInstance().writeDebugDataToLog(TAG,  "Cleaned all recovery values");
    }

    public void recoveryConfig()
    {
        // Empty: recovery is handled in configureAlgs
    }

    private void initializeAlgs(boolean shouldInstall) {

        configureAlgs(shouldInstall, null);
    }

    /**
     * Parse real time data from sensor
     *
     * @param outputTable   - the output buffer for data
     * @param signalData    - the binary data received from sensor
     * @param isDemoMode    - is demo mode
     * @param isFastDemo    - is fast demo mode
     */
    private synchronized void parseRealtimeData(byte[] outputTable, byte[] signalData, boolean isDemoMode, boolean isFastDemo) {

        // Init new data reading
        ReadingRecord currentReadingRecord = new ReadingRecord();

        // Check if it's a demo
        if (isDemoMode && isFastDemo) {
            // Fast demo readings use a synthetic clock that moves 500 ms per reading, converted
            // here to seconds.
            currentReadingRecord.setTimestamp(getDemoModeTimestampInMillis() / 1000);
        } else {
            // Outside fast demo the synthetic clock is reset, so the next fast demo run starts
            // again from the wall clock.
            mDemoModeTimestampInMillis = null;
            currentReadingRecord.setTimestamp(Calendar.getInstance().getTimeInMillis() / 1000);
        }

        // Parse algorithms data
        ByteBuffer wrapper = ByteBuffer.wrap(outputTable, 0, 4).order(ByteOrder.LITTLE_ENDIAN);

        // Get the amount of different data entries
        int dataLength = wrapper.getInt();

        // Key/value entries start at offset 8
        wrapper = ByteBuffer.wrap(outputTable, 8, dataLength).order(ByteOrder.LITTLE_ENDIAN);

        // k starts at the first pair offset and stops before dataLength, one 8-byte pair per step;
        // dataLength 40, for example, gives k = 8, 16, 24, 32, which is four pairs.
        for (int k = 8; k < dataLength; k += 8) {

            int currentKey = wrapper.getInt();
            int currentValue = wrapper.getInt();
            // Handle readings
            switch (AlgInterface.HubAlertType.getValueById(currentKey)) {

                // Broadcasts the local alarm first, then fires it through ESAlarmManager.
                case HUB_SMART_WAKEUP: {

                    // Broadcast the Alarm Event to the local broadcast receiver
                    Intent informIntent = new Intent(kBroadcastLocalAlarmClockInvoked);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(informIntent);

                    //invoking alarm
                    ESAlarmManager.getInstance().invokeAlarm();

                    break;
                }

                case HUB_SIGNAL_QUALITY: {

                    currentReadingRecord.setSignalQuality(currentValue);
                    break;
                }

                case HUB_HR: {

                    // Heart rates 20 to 254 are valid. With a previous reading, 300 is replaced by
                    // the previous heart rate and -5 becomes -1, and both cases mark the record as
                    // history.
                    boolean isValid = (currentValue > 19) && (currentValue < 255);
                    if (!isValid && mLastReading != null) {//value is out of scale
                        if(currentValue < 0) {
                            currentReadingRecord.setHeartRate(-1);
                        }else{
                            currentReadingRecord.setHeartRate(mLastReading.getHeartRate());
                        }
                        currentReadingRecord.setHistory(true);
                        currentReadingRecord.setHistoryHeartRate(true);
                    } else {
                        // With no previous reading an out-of-range value is stored as is and only
                        // the history flag for heart rate marks it; a valid value clears that
                        // flag.
                        currentReadingRecord.setHeartRate(currentValue);
                        currentReadingRecord.setHistoryHeartRate(!isValid);
                    }
                    break;
                }

                case HUB_RR: {

                    // Respiratory rates 5 to 254 are valid; out-of-range values follow the same
                    // rules as heart rate above.
                    boolean isValid = (currentValue > 4) && (currentValue < 255);
                    if (!isValid && mLastReading != null) {//value is out of scale
                        if(currentValue < 0) {
                            currentReadingRecord.setRespiratoryRate(-1);
                        }else{
                            currentReadingRecord.setRespiratoryRate(mLastReading.getRespiratoryRate());
                        }
                        currentReadingRecord.setHistory(true);
                        currentReadingRecord.setHistoryRespiratoryRate(true);
                    } else {
                        currentReadingRecord.setRespiratoryRate(currentValue);
                        currentReadingRecord.setHistoryRespiratoryRate(!isValid);
                    }
                    break;
                }

                case HUB_MOV_DENSITY: {

                    currentReadingRecord.setMovementDensity(currentValue);
                    break;
                }

                case HUB_IN_BED: {

                    // Any value of 1 or more counts as in bed.
                    currentReadingRecord.setInBed(currentValue >= 1);

                    Log.d("HUB_IN_BED", String.valueOf(currentReadingRecord.isInBed()));

                    boolean prevInBedState = mIsUserInBed;
                    mIsUserInBed = currentReadingRecord.isInBed();
                    // Only a change of state triggers configuration, OOB timing and the
                    // broadcasts.
                    if (prevInBedState != mIsUserInBed) {
                        if (mIsUserInBed) {

                            // Entering the bed repeats the configuration with no listener and
                            // stops the out-of-bed clock.
                            configureAlgs(false, null);
                            LoggerManager.getInstance().writeDebugDataToLog("DataParserManger", "In to bed");
                            mTimeStampOOB = 0;
                        } else {
                            LoggerManager.getInstance().writeDebugDataToLog("DataParserManger", "Out of bed");
                            // Leaving the bed starts the clock that restartAlgorithmsIfNeeded
                            // checks against 91 minutes.
                            mTimeStampOOB = Calendar.getInstance().getTimeInMillis();
                        }

                        // Broadcast message
                        Intent informIntent = new Intent(kBroadcastInBedStatusChange);
                        informIntent.putExtra(kExtraInBad, mIsUserInBed);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(informIntent);
                        // ESAlarmManager is told about the new state as well as the local
                        // receivers.
                        ESAlarmManager.getInstance().setIsInBed(mIsUserInBed);
                    }

                    // Runs for every in-bed key, not just on changes, so long absences and
                    // disconnections are checked on each reading that carries the key; the method
                    // is also synchronized on this instance, which this thread already holds.
                    restartAlgorithmsIfNeeded();
                    break;
                }

                case HUB_IN_BED_TOTAL: {

                    currentReadingRecord.setTimeInBed(currentValue);
                    Log.d("HUB_IN_BED_TOTAL", String.valueOf(currentValue));
                    break;
                }

                case HUB_HRV: {

                    // The engine reports 0 when it has no HRV, and the last non-zero value is
                    // shown in its place.
                    if(currentValue == 0)
                    {
                        currentValue =  mPrevHRV;
                    }
                    else
                    {
                        mPrevHRV = currentValue;
                    }
                    currentReadingRecord.setHrv(currentValue);
                    break;
                }
                // Marks the record with the heart-rate alert and its value; the alert is logged.
                case HUB_HR_HOME_ABOVE: {
                    LoggerManager.getInstance().writeDebugDataToLog("DadaParserManager -", String.format("HR alert received for: %d", currentValue));
                    currentReadingRecord.setHRAlert(true);
                    currentReadingRecord.setHeartRateAlert(currentValue);

                    break;
                }

                // Marks the record with the respiratory-rate alert and its value.
                case HUB_RR_HOME_ABOVE: {
                    currentReadingRecord.setRRAlert(true);
                    currentReadingRecord.setRespiratoryRateAlert(currentValue);
                    LoggerManager.getInstance().writeDebugDataToLog("DadaParserManager -", String.format("RR alert received for: %d", currentValue));

                    break;
                }
                // The value is stored as the long out-of-bed exit time.
                case HUB_LONG_OOB: {

                    currentReadingRecord.setLongOOBAlert(true);
                    currentReadingRecord.setLongOOBTimeOfExit(currentValue);
                    LoggerManager.getInstance().writeDebugDataToLog("DadaParserManager -", String.format("Long OOB alert received for: %d", currentValue));

                    break;
                }
                /**
                 * New stress category event
                 */
                case HUB_STRESS_CATEGORY: {

                    currentReadingRecord.setStressCategory(currentValue);
                    break;
                }

                // Recovery values
                case HUB_TIME_AT_INIT: {
                    // Each recovery value is saved together with the current epoch seconds, which
                    // keeps it from counting as stale in configureAlgs.
                    SharedPreferencesManager.getInstance().putInt("Globals.Keys.Cynerel.kTimeAtInit", currentValue);
                    SharedPreferencesManager.getInstance().putInt("Globals.Keys.Cynerel.kLastRecoveryTimestamp", (int)(System.currentTimeMillis() / 1000));
                    break;
                }

                case HUB_TIME_OF_SIGNAL_DETECTED: {
                    SharedPreferencesManager.getInstance().putInt("Globals.Keys.Cynerel.kTimeOfSignalDetected", currentValue);
                    SharedPreferencesManager.getInstance().putInt("Globals.Keys.Cynerel.kLastRecoveryTimestamp", (int)(System.currentTimeMillis() / 1000));
                    break;
                }

                case HUB_TIME_OF_LAST_BED_EXIT: {
                    SharedPreferencesManager.getInstance().putInt("Globals.Keys.Cynerel.kTimeOfLastBedExit", currentValue);
                    SharedPreferencesManager.getInstance().putInt("Globals.Keys.Cynerel.kLastRecoveryTimestamp",  (int)(System.currentTimeMillis() / 1000));
                    break;
                }


                // Keys not handled above go to every real-time parser, in the order they were
                // added.
                default: {

                    // Send data to custom handler
                    if (mCustomRealTimeParsers != null) {
                        for (CustomDataParser customDataParser : mCustomRealTimeParsers) {
                            customDataParser.parseKey(currentKey, currentValue);
                        }
                    }

                    break;
                }
            }

        }

        /** Debug code*/
        if(currentReadingRecord.getTimeInBed() % 900 == 0) {
            // Logs the signal quality when time in bed is a multiple of 900, such as 900 or 1800;
            // a time in bed of 0 also matches.
            LoggerManager.getInstance().writeDebugDataToLog("DadaParserManager -", String.format(Locale.US, "Signal Quality: %d", currentReadingRecord.getSignalQuality()));
        }
        // The first record after the instance is created is flagged as history in every field,
        // whatever the HR and RR cases set.
        if (mLastReading == null) {
            currentReadingRecord.setHistory(true);
            currentReadingRecord.setHistoryHeartRate(true);
            currentReadingRecord.setHistoryRespiratoryRate(true);
        }
        /**  Broadcast real time values*/
        mLastReading = currentReadingRecord;
        // Broadcast message
        Intent rtIntent = new Intent(kBroadcastRealTimeReading);
        rtIntent.putExtra(kExtraReadingRecord,currentReadingRecord);
        // The record becomes mLastReading, is broadcast and is then saved together with the
        // response bytes.
        LocalBroadcastManager.getInstance(context).sendBroadcast(rtIntent);

        /** Save reading data  */
        PatientReadingManager.getInstance().saveReading(currentReadingRecord, signalData);
    }

    /**
     * Returns wall-clock millis on the first call after a reset and 500 ms more on each later
     * call: T, then T + 500, then T + 1000.
     */
    private synchronized Long getDemoModeTimestampInMillis() {

        synchronized (mDemoModeTimestampSyncObj) {

            if (mDemoModeTimestampInMillis == null)
                mDemoModeTimestampInMillis = System.currentTimeMillis();
            else
                mDemoModeTimestampInMillis += 500;

            return mDemoModeTimestampInMillis;
        }
    }

    /**
     * Fetches the complete summary for a timestamp and stores it through parseSummary; -1 goes to
     * refreshSleepSummary instead.
     */
    public void getSummary(final int timeStamp) {
        if (timeStamp != -1) {
            NetworkAPIManager.getInstance()
                    .getSleepSummaryComplete(timeStamp, new Response.Listener<ResponseSleepSummaryComplete>() {
                        @Override
                        public void onResponse(ResponseSleepSummaryComplete response) {

                            Log.d(TAG, "SleepSummary" + response.toString());
                            // Only error code 0 with data present gets parsed, and it is stored
                            // under the requested timestamp; everything else is only logged.
                            if (response.getErrorCode() == 0) {
                                if (response.getData() != null)
                                    parseSummary(response, timeStamp);
                                else {
                                    LoggerManager.getInstance().writeDebugDataToLog(TAG, "getSleepSummaryComplete(), data is null ");
                                }

                            } else {
                                LoggerManager.getInstance().writeDebugDataToLog(TAG, "getSleepSummaryComplete(), ErrorCode : " + response.getErrorCode());
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request is only logged; nothing is retried.
                            if (error != null && error.getMessage() != null) {
                                LoggerManager.getInstance().writeDebugDataToLog("DataParserManager -", "volley error:" + error.toString());
                            } else {
                                LoggerManager.getInstance().writeDebugDataToLog("DataParserManager -", "volley error is null");
                            }
                        }
                    });
        } else {
            refreshSleepSummary(null);
        }
    }

    /**
     * Asks the cloud for the latest summary of the last selected sensor and stores it, at most
     * once every five minutes.
     */
    public void refreshSleepSummary(final Response.Listener<ResponseSleepSummaryComplete> responseListener) {

        // With the last request at t, a call at t + 120000 returns at once and one at t + 300001
        // goes through. The window starts before the sensor check, so a call with no sensor still
        // uses it.
        if (System.currentTimeMillis() - lastRefreshHypno > REFRESH_HYPNO_REQUEST_INTERVAL) {
            lastRefreshHypno = System.currentTimeMillis();
        } else {
            return;
        }

        // Both a selected sensor and its MAC are needed; without them nothing is requested.
        if (BLEManager.getInstance().getLastSelectedSensor() != null && BLEManager.getInstance().getLastSelectedSensorMac() != null) {
            NetworkAPIManager.getInstance()
                    .refreshSleepSummary(BLEManager.getInstance().getLastSelectedSensorMac(), new Response.Listener<ResponseSleepSummaryComplete>() {
                        @Override
                        public void onResponse(ResponseSleepSummaryComplete response) {
                            if (response.getErrorCode() != 0) {
                                LoggerManager.getInstance().writeDebugDataToLog(TAG, "getSleepSummaryComplete(), ErrorCode : " + response.getErrorCode());
                                return;
                            }
                            if (response.getData() == null || response.getData().getSession() == null) {
                                LoggerManager.getInstance().writeDebugDataToLog(TAG, "getSleepSummaryComplete(), data is null ");
                                return;
                            }
                            // The summary is stored under the session timestamp cast to int, and
                            // responseListener is called only after that.
                            parseSummary(response, (int) response.getData().getSession().getTimeStamp());
                            if (responseListener != null) {
                                responseListener.onResponse(response);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error != null && error.getMessage() != null) {
                                LoggerManager.getInstance().writeDebugDataToLog("DataParserManager -", "volley error:" + error.toString());
                            } else {
                                LoggerManager.getInstance().writeDebugDataToLog("DataParserManager -", "volley error is null");
                            }
                        }
                    });
        }
    }

    /**
     * Stores a summary and its session, updates the user's HRV bounds and broadcasts the summary
     * id.
     */
    private void parseSummary(ResponseSleepSummaryComplete response, int timeStamp) {
        User user = User.deserialize(SharedPreferencesManager.getInstance().getString("Globals.Keys.CyneRel.CurrentLoggedInUser", ""));
        // The raw sleep parameters must contain key 16 and the session must be present; otherwise
        // nothing is stored.
        if (response.getData() != null && ((SleepSummaryComplete) response.getData()).getRawSleepParams().containsKey(16)
                && response.getData().getSession() != null) {
            // The value under key 16 is read as a Double and truncated to a whole long before it
            // becomes the session's UTC timestamp.
            double unixTime = (Double) ((SleepSummaryComplete) response.getData()).getRawSleepParams().get(16);
            long time = (long) unixTime;
            response.getData().getSession().setUtcTimestamp(time);
            // The session timestamps, offset, start, user email, mapped data and length go to
            // RealmController as one summary.
            RealmController.getInstance().addSummary(response.getData().getSession()
                            .getTimeStamp(),
                    response.getData().getSession().getUtcTimestamp(),
                    response.getData().getSession().getGlobalTimestamp(),
                    response.getData().getSession().getOffsetInSec(),
                    response.getData().getSessionStart(), user.getEmail(), Mapper.string(response.getData()), response.getData().getSessionLength());
            SleepSummaryGeneral generalSummary = new SleepSummaryGeneral(response.getData());
            // Only positive HRV values replace those held for the user, so a summary without them
            // keeps the earlier bounds.
            if(generalSummary.getMaxHRV() > 0) {
                user.setHRVMax(generalSummary.getMaxHRV());
            }
            if(generalSummary.getMinHRV() > 0) {
                user.setHRVMin(generalSummary.getMinHRV());
            }
            if(generalSummary.getThreshold1() > 0) {
                user.setHRVThreshold1(generalSummary.getThreshold1());
            }
            if(generalSummary.getThreshold2() > 0) {
                user.setHRVThreshold2(generalSummary.getThreshold2());
            }
            // The user is saved first and the summary broadcast comes after.
            UserManager.updateUser(user, null);
            Intent informIntent = new Intent(kBroadcastSummaryReceived);
            informIntent.putExtra(kExtraSummaryId, timeStamp);
            LocalBroadcastManager.getInstance(context).sendBroadcast(informIntent);
        } else {
            LoggerManager.getInstance().writeDebugDataToLog(TAG, "getSleepSummaryComplete(), sleepParams don't containsKey(16) ");
        }
    }

    /**
     * Re-initializes the engine after a long out-of-bed time or a long sensor disconnection; the
     * out-of-bed check wins when both timestamps are set.
     */
    public synchronized void restartAlgorithmsIfNeeded() {

        // init if long OOB
        if (mTimeStampOOB != 0) {
            long diff = Calendar.getInstance().getTimeInMillis() - mTimeStampOOB;
            long diffInMinutes = diff / (60 * 1000);
            // Left the bed at 22:00 means a restart at 23:31 (91 minutes). The OOB timestamp is
            // then moved to now, so the next restart needs another 91 minutes out of bed.
            if(diffInMinutes >= OOB_DURATION_FOR_INIT_IN_MINUTES) {

                LoggerManager.getInstance().writeDebugDataToLog("DadaParserManager -", "restarting algs OOB:");
                initAndConfigAlgorithms();

                // Set last OOB event
                mTimeStampOOB = Calendar.getInstance().getTimeInMillis();
            }
        }
        //init if long sensor disconnection
        else if (mTimeStampSensorDisconnected != 0) {

            long diff = Calendar.getInstance().getTimeInMillis() - mTimeStampSensorDisconnected;
            long diffInMinutes = diff / (60 * 1000);
            // Exactly 180 minutes is not enough and 181 triggers a restart, after which the
            // disconnection timestamp is cleared.
            if (diffInMinutes > SENSOR_DISCONNECTION_DURATION_FOR_INIT_IN_MINUTES) {
                LoggerManager.getInstance().writeDebugDataToLog("DadaParserManager -", "restarting algs long sensor disconnection");
                initAndConfigAlgorithms();
                mTimeStampSensorDisconnected = 0;
            }
        }
    }

    /**
     * Takes wall-clock millis of a disconnection, or 0 for none.
     */
    public void setTimeStampSensorDisconnected(long mTimeStampSensorDisconnected) {
        this.mTimeStampSensorDisconnected = mTimeStampSensorDisconnected;
    }

    /**
     * Resets the engine and sends a fresh configuration without recovery values.
     */
    public void initAndConfigAlgorithms() {

        // The engine is reset first and the recovery data cleared next, so configureAlgs sends no
        // recovery keys.
        algsHandler.init();
        clearRecoveryData();
        boolean isConnectedToNetwork = NetworkConnectivityReceiver.isConnectingToInternet(context);
        // When offline, the flag is set but configuration still runs; the local engine is
        // configured and the cloud request may fail.
        if(!isConnectedToNetwork)
        {
            //Offline configuration
            LoggerManager.getInstance().writeDebugDataToLog(TAG, "algs init offline , need config when back online");
            mShouldConfigParams = true;
        }

        configureAlgs(false,null);
    }

    /**
     * Lets callers clear or set the reconfigure flag once they have handled it.
     */
    public void setShouldConfigParams(boolean shouldConfig)
    {
        this.mShouldConfigParams = shouldConfig;
    }

    public boolean shouldConfigParams()
    {
        return this.mShouldConfigParams;
    }

}
