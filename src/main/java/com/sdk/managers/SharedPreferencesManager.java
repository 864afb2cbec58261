/*
 * Wraps one private SharedPreferences file behind a process-wide singleton that offers typed get
 * and put calls plus key removal. The instance must be created through the package-private
 * initialize before any getInstance call, which otherwise throws. LoggerManager depends on this,
 * because its constructor reads and writes a stored timestamp. The public constants are the key
 * strings callers use, and each write is committed synchronously before the method returns.
 */
package com.sdk.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class SharedPreferencesManager {
    /**
     * Values are found only by these exact strings; changing one makes anything stored under the
     * old string unreachable.
     */
    public static final String kIsServiceRunning = "Globals.Keys.Cynerel.kIsServiceRunning";
    public static final String kTimeOfSignalDetected = "Globals.Keys.Cynerel.kTimeOfSignalDetected";
    public static final String kTimeAtInit = "Globals.Keys.Cynerel.kTimeAtInit";
    public static final String kTimeOfLastBedExit = "Globals.Keys.Cynerel.kTimeOfLastBedExit";
    public static final String kBedtimeAlarmLastNotified = "lobals.Keys.Cynerel.kBedtimeAlarmLastNotified";
    public static final String kInstallationShown = "Globals.Keys.Cynerel.kInstallationShown";
    public static final String kSensorSelectionShown = "Globals.Keys.Cynerel.kSensorSelectionShown";
    public static final String kAlarmActive = "Globals.Keys.Cynerel.kAlarmActive";
    public static final String kLoggerFileTimeStamp = "Globals.Keys.Cynerel.kLoggerFileTimeStamp";
    public static final String kCurrentLoggedUser = "Globals.Keys.CyneRel.CurrentLoggedInUser";
    public static final String kCurrentUserPassword = "Globals.Keys.CyneRel.kCurrentUserPassword";
    public static final String kDemoFilePath = "Globals.Keys.CyneRel.kDemoFilePath";
    public static final String kAutoConnectToSensor = "Globals.Keys.Cynerel.kAutoConnectToSensor";
    public static final String kBleDevice = "Global.Keys.LastUsedBleDevice";
    public static final String kIsRecoveryModeFinished = "Globals.Keys.Cynerel.kIsRecoveryModeFinished";
    public static final String kLastRecoveryTimestamp = "Globals.Keys.Cynerel.kLastRecoveryTimestamp";
    public static final String kSavePIEZO = "Globals.Keys.Cynerel.kSavePIEZO";
    public static final String kStandardUnits = "Globals.Keys.Cynerel.kValueFormat";
    public static final String kCouldBaseUrl = "Global.Keys.CyneRel.CloudServerUrl";
    public static final String kDemoModeStateKey = "Global.Keys.CyneRel.DemoModeStateKey";
    public static final String kDemoFastModeStateKey = "Global.Keys.CyneRel.DemoFastModeStateKey";
    public static final String kHourFormat = "Globals.Keys.Cynerel.kHourFormat";
    public static final String kLockedApplication = "Globals.Keys.Cynerel.kSLockedApplication";
    public static final String kTermsOfUsed = "Globals.Keys.Cynerel.kTermsOfUsed";
    public static final String kDebugTips = "Globals.Keys.CyneRel.kDebugTips";
    public static final String kIsRecoveryMode = "Globals.Keys.Cynerel.kIsRecoveryMode";
    public static final String kRecoveryParamLastTsSeconds = "Globals.Keys.Cynerel.kRecoveryParamLastTsSeconds";
    public static final String kRecoveryParamIterationCount = "Globals.Keys.Cynerel.kRecoveryParamIterationCount";
    /**
     * A numeric limit of 60 * 60, not a preference key.
     */
    public static final Integer kMaxRecoveryInactivity = 60 * 60;


    /**
     * Read and written by LoggerManager.getLogFileName to keep one text log file name for up to a
     * week. Removing it, directly or through deleteAll, makes the next log entry start a new file.
     */
    public static String kCurrentLogFileTimestamp = "Globals.Keys.Cynerel.kCurrentLogFileTimestamp";

    /******************************************************* DEVELOPERS KEY ******************************************************/
    public static final String kDefDevMode = "Globals.Keys.CyneRel.kDefDevMode"; //development mode
    public static final String kDefDevModeServer = "Globals.Keys.CyneRel.kDefDevModeServer"; //development server mode
    public static final String kDefDevVersionMode = "Globals.Keys.CyneRel.kDefDevVersionMode"; //development version name mode
    public static final String kDefDevVersionModeText = "Globals.Keys.CyneRel.kDefDevVersionModeText"; //str.const for version name mode

    private static SharedPreferencesManager ourInstance;

    private SharedPreferences mSharedPrefs;

    private static Object instanceSyncObj = new Object();


    /**
     * Reached only through initialize, which passes the application context, so no shorter-lived
     * context is held.
     */
    private SharedPreferencesManager(@NonNull Context context) {
        mSharedPrefs = context.getSharedPreferences("Samsung.CyneRel.obnoMex.com.SLEEPsense.SharedPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Throws NullPointerException with an explanatory message until initialize or initializeTest
     * has run; it never creates the instance itself.
     */
    public static SharedPreferencesManager getInstance() throws NullPointerException {
        if (ourInstance == null)
            throw new NullPointerException("SharedPreferencesManager must be initialized first");
        else
            return ourInstance;
    }

    // package private static initialization
    static void initialize(@NonNull Context context) {
        // The lock makes concurrent first calls create a single instance; later calls are ignored,
        // whatever context they pass.
        synchronized (instanceSyncObj) {
            if (ourInstance == null) {
                ourInstance = new SharedPreferencesManager(context.getApplicationContext());
            }
        }
    }

    /**
     * For unit-testing purposes only!!!
     */
    static void initializeTest(@NonNull SharedPreferencesManager sharedPreferences) {
        // Replaces any existing instance unconditionally and without the lock, so a test can
        // inject a substitute.
        ourInstance = sharedPreferences;
    }

    public void putBoolean(@NonNull String key, boolean value) {
        // commit() writes synchronously before returning, and its success flag is not passed back
        // to the caller.
        mSharedPrefs.edit().putBoolean(key, value).commit();
    }

    /**
     * Returns defValue when the key is absent. A value stored under the same key with another type
     * makes SharedPreferences throw ClassCastException.
     */
    public boolean getBoolean(@NonNull String key, boolean defValue) {
        return mSharedPrefs.getBoolean(key, defValue);
    }

    public int getInt(@NonNull String key, int defValue) {
        return mSharedPrefs.getInt(key, defValue);
    }

    public void putInt(@NonNull String key, int value) {
        mSharedPrefs.edit().putInt(key, value).commit();
    }

    public void putString(@NonNull String key, @NonNull String value) {
        mSharedPrefs.edit().putString(key, value).commit();
    }

    public String getString(@NonNull String key, @NonNull String defValue) {
        return mSharedPrefs.getString(key, defValue);
    }

    public void putLong(@NonNull String key, long value) {
        mSharedPrefs.edit().putLong(key, value).commit();
    }

    public long getLong(@NonNull String key, long defValue) {
        return mSharedPrefs.getLong(key, defValue);
    }

    public void deleteKey(String key) {
        mSharedPrefs.edit().remove(key).commit();
    }

    public void deleteAll() {
        // Removes every key in this file, including the logged-in user keys and the log file
        // timestamp.
        mSharedPrefs.edit().clear().commit();
    }

}
