/*
 * Drives one Bluetooth LE sensor link. It scans for devices advertising a fixed service, reports
 * those whose name starts with the sensor prefix, and connects to a chosen address. Once connected
 * it reads the device version, then enables notifications on a data characteristic whose values go
 * to the data parser and an optional raw writer. The scanning flag, GATT handle and connecting and
 * connected addresses are changed on the main thread, with runOnMainThread moving work there from
 * callers and Bluetooth callbacks. A link counts as established only after services are
 * discovered; lost links and failed discovery steps lead to a reconnect or a Bluetooth power-cycle
 * request, and progress is reported through local broadcasts.
 */
package com.sdk.managers.BLE;

import android.annotation.TargetApi;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.sdk.android.PermissionUtils;
import com.sdk.datamodel.BleDevice;
import com.sdk.managers.DataParserManager;
import com.sdk.managers.LoggerManager;
import com.sdk.managers.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BLEGattWorker {

    private static final String TAG = BLEGattWorker.class.getSimpleName();
    /**
     * The version service and characteristic are read once per connection; the other pair is the
     * advertised service used as the scan filter and the characteristic whose notifications carry
     * sensor data.
     */
    private static final String VERSION_SERVICE_UUID = "0000180a-0000-1000-8000-00805f9b34fb";
    private static final String VERSION_CHARACTERISTIC_UUID = "00002a28-0000-1000-8000-00805f9b34fb";
    private static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String CHARACTERISTIC_UUID = "0000fff6-0000-1000-8000-00805f9b34fb";

    /**
     * All three values are milliseconds: a scan stops itself 11 s after its latest start, and once
     * data has flowed the link is checked every second and rebuilt after more than 2 s without new
     * data.
     */
    private static final long BLE_SCAN_LIMIT = 11000;
    private static final long DISCONNECT_TIMEOUT_CHECK_INTERVAL = 1000;
    private static final long DISCONNECT_TIMEOUT = 2000;


    /**
     * Descriptor written in setCharacteristicNotification so the remote device starts sending
     * notifications.
     */
    private static final UUID CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private Context context;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * True between a started scan and stopScanBle, which does nothing while it is false.
     */
    private boolean mScanning;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCallback mGattCallback;
    private ScanCallback mScanBleCallback;
    /**
     * Connection start in whole seconds, set when the link comes up and handed with each raw
     * packet to the data writer.
     */
    private long connectionStartTimestamp;
    /**
     * Wall-clock milliseconds of the last parsed packet; 0 means none since the last disconnect,
     * which keeps checkDisconnect from ever reconnecting.
     */
    private long lastDataTimestamp;
    /**
     * Address of a connection in progress, set in connect and cleared on service discovery or
     * disconnect; while it is set a repeat request for the same address is ignored.
     */
    private String connectingTo;
    private BLEService service;
    private SensorDataWriter dataWriter;
    /**
     * Address of the link once service discovery succeeded; being non-null is what makes
     * disconnect broadcast the disconnection, stop the foreground notification and refresh the
     * summary.
     */
    private String currentConnected;
    /**
     * Bound to the main looper, so posted work, the scan stop and the timeout poll all run on the
     * main thread.
     */
    private final Handler mHandler;
    /**
     * Data characteristic found during discovery, held until the version read completes and then
     * used once to enable notifications.
     */
    private BluetoothGattCharacteristic pendingDataCharacteristic;
    /**
     * Posted by startScanBle so that each scan ends on its own after BLE_SCAN_LIMIT.
     */
    private final Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            stopScanBle();
        }
    };

    /**
     * The handler is bound to the main looper before anything can post to it. The receiver
     * registered last gets classic discovery events, which only arise after an LE scan fails and
     * onScanFailed falls back to startDiscovery; it stays registered until close.
     */
    public BLEGattWorker(Context context, BLEService service) {
        this.context = context;
        this.service = service;
        dataWriter = new SensorDataWriter();
        final BluetoothManager mBluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        mGattCallback = new BLEGattCallback();
        mHandler = new Handler(context.getMainLooper());
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(scanListener, filter);
    }

    /**
     * Ends scanning and the link, records the disconnection time and unregisters the discovery
     * receiver; call it once per instance, since unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    public void close() {
        stopScanBle();
        disconnect();
        DataParserManager.getInstance().setTimeStampSensorDisconnected(System.currentTimeMillis());
        context.unregisterReceiver(scanListener);
    }

    public void startScanBle() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // On the main thread stopScanBle runs inline, so a running scan is stopped and
                // mScanning is false before the check below; a new call therefore restarts the
                // scan rather than being refused.
                stopScanBle();

                if (!mScanning && mBluetoothAdapter.isEnabled()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // On Android 6 and later no scan starts when a required permission is
                        // missing or location is off; callers then see no scan-started broadcast.
                        if (!PermissionUtils.missingPermissions(context).isEmpty()) {
                            LoggerManager.getInstance().writeDebugDataToLog(TAG, "Missing permissions for scanning");
                            return;
                        } else if (!PermissionUtils.isLocationEnabled(context)) {
                            LoggerManager.getInstance().writeDebugDataToLog(TAG, "Location is not enabled");
                            return;
                        }
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        LoggerManager.getInstance().writeDebugDataToLog(TAG, "Started scan - build version Lolipop");
                        // The filter passes only devices advertising SERVICE_UUID, and low latency
                        // mode favours quick discovery over power use. The callback instance comes
                        // from getNewScanCallback so stopScanBle can stop the same one.
                        BluetoothLeScanner mBluetoothLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
                        ArrayList<ScanFilter> mScanFilters =  new ArrayList<>();
                        mScanFilters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(SERVICE_UUID)).build());
                        ScanSettings mScanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                        mBluetoothLEScanner.startScan(mScanFilters,mScanSettings,getNewScanCallback());
                    } else {
                        LoggerManager.getInstance().writeDebugDataToLog(TAG, "Started scan - build old versions");
                        // The legacy API gets no service filter, so every advertiser reaches
                        // leScanCallback and only the name prefix check in handleScanResult
                        // screens devices.
                        mBluetoothAdapter.startLeScan(null, leScanCallback);
                    }

                    mScanning = true;
                    broadcastUpdate("com.cynerel.bluetooth.le.kBroadcastBLEScanStarted");
                } else {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, "Won't start scan mScanning is " + mScanning + " adapter enabled: " + mBluetoothAdapter.isEnabled());
                    return;
                }

                // Removing first keeps a single pending stop, so restarting 5 s into a scan moves
                // the stop from 11 s to 16 s instead of ending the new scan early.
                mHandler.removeCallbacks(stopScanRunnable);
                mHandler.postDelayed(stopScanRunnable, BLE_SCAN_LIMIT);
            }
        });
    }

    public void stopScanBle() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mScanning) {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, "Stop scan called");
                    // With the adapter off the scanner calls are skipped, but mScanning is still
                    // reset and the stopped broadcast still sent.
                    if (mBluetoothAdapter.isEnabled()) {
                        if (Build.VERSION.SDK_INT >= 21) {
                            // stopScan needs the same callback object given to startScan, which
                            // getNewScanCallback provides by creating it only once.
                            mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanBleCallback);
                        } else {
                            mBluetoothAdapter.stopLeScan(leScanCallback);
                        }

                        // Also ends any classic discovery started as the fallback in onScanFailed.
                        mBluetoothAdapter.cancelDiscovery();
                    }

                    mScanning = false;
                    broadcastUpdate("com.cynerel.bluetooth.le.kBroadcastBLEScanStopped");
                }
            }
        });
    }

    /**
     * Shared by the new LE scanner, the legacy scanner and classic discovery. Unnamed devices are
     * only logged; a named device whose name starts with the sensor prefix is broadcast as the
     * parcelable extra. Nothing is de-duplicated, so a device seen again is reported again.
     */
    private void handleScanResult(BluetoothDevice btDevice) {
        if (btDevice == null) {
            LoggerManager.getInstance().writeErrorToLog(TAG, "Scan found null device");
            return;
        }

        if (btDevice.getName() == null) {
            LoggerManager.getInstance().writeDebugDataToLog(TAG, "This Device name is null with mac address: " + btDevice.getAddress());
        } else if (!btDevice.getName().startsWith(BLEManager.getInstance().getSensorNamePrefix())) {
            LoggerManager.getInstance().writeDebugDataToLog(TAG, "Ignoring device " + btDevice.getName());
        } else {
            LoggerManager.getInstance().writeDebugDataToLog(TAG, "Sensor found. Device name: " + btDevice.getName() + " device Mac: " + btDevice.getAddress());
            broadcastUpdate("com.cynerel.bluetooth.le.kBroadcastBLEDiscoverSensor", btDevice);
        }
    }

    /**
     * A null or empty address is rejected before any thread hop. On the main thread the request is
     * dropped if Bluetooth is off or the same address is already connecting. Any other existing or
     * pending link is torn down first, inline, so the old GATT is closed before the new one is
     * created.
     */
    public void connect(final boolean autoConnect, final String address) {
        if (address == null || address.isEmpty()) {
            LoggerManager.getInstance().writeErrorToLog(TAG, "Unspecified mac address of a sensor to connect to.");
            return;
        }
        runOnMainThread(new Runnable() {
            public void run() {
                try {
                    stopScanBle();
                    if (!mBluetoothAdapter.isEnabled()) {
                        LoggerManager.getInstance().writeDebugDataToLog(TAG, "Ignore connect request - Bluetooth is off");
                        return;
                    }
                    if (address.equals(connectingTo)) {
                        LoggerManager.getInstance().writeDebugDataToLog(TAG, "Ignore connect request - Already connecting to " + address);
                        return;
                    }

                    if (currentConnected != null || connectingTo != null) {
                        disconnect();
                    }

                    // Set before connectGatt so callbacks and repeat requests see the connection
                    // as in progress.
                    connectingTo = address;
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, "Connecting to " + address + " autoConnect: " + autoConnect);
                    broadcastUpdate("com.cynerel.bluetooth.le.ACTION_GATT_CONNECTING");
                    mBluetoothAdapter.cancelDiscovery();
                    // getRemoteDevice throws on a malformed address; the catch below turns that,
                    // like any other failure here, into a log line after the connecting broadcast
                    // has gone out.
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                    mBluetoothGatt = device.connectGatt(context, autoConnect, mGattCallback);
                    // Moves the service to the foreground with the notification from BLEManager,
                    // if one is available.
                    showStatusBarNotification();
                } catch (Exception e) {
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, "Failed to create a new connection " + e.getMessage());
                }
            }
        });
    }

    /**
     * Resets link state whatever it currently is. A GATT handle is closed and dropped; if services
     * had been discovered, the disconnected broadcast, foreground stop and summary refresh come
     * first. Afterwards both addresses are null, BLEManager has no connected sensor and the
     * timeout poll is cancelled.
     */
    public void disconnect() {
        LoggerManager.getInstance().writeDebugDataToLog(TAG, "Disconnect called.");
        runOnMainThread(new Runnable() {
            public void run() {
                if (mBluetoothGatt != null) {
                    if (currentConnected != null) {
                        // The address is read before close, while mBluetoothGatt still refers to
                        // the link.
                        broadcastUpdate("com.cynerel.bluetooth.le.kBroadcastBLEDisconnectedFromSensor", mBluetoothGatt.getDevice().getAddress());
                        stopNotification();
                        refreshHypnogram();
                    }

                    mBluetoothGatt.close();
                    // With the field null, any late callback from the closed handle fails the gatt
                    // == mBluetoothGatt checks and is ignored.
                    mBluetoothGatt = null;
                }
                currentConnected = null;
                BLEManager.getInstance().removeConnectedSensor();
                connectingTo = null;
                // Resetting to 0 keeps checkDisconnect idle until fresh data arrives on the next
                // link.
                lastDataTimestamp = 0;
                mHandler.removeCallbacks(checkDisconnect);
            }
        });
    }

    /**
     * Closes the current link and connects again with autoConnect true. Because disconnect clears
     * connectingTo first, connect does not reject the same address as already connecting.
     */
    private void reconnect(final String address) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                disconnect();
                connect(true, address);
            }
        });
    }

    /**
     * Hands recovery to BLEService through a start command carrying its power-cycle action instead
     * of touching the adapter here.
     */
    private void powerCycleBluetooth() {
        Intent intent = new Intent(context, BLEService.class);
        intent.setAction("com.cynerel.bluetooth.le.ACTION_BLE_POWER_CYCLE");
        context.startService(intent);
    }

    /**
     * The characteristic bytes become a string in the platform default charset. The connected
     * sensor record in BLEManager is then replaced by one carrying that version before the version
     * broadcast is sent.
     */
    private void updateDeviceVersion(BluetoothDevice device, BluetoothGattCharacteristic characteristic) {
        String deviceVersion = new String(characteristic.getValue());
        BleDevice bleDevice = new BleDevice(device.getAddress(), device.getName());
        bleDevice.setVersion(deviceVersion);
        BLEManager.getInstance().setConnectedSensor(bleDevice);
        broadcastUpdate("com.cynerel.bluetooth.le.kBroadcastBLEVersionReceived");
    }

    /**
     * Scan callback for versions before Lollipop; scan records of 6 bytes or fewer are dropped
     * without reaching handleScanResult.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (scanRecord != null && scanRecord.length > 6) {
                Log.d(TAG, "onLeScan success");
                handleScanResult(device);
            } else {
                Log.d(TAG, "onLeScan fail");
            }
        }
    };

    /**
     * Handles the classic discovery events registered in the constructor; only ACTION_FOUND
     * carries a device, which is checked like any LE scan result.
     */
    private BroadcastReceiver scanListener = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, "Discovery finish");
                    break;

                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    LoggerManager.getInstance().writeDebugDataToLog(TAG, "Discovery Start");
                    break;

                case BluetoothDevice.ACTION_FOUND:
                    BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    handleScanResult(btDevice);

                    break;
            }
        }
    };

    /**
     * Polls once per DISCONNECT_TIMEOUT_CHECK_INTERVAL while a link is up. With the last packet at
     * 10,000 ms, a check at 11,900 sees 1,900 ms and reschedules, while one at 12,500 sees 2,500
     * ms and reconnects. The reconnect branch does not reschedule, and disconnect removes any
     * pending run, so one poll chain exists per link.
     */
    private Runnable checkDisconnect = new Runnable() {
        @Override
        public void run() {
            if (lastDataTimestamp > 0 && System.currentTimeMillis() - lastDataTimestamp > DISCONNECT_TIMEOUT) {
                LoggerManager.getInstance().writeDebugDataToLog(TAG, "No new data for " + DISCONNECT_TIMEOUT + " milliseconds.");
                reconnect(currentConnected);
            } else {
                mHandler.postDelayed(this, DISCONNECT_TIMEOUT_CHECK_INTERVAL);
            }
        }
    };


    /**
     * Uses the GATT passed in, not the field. Returns false without a handle, otherwise whether
     * the write could be queued; the write's own outcome comes later through the GATT callback.
     */
    public boolean writeCharacteristic(BluetoothGatt mBluetoothGatt,BluetoothGattCharacteristic characteristic, byte[] data) {
        if (mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        characteristic.setValue(data);
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Two steps are needed: the local flag lets the stack deliver notifications to
     * onCharacteristicChanged, and the descriptor write asks the sensor to send them.
     */
    private void setCharacteristicNotification(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        if (mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Runs inline when already on the main thread, otherwise posts to mHandler. Inline runs keep
     * steps in order, so disconnect inside connect finishes before the new GATT is created; calls
     * from Bluetooth threads run later, in post order.
     */
    private void runOnMainThread(Runnable run) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            mHandler.post(run);
        }
    }


    /**
     * Created once and reused so stopScanBle can pass the very instance given to startScan;
     * synchronized keeps two callers from creating two callbacks.
     */
    @NonNull
    @TargetApi(21)
    private synchronized ScanCallback getNewScanCallback() {
        if (mScanBleCallback == null) {
            mScanBleCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    handleScanResult(result.getDevice());
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                    for (ScanResult result : results) {
                        handleScanResult(result.getDevice());
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    LoggerManager.getInstance().writeErrorToLog(TAG, "Scan Failed , Error Code: " + errorCode);

                    // A registration failure leads to a Bluetooth power cycle; any other error
                    // falls back to classic discovery, whose results arrive through scanListener.
                    if (errorCode == SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                        powerCycleBluetooth();
                    } else {
                        if (!mBluetoothAdapter.startDiscovery()) {
                            LoggerManager.getInstance().writeErrorToLog(TAG, "Start bluetooth discovery failed");
                        }
                    }

                }
            };
        }

        return mScanBleCallback;
    }

    /*
    *   Notify class that uses the BLEService
    */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        broadcastUpdate(intent);
    }

    /**
     * Address variant, used for the connected and disconnected events.
     */
    private void broadcastUpdate(final String action, final String address) {
        final Intent intent = new Intent(action).putExtra("com.cynerel.bluetooth.le.DEVICE_ADDRESS", address);
        broadcastUpdate(intent);
    }

    /**
     * Parcelable variant, used to hand a discovered BluetoothDevice to receivers.
     */
    private void broadcastUpdate(final String action, final Parcelable parcelableObject) {
        final Intent intent = new Intent(action).putExtra("com.cynerel.bluetooth.le.EXTRA_DATA", parcelableObject);
        broadcastUpdate(intent);
    }

    /**
     * Every variant ends here and sends through LocalBroadcastManager, so only receivers
     * registered with it in this process get the events; subclasses can override it.
     */
    protected void broadcastUpdate(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * These callbacks arrive off the main thread. The connection and discovery handlers move their
     * work to the main thread, while read and change events run where they arrive, apart from the
     * notification setup that follows the version read.
     */
    private class BLEGattCallback extends BluetoothGattCallback {
        /**
         * Logs on the callback thread, then decides on the main thread so mBluetoothGatt is read
         * in step with connect and disconnect. Events from any handle other than the current one
         * are ignored.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            LoggerManager.getInstance().writeDebugDataToLog(TAG, "onConnectionStateChange - " + gatt.getDevice().getAddress() + " " +
                    "Status: " + status + " " +
                    "State: " + newState);

            runOnMainThread(new Runnable() {
                public void run() {
                    if (gatt != mBluetoothGatt) {
                        LoggerManager.getInstance().writeDebugDataToLog(TAG, "Ignoring connection change - called on outdated gatt.");
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        handleNewDeviceConnected(gatt);
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED || newState == BluetoothProfile.STATE_DISCONNECTING) {
                        DataParserManager.getInstance().setTimeStampSensorDisconnected(System.currentTimeMillis());
                        if (newState == BluetoothProfile.STATE_DISCONNECTED && (status == 22 || status == 62 || status == 257)) {
                            // This state code indicates that the android bluetooth is no longer functional. Enter bluetooth cycle power
                            LoggerManager.getInstance().writeWarningToLog(TAG, "Bad ble state detected. Force turn off on bluetooth");
                            powerCycleBluetooth();
                        }  else {
                            if (status == BluetoothGatt.GATT_SUCCESS) {
                                LoggerManager.getInstance().logSensorData(System.currentTimeMillis(), new byte[]{0});
                            }
                            reconnect(gatt.getDevice().getAddress());
                        }
                    }
                }
            });
        }

        /**
         * Clears the disconnection timestamp and records the start in seconds. The link is not
         * treated as connected yet; that waits for onServicesDiscovered. If discovery cannot even
         * be started, the link is rebuilt.
         */
        private void handleNewDeviceConnected(BluetoothGatt gatt) {
            DataParserManager.getInstance().restartAlgorithmsIfNeeded();
            DataParserManager.getInstance().setTimeStampSensorDisconnected(0);
            connectionStartTimestamp = System.currentTimeMillis() / 1000L;
            BluetoothDevice device = gatt.getDevice();
            if (!gatt.discoverServices()){
                LoggerManager.getInstance().writeErrorToLog(TAG, "Services discovery failed");
                reconnect(device.getAddress());
            }
        }

        /**
         * A failed discovery tears the link down and requests a power cycle, whether or not the
         * handle is current. Otherwise the device becomes the connected sensor, the timeout poll
         * starts and the connected broadcast goes out before any characteristic is checked.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LoggerManager.getInstance().writeDebugDataToLog(TAG, "onServicesDiscovered device: " + gatt.getDevice().getAddress() + " Status: " + status + "");
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        disconnect();
                        powerCycleBluetooth();
                        return;
                    }
                    if (gatt != mBluetoothGatt) {
                        LoggerManager.getInstance().writeDebugDataToLog(TAG, "Ignoring onServicesDiscovered - called on outdated gatt.");
                        return;
                    }

                    BluetoothDevice device = gatt.getDevice();
                    BleDevice bleDevice = new BleDevice(device.getAddress(),device.getName());
                    BLEManager.getInstance().setConnectedSensor(bleDevice);
                    // From here the link counts as established, so disconnect will send the
                    // disconnected broadcast and stop the foreground notification.
                    connectingTo = null;
                    currentConnected = device.getAddress();
                    mHandler.removeCallbacks(checkDisconnect);
                    mHandler.postDelayed(checkDisconnect, DISCONNECT_TIMEOUT_CHECK_INTERVAL);
                    broadcastUpdate("com.cynerel.bluetooth.le.kBroadcastBLEConnectedToSensor", device.getAddress());

                    // Checks run in a fixed order: version service, version characteristic,
                    // queueing the version read, then data service and data characteristic; the
                    // first one missing or failing rebuilds the link with reconnect.
                    BluetoothGattService versionService = gatt.getService(UUID.fromString(VERSION_SERVICE_UUID));
                    if (versionService == null) {
                        LoggerManager.getInstance().writeErrorToLog(TAG, "Discovered status is success but failed to get versionService");
                        reconnect(device.getAddress());
                    } else {
                        BluetoothGattCharacteristic versionCharacteristic = versionService.getCharacteristic(UUID.fromString(VERSION_CHARACTERISTIC_UUID));
                        if (versionCharacteristic == null) {
                            LoggerManager.getInstance().writeErrorToLog(TAG, "versionService found but failed to get versionCharacteristic");
                            reconnect(device.getAddress());
                        } else if (!gatt.readCharacteristic(versionCharacteristic)) {
                            LoggerManager.getInstance().writeErrorToLog(TAG, "Error reading version number");
                            reconnect(device.getAddress());
                        } else {
                            BluetoothGattService dataService = gatt.getService(UUID.fromString(SERVICE_UUID));
                            if (dataService == null) {
                                LoggerManager.getInstance().writeErrorToLog(TAG, "Discovered status is success but failed to get dataService");
                                reconnect(device.getAddress());
                            } else {
                                BluetoothGattCharacteristic dataCharacteristic = dataService.getCharacteristic(UUID.fromString(CHARACTERISTIC_UUID));
                                if (dataCharacteristic == null) {
                                    LoggerManager.getInstance().writeErrorToLog(TAG, "dataService found but failed to get dataCharacteristic");
                                    reconnect(device.getAddress());
                                } else {
                                    // Only stored here; onCharacteristicRead enables it once the
                                    // version read completes.
                                    pendingDataCharacteristic = dataCharacteristic;
                                }
                            }
                        }
                    }
                }
            });
        }

        /**
         * The version is stored only for a successful read of the version characteristic. The
         * pending notification setup below runs on any read result for the current handle, so a
         * failed version read still enables data.
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "onCharacteristicRead - " + gatt.getDevice().getAddress() + " " +
                    "BluetoothGattCharacteristic: " + characteristic + "" +
                    "Status: " + status);

            if (status == BluetoothGatt.GATT_SUCCESS && characteristic.getUuid().equals(UUID.fromString(VERSION_CHARACTERISTIC_UUID))) {
                updateDeviceVersion(gatt.getDevice(), characteristic);
            }
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Notifications are enabled once the version read has completed, since the
                    // descriptor write is not accepted while the read is outstanding.
                    if (gatt == mBluetoothGatt && pendingDataCharacteristic != null) {
                        setCharacteristicNotification(gatt, pendingDataCharacteristic, true);
                        pendingDataCharacteristic = null;
                    }
                }
            });
        }

        /**
         * Runs on the Bluetooth callback thread. Only parsed packets refresh lastDataTimestamp, so
         * before recovery is finished the timeout poll never fires, even while data arrives. Raw
         * saving does not depend on the recovery flag.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // We can get data from the sensor only if recovery is finished
            if (SharedPreferencesManager.getInstance().getBoolean("Globals.Keys.Cynerel.kIsRecoveryModeFinished", false)) {
                DataParserManager.getInstance().parseRawSensorData(characteristic.getValue(), false, false);
                lastDataTimestamp = System.currentTimeMillis();
            }

            if (BLEManager.getInstance().isSavingPiezoData()) {
                dataWriter.parseRawData(characteristic.getValue(), connectionStartTimestamp);
            }
        }
    }

    /**
     * Asks the data parser for a summary, passing -1, when a completed link ends.
     */
    private void refreshHypnogram() {
        LoggerManager.getInstance().writeDebugDataToLog(TAG, "Sensor disconnection triggered an hypnogram update");
        DataParserManager.getInstance().getSummary(-1);
    }

    /**
     * Uses notification id 1; without a notification from BLEManager the service is not moved to
     * the foreground.
     */
    private void showStatusBarNotification() {
        LoggerManager.getInstance().writeDebugDataToLog(TAG, "Starting service notification");
        Notification notification = BLEManager.getInstance().getNotification();
        if (notification != null) {
            service.startForeground(1, notification);
        }
    }

    /**
     * Passing true also removes the notification shown by showStatusBarNotification.
     */
    private void stopNotification() {
        LoggerManager.getInstance().writeDebugDataToLog(TAG, "Stopping service notification");
        service.stopForeground(true);
    }
}
