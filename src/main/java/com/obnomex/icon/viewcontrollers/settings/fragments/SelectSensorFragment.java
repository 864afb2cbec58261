package com.obnomex.icon.viewcontrollers.settings.fragments;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.obnomex.icon.R;
import com.obnomex.icon.managers.AppDialogManager;
import com.obnomex.icon.viewcontrollers.adapters.OthersDevicesAdapter;
import com.sdk.datamodel.BleDevice;
import com.sdk.managers.BLE.BLEManager;
import com.sdk.managers.NetworkAPIManager;
import com.sdk.managers.volley.CloudResponse;

public class SelectSensorFragment extends Fragment {

    /**
     * Request codes tell the enable-Bluetooth result apart from the location-settings result in
     * onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 111;
    public static final int PERMISION_LOCATION_REQUEST_CODE = 123;

    private boolean bluetoothEnabled=true;

    private ListView devicesListView;
    private OthersDevicesAdapter devicesAdapter;

    private BleDevice device;
    private String currentSensorMacAddress=null;
    private OnSensorConnectedListener listener;


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // The listener is set only when the host implements OnSensorConnectedListener. Otherwise
        // connection events notify no one.
        if (activity instanceof OnSensorConnectedListener) {
            listener = (OnSensorConnectedListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_sensor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        setUIRef(view);

        initListView();

        setListeners();

        checkLocationPermission();

    }

    private boolean isLocationPermmisionEnabled=false;

    /**
     * When no rationale is due, permission is requested directly. Otherwise the user is sent to the
     * app's settings page, since no in-app prompt is made.
     */
    private void checkLocationPermission(){

        // Check if this permission was enabled
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){

            // If the need to show a rationale for this permission request
            // Why this permission is required or allowed him to try again
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)){

                // Make the request permission
                ActivityCompat.requestPermissions(getActivity(), new String []{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISION_LOCATION_REQUEST_CODE);
            }else{

                // No , you need to access the application settings and manually grant the Permission
                // Show alert for this reason and other permissions that may be granted
                new AlertDialog.Builder(getActivity(), R.style.AlertTheme).setTitle(getString(R.string
                        .location_pression_request_title)).setMessage(getString(R.string
                        .location_pression_request_message)).setPositiveButton(R.string.okay,

                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                getActivity().startActivityForResult(intent, PERMISION_LOCATION_REQUEST_CODE);
                            }
                        }) .setNegativeButton(R.string.cancel, null) .show();
            }

        }else{

            isLocationPermmisionEnabled = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register broadcast receiver to be notified on BLE actions
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBLEReceiver, makeGattUpdateIntentFilter());

        // Adapter state changes are system broadcasts, so they need a context receiver
        getContext().registerReceiver(mBluetoothConnectionChange, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));

        // Permission is checked again on every resume instead of reading
        // isLocationPermmisionEnabled, so a grant made in app settings takes effect on return.
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){

            if (bluetoothEnabled)  // Bluetooth is already on
                BLEManager.getInstance().startScanForSensors();
        }

    }


    @Override
    public void onPause() {
        super.onPause();

        // Both receivers are registered in onResume and unregistered here. Each unregister needs a
        // matching register, and Context.unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBLEReceiver);
        getContext().unregisterReceiver(mBluetoothConnectionChange);

        // Stop scanning if wasn't just a connection lost
        if (bluetoothEnabled && (BLEManager.getInstance().getLastSelectedSensor() == null || BLEManager.getInstance().getConnectedSensor() != null)) {
            BLEManager.getInstance().stopScan();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled enable request leaves bluetoothEnabled false, so scanning is not started on
        // resume.
        if(requestCode == REQUEST_ENABLE_BT)  // Bluetooth action request
            bluetoothEnabled = resultCode == Activity.RESULT_OK;
        else if (requestCode == PERMISION_LOCATION_REQUEST_CODE) {
            if(resultCode == Activity.RESULT_OK){
                isLocationPermmisionEnabled = true;
            }
        }


    }

    // seting global link to view controllers
    private void setUIRef(View view) {

        devicesListView = (ListView) view.findViewById(R.id.sensor_selection_list);

    }

    // Setting up the main table view to show the scanned devices
    private void initListView() {

        devicesAdapter = new OthersDevicesAdapter(getActivity());

        // Make table view with scanned devices
        devicesListView.setAdapter(devicesAdapter);
    }

    public interface OnSensorConnectedListener {

        void onSensorConnected();
    }

    private void setListeners() {

        // On sensor selected
        devicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                device = devicesAdapter.getDevice(position);
                setSensor(device);
            }
        });

    }

    // Registering selected device and connecting to it
    private void setSensor(final BleDevice device) {

        // A null device does nothing: no dialog is shown and no registration is sent.
        if (device != null) {

            AppDialogManager.getInstance(getActivity()).showAppDialog(getString(R.string.progress_hud_loading));

            // The address is stored before registering so a later disconnect broadcast for this
            // sensor can be matched against it.
            currentSensorMacAddress = device.getMacAddress();

            NetworkAPIManager.getInstance().registerSensor(currentSensorMacAddress, new NetworkAPIManager.ResponseHandlerListener() {

                @Override
                public void onStart() {}

                @Override
                public void onSuccess(CloudResponse response) {

                    // The previous sensor is forgotten only after the server accepts the new one,
                    // so a failed registration keeps the current sensor.
                    BLEManager.getInstance().forgetCurrentSensor();

                    // The connect is posted 200 ms after forgetCurrentSensor() instead of running
                    // straight after it, so the two BLE calls are not issued back to back.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BLEManager.getInstance().connectToSensor(device);
                        }
                    }, 200);
                }

                @Override
                public void onServerFailure(CloudResponse resCode) {

                    // Only InvalidSensor shows an alert and clears the address. Other server status
                    // codes only hide the loading dialog and leave currentSensorMacAddress as it is.
                    if(resCode.getStatusCode() == NetworkAPIManager.NetworkAPIStatusCode.InvalidSensor){

                        AlertDialog.Builder configurationSavedAlert = new AlertDialog.Builder(getActivity(), R.style.AlertTheme);
                        configurationSavedAlert.setTitle(SelectSensorFragment.this.getString(R.string.sensor_invalid_alert_title))
                                .setMessage(SelectSensorFragment.this.getString(R.string.sensor_invalid_alert_message))
                                .setPositiveButton(R.string.close, null).show();


                        currentSensorMacAddress = null;

                        AppDialogManager.getInstance(getActivity()).hideAppDialog();

                    } else {
                        AppDialogManager.getInstance(getActivity()).hideAppDialog();
                    }

                }

                @Override
                public void onVolleyFailure(VolleyError e) {

                    AppDialogManager.getInstance(getActivity()).hideAppDialog();
                }
            });
        }
    }

    // Action listener
    private final BroadcastReceiver mBLEReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if ("com.cynerel.bluetooth.le.kBroadcastBLEScanStarted".equals(action)) {   // Scanning begun

            } else if ("com.cynerel.bluetooth.le.kBroadcastBLEScanStopped".equals(action)) { // Scanning stopped

            } else if ("com.cynerel.bluetooth.le.kBroadcastBLEDiscoverSensor".equals(action)) {  // Sensor found

                // Extract device from the broadcast intent
                BluetoothDevice detectedDevice = intent.getParcelableExtra("com.cynerel.bluetooth.le.EXTRA_DATA");

                // Associate sensor with its device
                devicesAdapter.addDevice(new BleDevice(detectedDevice.getAddress(), detectedDevice.getName()));

            } else if ("com.cynerel.smartfridge.BLE.NOT_AVAILABLE".equals(action)) {  // Bluetooth disabled or unsupported

                // Clearing this flag stops onResume from scanning and onPause from calling
                // stopScan. It is set again when the enable request returns RESULT_OK or the
                // adapter reports STATE_ON.
                bluetoothEnabled = false;

                openBluetoothSettings();

            } else if ("com.cynerel.bluetooth.le.ACTION_GATT_CONNECTING".equals(action)) {  // Device is trying to connect

            }

            // This is a separate if chain from the one above. An action still matches at most one
            // branch across both chains.
            if ("com.cynerel.bluetooth.le.kBroadcastBLEConnectedToSensor".equals(action)) {

                // The list is emptied on connect. Scanning resumes 1300 ms later and fills it
                // again.
                devicesAdapter.clear();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        AppDialogManager.getInstance(getActivity()).hideAppDialog();

                        // Resume scanning after connecting
                        BLEManager.getInstance().startScanForSensors();

                        // listener is null before a listening host attaches and after onDetach, so
                        // the callback may be skipped.
                        if(listener != null) {
                            listener.onSensorConnected();
                        }
                    }
                }, 1300);


            } else if ("com.cynerel.bluetooth.le.kBroadcastBLEDisconnectedFromSensor".equals(action)) {

                // If trying save for the connected device or trying to change the devices list
                String disconnectedSensorMacAddress = intent.getStringExtra("com.cynerel.bluetooth.le.DEVICE_ADDRESS");

                // Only a disconnect of the sensor being registered hides the loading dialog. Any
                // disconnect restarts scanning.
                if(currentSensorMacAddress != null && currentSensorMacAddress.equals(disconnectedSensorMacAddress)) {  // Unwanted disconnect during saved
                    AppDialogManager.getInstance(getActivity()).hideAppDialog();
                }

                BLEManager.getInstance().startScanForSensors();
            }
        }
    };


    // Check for the bluetooth connection change like turned or turned off
    private BroadcastReceiver mBluetoothConnectionChange = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The default of -1 matches neither STATE_ON nor STATE_OFF, so a missing extra is
            // ignored. Intermediate states are ignored too.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {

                bluetoothEnabled = true;

                BLEManager.getInstance().startScanForSensors();

            } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {

                showBluetoothErrorAlert();
            }
        }
    };


    /**
     * Every action handled in mBLEReceiver must be listed here. Actions left out never reach the
     * receiver.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cynerel.bluetooth.le.kBroadcastBLEScanStarted");
        intentFilter.addAction("com.cynerel.bluetooth.le.kBroadcastBLEScanStopped");
        intentFilter.addAction("com.cynerel.bluetooth.le.kBroadcastBLEDiscoverSensor");

        intentFilter.addAction("com.cynerel.smartfridge.BLE.NOT_AVAILABLE");
        intentFilter.addAction("com.cynerel.bluetooth.le.ACTION_GATT_CONNECTING");

        intentFilter.addAction("com.cynerel.bluetooth.le.kBroadcastBLEConnectedToSensor");
        intentFilter.addAction("com.cynerel.bluetooth.le.kBroadcastBLEDisconnectedFromSensor");

        return intentFilter;
    }


    // Opening Bluetooth dialog in  android settings in case Bluetooth is not turned on
    private void openBluetoothSettings() {

        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

    }

    private void showBluetoothErrorAlert() {
        new AlertDialog.Builder(getActivity(), R.style.AlertTheme).setTitle(getString(R.string.bluetooth_disconnected)).setMessage(getString(R.string.bluetooth_connection_alert_message)).setPositiveButton(R.string.close, null).show();
    }

}
