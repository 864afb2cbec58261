package com.sdk.managers;

import android.app.Notification;
import android.content.Context;
import android.support.annotation.Nullable;

import com.sdk.managers.BLE.BLEManager;
import com.sdk.utils.Utils;

/**
 * Static entry point. init sets up the SDK singletons in a fixed order and keeps the context for
 * package use.
 */
public class CyneRel {

    private static final String TAG = "CyneRel";
    private static Context context;

    /**
     * The function configures all static instances.
     *
     * @param ctx the context of your application activity or fragment that calls the function.
     */
    public static void init(Context ctx, String prefix, String appVersion, String suffix, int appId, @Nullable String customBrokerUrl,
                            Notification foregroundNotification) {
        init(ctx, prefix, appVersion, suffix, appId, customBrokerUrl, foregroundNotification, null, null);
    }

    /**
     * Similar to {@link #init(Context, String, String, String, int, String, Notification)},
     * but gives the ability to override the log-file's directory and name
     *
     * @param logDirectory optional
     * @param logFileName  optional
     */
    public static void init(Context ctx, String prefix, String appVersion, String suffix, int appId, @Nullable String customBrokerUrl,
                            Notification mForegroundNotification, String logDirectory, String logFileName) {
        // A null context, prefix, appVersion or suffix makes init return silently, with nothing
        // initialized or stored.
        if ((ctx == null) || (prefix == null) || (appVersion == null) || (suffix == null)) {
            return;
        }
        // The custom broker is set before NetworkAPIManager.initialize runs below. When it is
        // null, the existing broker setting is left untouched.
        if (customBrokerUrl != null) {
            NetworkAPIManager.setURLBroker(customBrokerUrl);
        }
        context = ctx;
        // Preferences are initialized before any other manager below.
        SharedPreferencesManager.initialize(ctx);

        //--------------------------------------------
        // 1. If a Log Name is defined, set it
        // 2. If a Log Directory is defined, set it
        //--------------------------------------------
        if (logFileName != null) {
            LoggerManager.getInstance().setLogFileName(logFileName);
        }
        if (logDirectory != null) {
            LoggerManager.getInstance().setLogDirectory(logDirectory);
        }
        BLEManager.initialize(ctx, mForegroundNotification);
        // The API key is set before NetworkAPIManager.initialize, and the app id is set after it,
        // on the created instance.
        NetworkAPIManager.setAPIKey(prefix, appVersion, suffix);
        NetworkAPIManager.initialize(ctx);
        NetworkAPIManager.getInstance().setAppId(appId);
        RealmController.initialize(ctx);
        HistoryManager.initialize(HistoryManager.getTimeStartDay());
        FolloweeManager.initialize(ctx);
        DataParserManager.initialize(ctx);
        LoggerManager.getInstance().writeDebugDataToLog(TAG, CyneRel.sdkVersion());
        LoggerManager.getInstance().writeDebugDataToLog(TAG, "appVersion " + appVersion + " appId " + appId);
        LoggerManager.getInstance().writeDebugDataToLog(TAG, Utils.getDeviceInfo(ctx));
    }

    /**
     * @return The version of the early sense SDK.
     */
    public static String sdkVersion() {
        // Version and build are fixed here, and init logs this string every time it runs.
        int build = 5;
        String version = "2.0.4";
        return "version:" + version + " build:" + build;
    }

    /**
     * Null until init has run with valid arguments.
     */
    static Context getContext() {
        return context;
    }
}
