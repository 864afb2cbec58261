/*
 * Android Service that owns the BLEGattWorker and turns start intents into scan, stop, connect,
 * disconnect and Bluetooth power-cycle commands. Two receivers, registered in onCreate and removed
 * in onDestroy, react to adapter state and location provider changes. A power cycle is a small
 * state machine shared across calls: the command disables the adapter and uses lastAction to
 * record whether to resume scanning or reconnecting. STATE_OFF then re-enables the adapter, and
 * STATE_ON runs the resume step and clears the flags. A restart with a null intent, as
 * START_STICKY allows, restores recovery mode and auto-connects.
 */
package com.sdk.managers.BLE;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.sdk.android.PermissionUtils;
import com.sdk.managers.DataParserManager;
import com.sdk.managers.ESAlarmManager;
import com.sdk.managers.LoggerManager;
import com.sdk.managers.SharedPreferencesManager;

/**
 * Background Service which manage BLE connection and information
 */
public class BLEService extends Service{

    private static final String TAG  = BLEService.class.getSimpleName();
    private static final String SERVICE_THREAD_NAME = "com.cynerel.bluetooth.BLE.BLEServiceThread";
    /**
     * Id used with startForeground; stopForeground in onDestroy removes that notification.
     */
    public static final int NOTIFICATION_STATUS_ID = 1;

    public static final String ACTION_BLE_START_SCAN = "com.cynerel.bluetooth.le.ACTION_BLE_START_SCAN";
    public static final String ACTION_GATT_CONNECTING = "com.cynerel.bluetooth.le.ACTION_GATT_CONNECTING";

    public static final String ACTION_BLE_STOP_SCAN = "com.cynerel.bluetooth.le.ACTION_BLE_STOP_SCAN";
    public static final String ACTION_BLE_CONNECT = "com.cynerel.bluetooth.le.ACTION_BLE_CONNECT";
    public static final String ACTION_BLE_DISCONNECT = "com.cynerel.bluetooth.le.ACTION_BLE_DISCONNECT";
    protected static final String ACTION_BLE_POWER_CYCLE = "com.cynerel.bluetooth.le.ACTION_BLE_POWER_CYCLE";

    private BLEGattWorker gattWorker;

    /**
     * Records only scan and connect commands; a power cycle reads it to decide what to resume.
     */
    private String lastAction;
    /**
     * Marks that the next STATE_OFF was requested by this service and must be followed by
     * re-enabling the adapter; the two resume flags choose the action after STATE_ON.
     */
    private boolean powerCycleBLE;
    private boolean resumeScanAfterPowerCycle;
    private boolean resumeConnectAfterPowerCycle;

    /**
     * True until the first onStartCommand after onCreate; recovery data is cleared only if that
     * first start carries an intent.
     */
    private boolean firstTime;

    /**
     * Demo mode blocks scan, connect and power-cycle commands, while stop and disconnect still
     * run.
     */
    private boolean isInDemoMode(){
        return SharedPreferencesManager.getInstance().getBoolean("Global.Keys.CyneRel.DemoModeStateKey", false);
    }


    private BroadcastReceiver mBluetoothConnectionChange = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // -1 when the extra is missing; that value falls to the default branch and is only
            // logged.
            final int bluetoothStatus = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            switch (bluetoothStatus){
                case BluetoothAdapter.STATE_TURNING_OFF:
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, "Bluetooth turning off");
                    // Drops the connection while the adapter is still shutting down.
                    gattWorker.disconnect();
                    break;
                case BluetoothAdapter.STATE_OFF:
                    LoggerManager.getInstance().writeDebugDataToLog(TAG,"Bluetooth turned off");

                    // The 1 s delay before enable() waits for the adapter to finish turning off.
                    // The flag is cleared right away, so a later turn-off not requested here is
                    // not reversed.
                    gattWorker.stopScanBle();
                    //need to power cycle and wait for full shutdown
                    if (powerCycleBLE) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LoggerManager.getInstance().writeDebugDataToLog(TAG, "Power cycle bluetooth turn on");
                                BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                                mBluetoothManager.getAdapter().enable();
                            }
                        }, 1000);
                    }

                    powerCycleBLE = false;
                    break;
                case BluetoothAdapter.STATE_ON:
                    LoggerManager.getInstance().writeDebugDataToLog(TAG,"Bluetooth turned on. Resume scan: " + resumeScanAfterPowerCycle);
                    // Discards any existing GATT state before resuming. Scan takes precedence over
                    // reconnect; when neither resume flag is set, as on an ordinary user turn-on,
                    // the service auto-connects to the last device. For example, after a power
                    // cycle issued while lastAction was a connect, the task reconnects to
                    // getLastSelectedSensorMac() one second later.
                    gattWorker.disconnect();

                    Runnable task;

                    if (resumeScanAfterPowerCycle) {
                        task = new Runnable() {
                            @Override
                            public void run() {
                                BLEManager.getInstance().startScanForSensors();
                            }
                        };
                    } else if (resumeConnectAfterPowerCycle) {
                        task = new Runnable() {
                            @Override
                            public void run() {
                                gattWorker.connect(true, BLEManager.getInstance().getLastSelectedSensorMac());
                            }
                        };
                    } else {
                        task = new Runnable() {
                            @Override
                            public void run() {
                                BLEManager.getInstance().autoConnectToLastDevice();
                            }
                        };
                    }

                    new Handler().postDelayed(task, 1000);

                    // Resetting the flags makes the next STATE_ON without a power cycle fall back
                    // to auto-connect.
                    resumeScanAfterPowerCycle = false;
                    resumeConnectAfterPowerCycle = false;
                    powerCycleBLE = false;

                    break;
                default:
                    LoggerManager.getInstance().writeDebugDataToLog(TAG,"Bluetooth Status changed to: " + bluetoothStatus);
                    break;
            }
            // The system broadcast is re-sent locally after handling, so in-app listeners see
            // every adapter state change this receiver gets.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    };


    private BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only when location is enabled and the API level is 23 or higher, where BLE
            // scanning depends on location services. Any provider change meeting both conditions
            // triggers an auto-connect.
            if (PermissionUtils.isLocationEnabled(getBaseContext()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                LoggerManager.getInstance().writeDebugDataToLog(TAG,"Location service turned on");
                BLEManager.getInstance().autoConnectToLastDevice();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LoggerManager.getInstance().writeDebugDataToLog(TAG, "onCreate service");
        gattWorker = new BLEGattWorker(getBaseContext(), this);
        lastAction = "";
        // Both receivers run on the main thread, so the Handlers they create use the main looper.
        registerReceiver(mBluetoothConnectionChange, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        registerReceiver(gpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        firstTime = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LoggerManager.getInstance().writeDebugDataToLog(TAG, "onStart command called with id " + startId + " and intent " + intent);
        // Marked as running on every start; onDestroy resets it.
        SharedPreferencesManager.getInstance().putBoolean("Globals.Keys.Cynerel.kIsServiceRunning", true);
        // With Bluetooth off, commands are dropped and a local NOT_AVAILABLE broadcast is sent,
        // yet the service still stays sticky.
        if (!BLEManager.getInstance().isBlueToothEnabled()) {
            LoggerManager.getInstance().writeWarningToLog(TAG, "Ignoring start command " + startId);
            broadcastUpdate("com.cynerel.smartfridge.BLE.NOT_AVAILABLE");
        } else {
            if (intent == null) {
                // A null intent means the system restarted the sticky service. The stored
                // timestamp is in seconds: stored 1000 with now at 1090 gives a gap of 90, which
                // enables recovery mode when kMaxRecoveryInactivity is at least 90. The default 0
                // gives a gap equal to the current epoch seconds, so no recovery.
                int recoveryStart = SharedPreferencesManager.getInstance().getInt("Globals.Keys.Cynerel.kLastRecoveryTimestamp", 0);
                boolean isReleventRecovery = (((System.currentTimeMillis() / 1000) - recoveryStart) <= SharedPreferencesManager.kMaxRecoveryInactivity);
                if (isReleventRecovery) {
                    SharedPreferencesManager.getInstance().putBoolean("Globals.Keys.Cynerel.kIsRecoveryModeFinished", false);
                    SharedPreferencesManager.getInstance().putBoolean("Globals.Keys.Cynerel.kIsRecoveryMode", true);
                }
                DataParserManager.getInstance().configureAlgs(false,null);
                LoggerManager.getInstance().writeDebugDataToLog("BLE SERVICE ", "CALL ON NULL INTENT");
                BLEManager.getInstance().autoConnectToLastDevice();
                ESAlarmManager.initialize(this,false);

            } else {
                // Any explicit command ends recovery mode before dispatch, including actions this
                // switch does not handle. Callers must set an action, because switching on a null
                // String throws NullPointerException.
                SharedPreferencesManager.getInstance().putBoolean("Globals.Keys.Cynerel.kIsRecoveryModeFinished", true);
                SharedPreferencesManager.getInstance().putBoolean("Globals.Keys.Cynerel.kIsRecoveryMode", false);
                switch (intent.getAction()) {
                    case ACTION_BLE_START_SCAN:
                        if (isInDemoMode()){
                            LoggerManager.getInstance().writeDebugDataToLog(TAG, "Ignore due to demo mode");
                            break;
                        }
                        lastAction = ACTION_BLE_START_SCAN;
                        gattWorker.startScanBle();
                        break;
                    case ACTION_BLE_STOP_SCAN:
                        gattWorker.stopScanBle();
                        break;
                    case ACTION_BLE_CONNECT:
                        if (isInDemoMode()){
                            LoggerManager.getInstance().writeDebugDataToLog(TAG, "Ignore due to demo mode");
                            break;
                        }
                        lastAction = ACTION_BLE_CONNECT;
                        // The target address comes from the EXTRA_DATA string extra. This path
                        // passes false to connect, while the power-cycle resume passes true.
                        String deviceAddressToConnect = intent.getStringExtra("com.cynerel.bluetooth.le.EXTRA_DATA");
                        gattWorker.connect(false, deviceAddressToConnect);
                        break;
                    case ACTION_BLE_DISCONNECT:
                        gattWorker.disconnect();
                        break;
                    case ACTION_BLE_POWER_CYCLE:
                        if (isInDemoMode()){
                            LoggerManager.getInstance().writeDebugDataToLog(TAG, "Ignore due to demo mode");
                            break;
                        }
                        BluetoothManager mBluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
                        // disable() returns false when shutdown cannot start; then no flag is set
                        // and nothing resumes. When lastAction is empty, neither resume flag is
                        // set and STATE_ON falls back to auto-connect.
                        if (mBluetoothManager.getAdapter().disable()) {
                            powerCycleBLE = true;
                            if (ACTION_BLE_START_SCAN.equals(lastAction)) {
                                resumeScanAfterPowerCycle = true;
                            } else if (ACTION_BLE_CONNECT.equals(lastAction)) {
                                resumeConnectAfterPowerCycle = true;
                            }
                        }
                        break;
                }
            }
        }
        // Clears recovery data only on the first start after onCreate, and only when that start is
        // an explicit command rather than a sticky restart.
        if (firstTime && intent != null){
            DataParserManager.getInstance().clearRecoveryData();
        }
        firstTime = false;
        return START_STICKY; // Keep this service running as long as nothing is terminating it.
    }

    @Override
    public void onDestroy() {
        LoggerManager.getInstance().writeDebugDataToLog(TAG, "onDestroy called");
        // Removes the receivers registered in onCreate; left registered, they would leak and keep
        // calling the closed gattWorker.
        unregisterReceiver(mBluetoothConnectionChange);
        unregisterReceiver(gpsReceiver);
        stopNotification();
        gattWorker.close();
        SharedPreferencesManager.getInstance().putBoolean("Globals.Keys.Cynerel.kIsServiceRunning", false);
        super.onDestroy();
    }

    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
    }

    @Override
    public @Nullable
    IBinder onBind(Intent intent) {
        // Returning null makes the service start-only: clients control it through startService
        // intents.
        return null;
    }

    @Override
    public void onLowMemory() {
        LoggerManager.getInstance().writeDebugDataToLog(TAG, "On low memory called");
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LoggerManager.getInstance().writeDebugDataToLog(TAG, "On task removed called");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onTrimMemory(int level) {
        LoggerManager.getInstance().writeDebugDataToLog(TAG, "On trim memory called");
        super.onTrimMemory(level);
    }

    private void showStatusBarNotification() {
        LoggerManager.getInstance().writeDebugDataToLog(TAG, "Starting service notification");
        // Enters the foreground only when BLEManager supplies a notification; otherwise the
        // service stays in the background.
        Notification notification = BLEManager.getInstance().getNotification();
        if (notification != null) {
            startForeground(NOTIFICATION_STATUS_ID, notification);
        }
    }

    private void stopNotification() {
        LoggerManager.getInstance().writeDebugDataToLog(TAG, "Stopping service notification");
        stopForeground(true);
    }
}
