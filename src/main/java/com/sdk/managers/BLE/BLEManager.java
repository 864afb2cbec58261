/*
 * Client-side controller for one BLE sensor connection whose Bluetooth work runs in BLEService.
 * Scan, connect and disconnect requests become Intents carrying an action string and are started
 * against that service. The connected sensor, the map of discovered sensors and the piezo-saving
 * flag live in this process-wide singleton. initialize must run before getInstance. The last
 * chosen sensor is stored as JSON in shared preferences so autoConnectToLastDevice can reconnect
 * to it later. Firmware checks go to BLESensorFWManager, which compares against the connected
 * sensor's version.
 */
package com.sdk.managers.BLE;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.sdk.datamodel.BleDevice;
import com.sdk.managers.LoggerManager;
import com.sdk.managers.SharedPreferencesManager;

import java.util.HashMap;

public class BLEManager {
    /**
     * Intent extra key under which the sendActionToService overloads put the MAC address or
     * Parcelable payload for the service.
     */
    public static final String EXTRA_DATA = "com.cynerel.bluetooth.le.EXTRA_DATA";
    public static final String EXTRA_INTENT = "com.cynerel.bluetooth.le.EXTRA_INTENT";
    public static final String EXTRA_DEVICE_ADDRESS = "com.cynerel.bluetooth.le.DEVICE_ADDRESS";

    /**
     * Broadcast action names exposed for receivers; this class defines them but sends none of them
     * itself.
     */
    public static final String kBroadcastBLEScanStarted = "com.cynerel.bluetooth.le.kBroadcastBLEScanStarted";
    public static final String kBroadcastBLEScanStopped = "com.cynerel.bluetooth.le.kBroadcastBLEScanStopped";
    public static final String kBroadcastBLEVersionReceived = "com.cynerel.bluetooth.le.kBroadcastBLEVersionReceived";
    public static final String kBroadcastBLEDisconnectedFromSensor = "com.cynerel.bluetooth.le.kBroadcastBLEDisconnectedFromSensor";
    public static final String kBroadcastBLEDiscoverSensor = "com.cynerel.bluetooth.le.kBroadcastBLEDiscoverSensor";
    public static final String kBroadcastBLEConnectedToSensor = "com.cynerel.bluetooth.le.kBroadcastBLEConnectedToSensor";
    public static final String kBroadcastBLENotAvailable = "com.cynerel.smartfridge.BLE.NOT_AVAILABLE";
    private static final String TAG = "BLEManager";

    /**
     * Starting value of mSensorNamePrefix, so each new instance begins with this prefix.
     */
    public static final String SENSOR_DEVICE_NAME = "ES-Sensor";

   /**
    * Set once by initialize; getInstance throws until then.
    */
   private static BLEManager instance = null;
    
    /**
     * Lock used only by initialize, so two concurrent first calls still create a single instance.
     */
    private static Object instanceSyncObj = new Object();

    private Context context;
    private final Notification serviceNotification;
    /**
     * Null means not connected. isConnectedToSensor and disconnectFromSensor test only this field,
     * and in this class it changes only through setConnectedSensor and removeConnectedSensor.
     */
    private BleDevice connectedSensor = null;

    /**
     * Overwritten in the constructor from preferences (default true) and written back by
     * setSavePiezoData.
     */
    private boolean mIsSavingPiezo = true;
    private String mSensorNamePrefix = SENSOR_DEVICE_NAME;
    /**
     * Discovered sensors keyed by MAC address; adding a sensor with a MAC already present replaces
     * the earlier entry.
     */
    private HashMap<String, BleDevice> mAvailableSensors;

    private BLEManager(Context ctx, Notification serviceNotification)
    {
        mAvailableSensors = new HashMap<>();
        mIsSavingPiezo = SharedPreferencesManager.getInstance().getBoolean("Globals.Keys.Cynerel.kSavePIEZO", true);
        this.context = ctx;
        this.serviceNotification = serviceNotification;
    }

    /**
     * Throws instead of creating the instance, because construction needs the Context and
     * Notification that only initialize receives.
     */
    public static BLEManager getInstance() throws NullPointerException{
       
       if (instance == null){
          throw new NullPointerException("BLEManager must be initialized first");
       }
       
       return instance;
    }

    /**
     * Later calls are ignored, so the Context and Notification from the first call stay in use.
     */
    public static void initialize(@NonNull Context ctx, Notification serviceNotification){
        synchronized (instanceSyncObj){
            if (instance == null)
                instance = new BLEManager(ctx,serviceNotification);
        }
    }

    /**
     * The argument must be non-null because the log line dereferences it; use
     * removeConnectedSensor to clear the connection.
     */
    public void setConnectedSensor(BleDevice connectedSensor)
    {
        LoggerManager.getInstance().writeDebugDataToLog(TAG, "connect to sensor: " + connectedSensor.getMacAddress()+" version: "+connectedSensor.getVersion());
        this.connectedSensor = connectedSensor;
    }
    public void removeConnectedSensor()
    {
        if (connectedSensor != null && connectedSensor.getMacAddress() != null) {
            LoggerManager.getInstance().writeDebugDataToLog(TAG, "disconnect from sensor: " + connectedSensor.getMacAddress());
        }
        this.connectedSensor = null;
    }

    /**
     * bluetooth case - enabled or disabled
     * @return true - if bluetooth is enabled
     */
    public boolean isBlueToothEnabled()
    {
        // getDefaultAdapter returns null on hardware without Bluetooth, which is reported here as
        // disabled.
        BluetoothAdapter bluAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluAdapter != null && bluAdapter.isEnabled();
    }

    /**
     * Only in case of - not connected and last sensor used exist
     */
    public void autoConnectToLastDevice()
    {
        // Checks run in order: no stored sensor, stored sensor without a MAC, already connected.
        // Only when all pass is a connect Intent sent, and the device is not stored again.
        BleDevice bleDevice = getLastSelectedSensor();
        if (bleDevice == null)
        {
            LoggerManager.getInstance().writeDebugDataToLog(TAG, "Dismiss autoConnectToLastDevice - No last connected sensor");
        }
        else if (bleDevice.getMacAddress() == null) {
            LoggerManager.getInstance().writeDebugDataToLog(TAG, "Dismiss autoConnectToLastDevice - No mac address of last connected sensor");
        }
        else if (isConnectedToSensor())
        {
            LoggerManager.getInstance().writeDebugDataToLog(TAG, "Dismiss autoConnectToLastDevice - Already connected to a sensor");
        }
        else
        {
            LoggerManager.getInstance().writeDebugDataToLog(TAG, "Request to reconnect to last sensor "+ bleDevice.getMacAddress());
           connectToSensor(bleDevice.getMacAddress());
        }
    }
    /**
     * start scanning for sensors
     */
    public void startScanForSensors()
    {
        sendActionToService("com.cynerel.bluetooth.le.ACTION_BLE_START_SCAN");
    }

    /**
     * stop scanning for sensors
     */
    public void stopScan()
    {
        sendActionToService("com.cynerel.bluetooth.le.ACTION_BLE_STOP_SCAN");
    }

    /**
     * @param device required - could not be null
     */
    public void connectToSensor(BleDevice device)
    {
        // Stores the choice before connecting, so autoConnectToLastDevice can reuse it whatever
        // the outcome of this attempt.
        setLastSelectedSensor(device);
        connectToSensor(device.getMacAddress());
    }
    /**
     * @param sensorMAC required
     */
    private void connectToSensor(String sensorMAC)
    {
        if (sensorMAC == null)
        {
            LoggerManager.getInstance().writeDebugDataToLog(TAG, "Don't connect to sensor, No mac address for sensor");
        }
        else
        {
            // The MAC travels as a String extra under EXTRA_DATA. No reply is awaited here, and
            // connectedSensor stays unchanged until setConnectedSensor is called.
            sendActionToService("com.cynerel.bluetooth.le.ACTION_BLE_CONNECT",sensorMAC);
        }
    }

    /**
     * if connected - ask the service to disconnect from the connected sensor
     */
    public void disconnectFromSensor()
    {
        // Only a request is sent; connectedSensor is not cleared here, so isConnectedToSensor
        // keeps returning true until removeConnectedSensor runs.
        if(getConnectedSensor() == null)
        {
            LoggerManager.getInstance().writeDebugDataToLog(TAG, "disconnect from sensor is failed ,No connected sensor");
        }
        else
        {
            String sensorMACAdd = getConnectedSensor().getMacAddress();
            if (sensorMACAdd == null)
            {
                LoggerManager.getInstance().writeDebugDataToLog(TAG, "disconnect from sensor is failed , No mac address for connected sensor");
            }
            else {
                sendActionToService("com.cynerel.bluetooth.le.ACTION_BLE_DISCONNECT", sensorMACAdd);
            }

        }
    }

    /**
     * @return the currently connected sensor
     */
    public BleDevice getConnectedSensor()
    {
        return connectedSensor;
    }

    /**
     * @return sensor mac address of the current connected sensor
     */
    public String getConnectedSensorMac()
    {
        return connectedSensor==null?null:connectedSensor.getMacAddress();
    }

    public BleDevice getLastSelectedSensor()
    {
        // Parses the JSON written by setLastSelectedSensor; the empty-string default is read when
        // nothing was stored.
        return BleDevice.fromJson(SharedPreferencesManager.getInstance().getString("Global.Keys.LastUsedBleDevice",""));
    }


    public String getLastSelectedSensorMac()
    {
        BleDevice bleDevice = BleDevice.fromJson(SharedPreferencesManager.getInstance().getString("Global.Keys.LastUsedBleDevice",""));
        return bleDevice==null?null:bleDevice.getMacAddress();

    }

    public void setLastSelectedSensor(BleDevice bleDevice)
    {
        SharedPreferencesManager.getInstance().putString("Global.Keys.LastUsedBleDevice",bleDevice.toJson());
    }
    public void removeLastConnectedSensor()
    {
        // Writes the same value used as the read default, so a cleared entry reads exactly like
        // one never set.
        SharedPreferencesManager.getInstance().putString("Global.Keys.LastUsedBleDevice","");
    }

    /**
     * The stored choice is cleared first so autoConnectToLastDevice will not pick this sensor
     * again; the disconnect request that follows only logs when nothing is connected.
     */
    public void forgetCurrentSensor(){
        removeLastConnectedSensor();
        disconnectFromSensor();
    }


    public boolean isConnectedToSensor()
    {
        return (getConnectedSensor() != null);
    }

    public void stopService()
    {
        // Stops the service whatever the connection state; any later sendActionToService call
        // starts it again.
        context.stopService(new Intent(context, BLEService.class));
    }


    /**
     * startService creates the service if it is not running and delivers the Intent to its
     * onStartCommand, so each command also brings the service up.
     */
    private void sendActionToService(String action)
    {
        Intent startServiceIntent = new Intent(context, BLEService.class);
        startServiceIntent.setAction(action);
        context.startService(startServiceIntent);

    }

    private void sendActionToService(String action, String data)
    {
        Intent startServiceIntent = new Intent(context, BLEService.class);
        startServiceIntent.setAction(action);
        startServiceIntent.putExtra(EXTRA_DATA,data);
        context.startService(startServiceIntent);
    }

    /**
     * Parcelable variant of the payload overload, stored under the same EXTRA_DATA key.
     */
    private void sendActionToService(String action, Parcelable data)
    {
        Intent startServiceIntent = new Intent(context, BLEService.class);
        startServiceIntent.setAction(action);
        startServiceIntent.putExtra(EXTRA_DATA,data);
        context.startService(startServiceIntent);
    }

    public String getSensorNamePrefix() {
        return mSensorNamePrefix;
    }

    public boolean isSavingPiezoData() {
        return mIsSavingPiezo;
    }

    public boolean isSensorUpgradeAvailable()
    {
        // Delegates to the version comparison, which returns false when no sensor or no sensor
        // version is known.
        return BLESensorFWManager.getInstance(context).isNewVersionAvailable();
    }

    /**
     * When no newer firmware applies, nothing starts and the listener is not passed on.
     */
    public void upgradeSensorIfPossible(SensorUpdateListener listener)
    {
        if (isSensorUpgradeAvailable())
        {
            BLESensorFWManager.getInstance(context).startSensorUpgrade(listener);
        }
    }

    public Notification getNotification() {
        return serviceNotification;
    }

    /**
     * Null is ignored; combined with the non-null starting value, the prefix never becomes null.
     */
    public void setSensorNamePrefix(String namePrefix)
    {
        if (namePrefix != null) {
            mSensorNamePrefix = namePrefix;
        }
    }

    /**
     * Updates memory and preferences together, so a later constructor reads the same value.
     */
    public void setSavePiezoData(boolean savePIEZO)
    {
        mIsSavingPiezo = savePIEZO;
        SharedPreferencesManager.getInstance().putBoolean("Globals.Keys.Cynerel.kSavePIEZO",savePIEZO);
    }

    public void addSensor(BleDevice bleDevice)
    {
        mAvailableSensors.put(bleDevice.getMacAddress(), bleDevice);
    }

    /**
     * True when a last-selected sensor can be parsed from preferences, whether or not one is
     * connected now.
     */
    public boolean wasConnectedToSensor()
    {
        return getLastSelectedSensor() != null;
    }

    /**
     * Returns the live map, so changes made by callers and by clearSensorList affect each other.
     */
    public HashMap<String, BleDevice> getAvailableSensors() {
        return mAvailableSensors;
    }

    /**
     * Re-adds the connected sensor after clearing, so a fresh scan list still shows the current
     * connection.
     */
    public void clearSensorList() {
        mAvailableSensors.clear();
        if (getConnectedSensor() != null)
        {
            addSensor(getConnectedSensor());
        }
    }
}
