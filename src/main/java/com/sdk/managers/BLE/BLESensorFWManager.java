/*
 * Decides whether the connected sensor needs the firmware bundled in the app assets, and runs the
 * upgrade. startSensorUpgrade calls updateFw, which copies two image files out of assets. With a
 * sensor connected, it hands them and the sensor's BluetoothDevice to BLESensorFWUpdate. The
 * File-based path first disconnects and stops the BLE service, then waits before reading the
 * device. Connection state and sensor version come from BLEManager, which must already be
 * initialized.
 */
package com.sdk.managers.BLE;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.sdk.managers.LoggerManager;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BLESensorFWManager {

    private final Context mContext;
    private BluetoothDevice device;

    private static BLESensorFWManager instance = null;

    /**
     * Version of the bundled images; it forms their asset file names and is the target in
     * isNewVersionAvailable.
     */
    private final static String SW_UPGRADE_VERSION = "1.6.0";


    /**
     * Created lazily from the application context, so the singleton holds no shorter-lived Context
     * such as an Activity.
     */
    public static BLESensorFWManager getInstance(Context ctx)
    {
        if  (instance == null) {
            instance = new BLESensorFWManager(ctx.getApplicationContext());
        }
        return instance;
    }

    private BLESensorFWManager(Context ctx)
    {

        mContext = ctx;
    }

    // try to update FW - will update only if connected to sensor
    public void updateFw(SensorUpdateListener listener)
    {
        File fileA = null;
        File fileB = null;

        try {
            // Both images are copied out of assets; if either step throws, the error is logged and
            // no update starts because a file stays null.
            fileA = UpdateUtils.createFileFromInputStream(mContext.getAssets().open("CyneRel-"+SW_UPGRADE_VERSION+"-ES-ImgA.bin"),"CyneRel-"+SW_UPGRADE_VERSION+"-ES-ImgA.bin");
            fileB = UpdateUtils.createFileFromInputStream(mContext.getAssets().open("CyneRel-"+SW_UPGRADE_VERSION+"-ES-ImgB.bin"),"CyneRel-"+SW_UPGRADE_VERSION+"-ES-ImgB.bin");
        } catch (Exception e){
            LoggerManager.getInstance().writeDebugDataToLog("upgrade sensor","Exception "+e.getMessage());
            e.printStackTrace();
        }

        if ((fileA != null) && (fileB != null)) {
            updateFw(fileA,fileB,listener);
        }
    }

    // update FW to the version specified by the input - any valid FW version.
    // if no sensor connected - this method will do nothing
    public void updateFw(String imgAPath, String imgBPath, @Nullable SensorUpdateListener listener)
    {

        BluetoothAdapter bluAdapter = getBTAdapter();
        // Files are handed to the updater even when no sensor is connected; only the device read
        // is skipped.
        BLESensorFWUpdate.getInstance(mContext).setFiles(imgAPath, imgBPath);

        if (BLEManager.getInstance().isConnectedToSensor())
        {
            device = bluAdapter.getRemoteDevice(BLEManager.getInstance().getConnectedSensor().getMacAddress());
            BLESensorFWUpdate.getInstance(mContext).readDevice(device,listener);
        }
    }

    public void updateFw(File fileA, File fileB, @Nullable SensorUpdateListener listener)
    {
        BluetoothAdapter bluAdapter = getBTAdapter();

        BLESensorFWUpdate.getInstance(mContext).setFiles(fileA, fileB);

        if (BLEManager.getInstance().isConnectedToSensor())
        {
            // The MAC is read before the disconnect request, so the device is resolved from the
            // sensor that was connected when the upgrade began.
            String deviceMac = BLEManager.getInstance().getConnectedSensor().getMacAddress();
            BLEManager.getInstance().disconnectFromSensor();
            BLEManager.getInstance().stopService();

            device = bluAdapter.getRemoteDevice(deviceMac);
            // new Handler() binds to the calling thread's Looper, so this must be called on a
            // thread that has one. The 2000 ms delay lets the requested disconnect and service
            // stop take place before the firmware client reads the device.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BLESensorFWUpdate.getInstance(mContext).readDevice(device,listener);
                }
            }, 2000);
        }
    }

    private BluetoothAdapter getBTAdapter()
    {
        BluetoothManager btManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return btManager.getAdapter();
    }

    /**
     * @return whether an upgrade is available
     */
    public boolean isNewVersionAvailable()
    {
        String fwUpgradeVersionId;
        String sensorVersionId;
        int fwUpgradeVersion;
        int sensorVersion;
        boolean shouldStartUpgrade = false;

        if (( BLEManager.getInstance().getConnectedSensor() != null) && (BLEManager.getInstance().getConnectedSensor().getVersion() != null)) {
            // Dots are removed before comparing, e.g. target 1.6.0 becomes "160" and a sensor
            // version 1.5.12 becomes "1512".
            fwUpgradeVersionId = SW_UPGRADE_VERSION.replace(".", "");
            sensorVersionId = BLEManager.getInstance().getConnectedSensor().getVersion().replace(".", "");
            // find takes the first run of digits, so trailing text such as a build hash is dropped
            // before parseInt.
            Pattern pattern = Pattern.compile("([0-9]+).*"); //to avoid this: java.lang.NumberFormatException: Invalid int: "299-f867b7a_psopts"
            Matcher sensorMatcher = pattern.matcher(sensorVersionId);
            Matcher fwUpgradeMatcher = pattern.matcher(fwUpgradeVersionId);

            String sensorVersionString = "";
            if (sensorMatcher.find())
            {
                sensorVersionString = sensorMatcher.group(1);
            }

            String fwUpgradeVersionString = "";
            if(fwUpgradeMatcher.find())
            {
                fwUpgradeVersionString = fwUpgradeMatcher.group(1);
            }

            // Right-pads the shorter string with zeros so digit positions line up. For example,
            // "160" against "1512" becomes 1600 > 1512, so an upgrade is offered; "160" against
            // "2" becomes 160 vs 200, so none is offered.
            while (!(fwUpgradeVersionString.length() == sensorVersionString.length())) {
                if (fwUpgradeVersionString.length() < sensorVersionString.length())
                    fwUpgradeVersionString = fwUpgradeVersionString.concat("0");
                else if (sensorVersionString.length() < fwUpgradeVersionString.length()) {
                    sensorVersionString = sensorVersionString.concat("0");
                }
            }

            fwUpgradeVersion = Integer.parseInt(fwUpgradeVersionString);
            sensorVersion = Integer.parseInt(sensorVersionString);
            shouldStartUpgrade = (fwUpgradeVersion > sensorVersion);
        }

        return shouldStartUpgrade;
    }

    /**
     * Upgrade sensor if possible to the version of the package
     */
    public void startSensorUpgrade(@Nullable SensorUpdateListener listener)
    {
        // Requires a connected sensor but does not recheck the version; upgradeSensorIfPossible
        // does that check first.
        if (BLEManager.getInstance().getConnectedSensor() != null) {
            updateFw(listener);
        }
    }
}
