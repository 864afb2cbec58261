/*
 * Runs process-wide setup once, when the application starts. In order, it sets up crash reporting,
 * the default font, the local database and then the SDK layer, which receives the URL broker
 * address, the app version from Globals and the status-bar notification from Utilities. It then
 * logs the broker path, publishes a static application context and turns off piezo data saving in
 * the BLE manager.
 */
package com.obnomex.icon.global;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.obnomex.icon.R;
import com.obnomex.icon.managers.DBManager;
import com.sdk.managers.BLE.BLEManager;
import com.sdk.managers.CyneRel;
import com.sdk.managers.LoggerManager;

import io.fabric.sdk.android.Fabric;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class ESApplication extends Application {
    public static final String URL_BROKER_PATH = "https://broker.example/URLBroker/getUrl.htm";

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/proxima_nova_regular.otf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        DBManager.initialize(this);
        // The notification is built here, before context is set, so getStatusBarNotification must
        // use the Context it is passed and not getAppContext().
        CyneRel.init(
                this,
                "ic",
                Globals.icAppVersion,
                "",
                10,
                URL_BROKER_PATH,
                Utilities.getStatusBarNotification(this),
                "CyneRel-ICON",
                getPackageName());

        LoggerManager.getInstance().writeDebugDataToLog("URL BROKER PATH", URL_BROKER_PATH);

        // This is set only after the initialisers, so getAppContext() returns null if called
        // during DBManager.initialize or CyneRel.init.
        context = this;
        BLEManager.getInstance().setSavePiezoData(false);
    }

    public static Context getAppContext() {
        return context;
    }
}
