/*
 * Lets the user pick a BLE sensor from a scanned list, registers that sensor's MAC address with
 * the cloud, and then asks BLEManager to connect to it. onViewCreated wires up the views, the
 * adapter and the click listener, and seeds the list with any sensor that is already connected.
 * onResume registers two receivers and starts scanning; onPause unregisters both and stops
 * scanning when bluetoothEnabled is set. Discovery, connection and disconnection events arrive as
 * local broadcasts in mBLEReceiver, and system Bluetooth on/off changes arrive in
 * mCheckBluetoothConnectionReceiver. Both receivers and onActivityResult share the
 * bluetoothEnabled and userPressedDeny flags, which decide whether to scan and whether to prompt
 * again to enable Bluetooth.
 */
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obnomex.icon.R;
import com.obnomex.icon.global.Utilities;
import com.obnomex.icon.managers.AppDialogManager;
import com.obnomex.icon.viewcontrollers.adapters.OthersDevicesAdapter;
import com.sdk.datamodel.BleDevice;
import com.sdk.managers.BLE.BLEManager;
import com.sdk.managers.NetworkAPIManager;
import com.sdk.managers.volley.CloudResponse;

/**
 * Hosts that implement OnSensorConnectedListener are told when a sensor connection completes;
 * other hosts get no callback.
 */
public class SensorConnectivityFragment extends Fragment {

    /**
     * Sent with the coarse location request, which is made through ActivityCompat on the activity,
     * so the answer goes to the activity's permission callback and not to this fragment.
     */
    public static final int PERMISSION_LOCATION_REQUEST_CODE = 123;
    /**
     * Matched in onActivityResult to recognise the answer to the system prompt that asks to turn
     * Bluetooth on.
     */
    private final static int REQUEST_ENABLE_BT = 111;

    /**
     * Invoked from mBLEReceiver only after the delayed handling of the connected-sensor event has
     * run.
     */
    public interface OnSensorConnectedListener {
        void onSensorConnected();
    }

    private ListView devicesListView;

    private ProgressBar dummyProgressBar;
    private TextView connectionStateTextView;

    /**
     * Starts true, so the first onResume scans without checking the adapter state. It becomes
     * false when the BLE layer reports Bluetooth unavailable or when the user declines the enable
     * prompt. Only onActivityResult sets it back to true.
     */
    private boolean bluetoothEnabled = true;

    private OthersDevicesAdapter devicesAdapter;

    /**
     * MAC address of the sensor being registered or connected here. A disconnection event hides
     * the loading dialog only when it matches this address. It is cleared when the server rejects
     * the sensor as invalid.
     */
    private String currentSensorMacAddress = null;

    /**
     * Set only when the attaching context implements the interface and cleared in onDetach, so
     * every use must check it for null.
     */
    private OnSensorConnectedListener listener;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof OnSensorConnectedListener) {
            this.listener = (OnSensorConnectedListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sensor_connectivity,
                container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // show ui refs
        setUIRef(view);

        // check to enable location
        if (!Utilities.isLocationEnable(getActivity())) {
            showLocationAlert();
        }

        // Built once here and reused by showBluetoothErrorAlert for every Bluetooth-off alert. It
        // must exist before onResume registers the state receiver that leads to that method.
        bluetoothAlertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertTheme);

        // show list in the Ui
        initListView(view);

        // set listeners on the Ui
        setListeners();

        // show connected sensor
        addConnectedSensor();

        // Scanning in onResume depends on this permission from API 23 on. Both branches send the
        // same request, and nothing in this fragment reacts to the answer directly.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSION_LOCATION_REQUEST_CODE);

            } else {
                // Permission has not been granted yet. Request it directly.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSION_LOCATION_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // register a local broadcast receiver to get ble events
        // to know when a device is discovered
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBLEReceiver, makeGattUpdateIntentFilter());
        // Registered on the activity context for system adapter state changes. It is paired with
        // the unregister call in onPause, because Context.unregisterReceiver throws if the
        // receiver is not registered.
        getActivity().registerReceiver(mCheckBluetoothConnectionReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        // From API 23 (M), scanning also waits for the coarse location permission. Earlier
        // versions scan whenever bluetoothEnabled is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (bluetoothEnabled)
                    BLEManager.getInstance().startScanForSensors();
            }
        } else {
            if (bluetoothEnabled)
                BLEManager.getInstance().startScanForSensors();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // stop reciving ble broadcasts
        // remove receiver
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBLEReceiver);
        getActivity().unregisterReceiver(mCheckBluetoothConnectionReceiver);

        // stop scanning for ble devices
        if (bluetoothEnabled) BLEManager.getInstance().stopScan();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the delayed connected handler from calling into an activity
        // this fragment has left.
        this.listener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the enable prompt launched by openBluetoothSettings is handled here.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                // Clearing the denial lets a later unavailable event open the prompt again.
                userPressedDeny = false;
                bluetoothEnabled = true;
                dummyProgressBar.setVisibility(View.VISIBLE);
                connectionStateTextView.setText(R.string.sensor_selected_on);
                // Bluetooth is on
                BLEManager.getInstance().startScanForSensors();
            } else {
                // Recording the denial stops mBLEReceiver from reopening the prompt on each later
                // unavailable event, until the user accepts a prompt.
                bluetoothEnabled = false;
                userPressedDeny = true;
            }
        }
    }

    // to show ui refs
    private void setUIRef(View view) {
        devicesListView = (ListView) view.findViewById(R.id.sensor_selection_list);
        dummyProgressBar = (ProgressBar) view.findViewById(R.id.dummy_progress_bar);
        connectionStateTextView = (TextView) view.findViewById(R.id.connection_state_text_view);

        // Sets the initial status text from the adapter's current state; later changes are shown
        // by mCheckBluetoothConnectionReceiver.
        final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

        if (!bluetooth.isEnabled()) {
            connectionStateTextView.setText(R.string.sensor_selected_off);
        } else {
            if (bluetooth.isEnabled()) {
                connectionStateTextView.setText(R.string.sensor_selected_on);
            }
        }
    }

    // to show device in the ListView
    private void initListView(View view) {
        devicesAdapter = new OthersDevicesAdapter(getActivity());

        devicesListView.setAdapter(devicesAdapter);
    }

    // to set listeners on the Ui
    // like a device is selected from the device list
    private void setListeners() {
        devicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The choice is stored in the adapter first, because setSensor reads it back
                // through getSelectedDevice.
                final BleDevice d = devicesAdapter.getDevice(position);

                devicesAdapter.selectDevice(d);

                // to set sensor in the ui and trigger the ble connection
                setSensor();
            }
        });
    }

    // to set sensor in the ui and trigger the ble connection
    private void setSensor() {
        // With no selected device, nothing happens and no dialog is shown.
        final BleDevice device = devicesAdapter.getSelectedDevice();

        if (device != null) {
            // The loading dialog stays up through the network call and the BLE connection. It is
            // hidden on a server or network failure, by the delayed connected handler, or by a
            // disconnection event for currentSensorMacAddress.
            AppDialogManager.getInstance(getActivity()).showAppDialog(getString(R.string.progress_hud_loading));

            // Stored before the call so that a disconnection during connection can be matched to
            // this sensor.
            currentSensorMacAddress = device.getMacAddress();

            // API call to send the mac address of the selected sensor to the cloud
            NetworkAPIManager.getInstance().registerSensor(device.getMacAddress(), new NetworkAPIManager.ResponseHandlerListener() {

                @Override
                public void onSuccess(final CloudResponse response) {
                    // make the selected device connection on BLE
                    // forget current device
                    BLEManager.getInstance().forgetCurrentSensor();

                    // connect to device usint ble
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BLEManager.getInstance().connectToSensor(device);
                        }
                    }, 200);
                }

                @Override
                public void onServerFailure(CloudResponse resCode) {
                    // Only the InvalidSensor status shows an alert and clears the stored address;
                    // every server failure hides the loading dialog.
                    if (resCode.getStatusCode() == NetworkAPIManager.NetworkAPIStatusCode.InvalidSensor) {
                        AlertDialog.Builder configurationSavedAlert = new AlertDialog.Builder(getActivity(), R.style.AlertTheme);
                        configurationSavedAlert.setTitle(getString(R.string.sensor_invalid_alert_title))
                                .setMessage(getString(R.string.sensor_invalid_alert_message))
                                .setPositiveButton(R.string.close, null)
                                .show();

                        currentSensorMacAddress = null;
                    }
                    AppDialogManager.getInstance(getActivity()).hideAppDialog();
                }

                @Override
                public void onVolleyFailure(VolleyError ex) {
                    // Network-level failures hide the dialog but keep currentSensorMacAddress.
                    AppDialogManager.getInstance(getActivity()).hideAppDialog();
                }

                @Override
                public void onStart() {
                }

            });
        }
    }

    // to check and add if any connected sensor
    private void addConnectedSensor() {
        // When BLEManager reports a connected sensor, its address is marked as selected and the
        // sensor is added so the list shows it as current; otherwise the list is left unchanged.
        final BleDevice connectedSensor = BLEManager.getInstance().getConnectedSensor();
        if (connectedSensor != null) {
            devicesAdapter.setSelectedAddress(connectedSensor.getMacAddress());
            devicesAdapter.addDevice(connectedSensor);
        }
    }

    // recieve ble events from the BLEmanager
    private final BroadcastReceiver mBLEReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Scan start/stop and the connecting action are registered in the filter but take no
            // action here.
            if ("com.cynerel.bluetooth.le.kBroadcastBLEScanStarted".equals(action) || "com.cynerel.bluetooth.le.kBroadcastBLEScanStopped".equals(action)) {
            } else if ("com.cynerel.bluetooth.le.kBroadcastBLEDiscoverSensor".equals(action)) {
                final BluetoothDevice resultDevice = intent.getParcelableExtra("com.cynerel.bluetooth.le.EXTRA_DATA");
                // Each discovered BluetoothDevice is wrapped in a BleDevice made from its address
                // and name; BluetoothDevice.getName can return null.
                devicesAdapter.addDevice(new BleDevice(resultDevice.getAddress(), resultDevice.getName()));
            } else if ("com.cynerel.smartfridge.BLE.NOT_AVAILABLE".equals(action)) { // check bluetooth
                // Bluetooth is unavailable: stop treating the adapter as on, hide the progress
                // bar, and open the system enable prompt unless the user has already declined it.
                bluetoothEnabled = false;
                dummyProgressBar.setVisibility(View.GONE);
                if (!userPressedDeny) {
                    openBluetoothSettings();
                }
            } else if ("com.cynerel.bluetooth.le.ACTION_GATT_CONNECTING".equals(action)) {
            }

            // A second if-chain; none of the actions in the first chain match here, so every
            // action is handled at most once.
            if ("com.cynerel.bluetooth.le.kBroadcastBLEConnectedToSensor".equals(action)) {
                // The list is emptied at once. After 1300 ms the dialog is hidden, scanning
                // restarts, the connected sensor is re-added as selected, and the host is
                // notified.
                devicesAdapter.clear();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppDialogManager.getInstance(getActivity()).hideAppDialog();

                        BLEManager.getInstance().startScanForSensors();
                        addConnectedSensor();

                        if (listener != null) {
                            listener.onSensorConnected();
                        }
                    }
                }, 1300); // 1300 ms
            } else if ("com.cynerel.bluetooth.le.kBroadcastBLEDisconnectedFromSensor".equals(action)) {

                // Only a disconnection of the sensor chosen in this fragment hides the loading
                // dialog; disconnections of other devices are ignored.
                String macAddress = intent.getStringExtra("com.cynerel.bluetooth.le.DEVICE_ADDRESS");
                if (currentSensorMacAddress != null && currentSensorMacAddress.equals(macAddress)) {
                    AppDialogManager.getInstance(getActivity()).hideAppDialog();
                }
            }
        }
    };

    /**
     * Created in onViewCreated and shared by every Bluetooth-off alert.
     */
    private AlertDialog.Builder bluetoothAlertDialogBuilder;
    /**
     * Last Bluetooth-off alert shown, kept so it can be dismissed when the adapter turns back on.
     */
    private AlertDialog bluetoothConnectionDialog;
    /**
     * Set when the user declines the enable prompt; it keeps mBLEReceiver from reopening the
     * prompt.
     */
    private boolean userPressedDeny = false;

    // receiver to listen to bluetooth connection value changed
    private BroadcastReceiver mCheckBluetoothConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // EXTRA_STATE defaults to -1 when absent, which matches neither STATE_OFF nor
                // STATE_ON, so the turning-on and turning-off states are ignored.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    dummyProgressBar.setVisibility(View.GONE);
                    connectionStateTextView.setText(R.string.sensor_selected_off);
                    // Each transition to off shows a new alert and replaces the reference kept for
                    // dismissal.
                    showBluetoothErrorAlert();
                }

                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                    dummyProgressBar.setVisibility(View.VISIBLE);

                    connectionStateTextView.setText(R.string.sensor_selected_on);

                    // Closes the last Bluetooth-off alert once the adapter is back on.
                    if (bluetoothConnectionDialog != null && bluetoothConnectionDialog.isShowing()) {
                        bluetoothConnectionDialog.dismiss();
                    }
                }
            }
        }
    };

    // to open bluetooth settings
    private void openBluetoothSettings() {
        // Launches the system prompt that asks to turn Bluetooth on; the answer comes back to
        // onActivityResult with REQUEST_ENABLE_BT.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    // to show bluetooth error alert
    private void showBluetoothErrorAlert() {
        // Setting the title, message and button again overwrites the builder's earlier values, and
        // show builds and displays a new dialog on each call.
        bluetoothAlertDialogBuilder.setTitle(getString(R.string.bluetooth_disconnected))
                .setMessage(getString(R.string.bluetooth_connection_alert_message))
                .setPositiveButton(R.string.cancel, null);

        bluetoothConnectionDialog = bluetoothAlertDialogBuilder.show();
    }

    private IntentFilter makeGattUpdateIntentFilter() {
        // Lists exactly the actions that mBLEReceiver checks; an action left out of this filter
        // would never reach the receiver.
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

    // show location enable alert
    private void showLocationAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertTheme);

        // The not_now button only closes the dialog, and the continue_alert button opens the
        // system location settings screen.
        alertDialog.setTitle(getString(R.string.location_disable_alert_title))
                .setMessage(getString(R.string.location_disable_alert_message))
                .setPositiveButton(R.string.not_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(R.string.continue_alert, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system screen for location sources, where the user can turn
                        // location on; this fragment does not check the setting again afterwards.
                        Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(viewIntent);
                    }
                }).show();
    }
}
