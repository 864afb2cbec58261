/*
 * Runs an over-the-air firmware update of a BLE sensor through one shared instance. readDevice
 * opens a GATT connection whose callback discovers the OAD service, enables notifications on its
 * first characteristic and writes two trigger bytes. The sensor answers with its current image
 * header, and onRemoteFWHeaderRead then picks the stored image of the opposite type ('A' or 'B').
 * startSensorUpgrade writes that image's header and starts an UpdateThread that streams blocks,
 * paced by write completions on the second characteristic. Progress, failure and completion go to
 * the optional SensorUpdateListener; completion disconnects, which closes the GATT and restarts
 * sensor scanning.
 */
package com.sdk.managers.BLE;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

class BLESensorFWUpdate {

    private static BLESensorFWUpdate instance;
    public ImageHeader mCurrentFWHeader;
    public File mImageA;
    public File mImageB;
    public BluetoothGattCharacteristic mCharIdentify;
    public BluetoothGattCharacteristic mCharBlock;
    public BluetoothGattService mOADService;
    public File mFWFile;
    private Context mContext;
    private ImageHeader mFWHeader;
    private BluetoothGatt mGatt;
    private UpdateThread mUpgradeThread;
    private SensorUpdateListener mUpdateCallback;

    /**
     * Lazily creates the single instance; only the first caller's context is used, reduced to its
     * application context so no Activity is held.
     */
    public static BLESensorFWUpdate getInstance(Context context) {
        if (instance == null) {
            instance = new BLESensorFWUpdate(context.getApplicationContext());
        }

        return instance;
    }

    private BLESensorFWUpdate(Context context) {
        mContext = context;
    }

    /**
     * Stores the listener before connecting so callbacks raised during the update reach it;
     * autoConnect is false, so Android makes a direct connection attempt.
     */
    public void readDevice(BluetoothDevice device, SensorUpdateListener listener) {
        setUpdateCallback(listener);
        mGatt = device.connectGatt(getContext(), false, new FWUpdateCallback());
    }

    /**
     * Same connection path as the other overload, but keeps whatever listener is already set.
     */
    public void readDevice(BluetoothDevice device) {
        mGatt = device.connectGatt(getContext(), false, new FWUpdateCallback());
    }

    /**
     * Candidates for the two image slots; onRemoteFWHeaderRead only offers an image whose own
     * header type differs from the sensor's current one.
     */
    public void setFiles(String fileA, String fileB) {
        mImageA = new File(fileA);
        mImageB = new File(fileB);
    }

    public void setFiles(File fileA, File fileB) {
        mImageA = fileA;
        mImageB = fileB;
    }

    /**
     * Reads the 12-byte header that starts 4 bytes into the file. mFWFile is set before opening
     * and mFWHeader after parsing, so a successful call makes that file the one the next
     * startSensorUpgrade sends, even when the caller only meant to inspect it. Returns null on any
     * exception, such as a missing file.
     */
    public ImageHeader checkTargetFWImage(String file) {
        ImageHeader Header = null;
        try {
            mFWFile = new File(file);
            FileInputStream fis = new FileInputStream(file);
            byte[] data = new byte[12];

            fis.skip(4);
            fis.read(data);

            mFWHeader = new ImageHeader(data);

            fis.close();
            Header = mFWHeader;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Header;
    }

    /**
     * Needs a prior successful checkTargetFWImage and discovered characteristics. Writes the
     * header to the identify characteristic, then hands header, file, block characteristic and
     * GATT to an UpdateThread whose hooks route back into onFinished, onProgress and onFailed.
     */
    public void startSensorUpgrade() {
        //Send upgrade header to device
        mCharIdentify.setValue(mFWHeader.getData());
        mGatt.writeCharacteristic(mCharIdentify);

        //Start upgrade thread
        mUpgradeThread = new UpdateThread(mFWHeader, mFWFile, mCharBlock, mGatt) {
            @Override
            protected void onUpdateFinished() {
                BLESensorFWUpdate.this.onFinished();
            }

            @Override
            protected void onUpdateProgress(int progress) {
                BLESensorFWUpdate.this.onProgress(progress);
            }

            @Override
            public void onUpdateFailed() {
                BLESensorFWUpdate.this.onFailed();
            }
        };
        mUpgradeThread.start();
    }

    public SensorUpdateListener getUpdateCallback() {
        return mUpdateCallback;
    }

    public void setUpdateCallback(SensorUpdateListener updateCallback) {
        mUpdateCallback = updateCallback;
    }

    /**
     * Re-reads the uploaded file's header to learn its slot and clears that image reference, so a
     * later header notification cannot pick the same image again. For example, after sending a
     * type 'B' file, mImageB becomes null and only mImageA stays eligible. Disconnecting then
     * triggers the close-and-rescan path in FWUpdateCallback.
     */
    public void onFinished() {
        ImageHeader header = checkTargetFWImage(mFWFile.getAbsolutePath());
        if (header.getType() == 'A') {
            mImageA = null;
        } else if (header.getType() == 'B') {
            mImageB = null;
        }
        mGatt.disconnect();
        if (getUpdateCallback() != null) {
            getUpdateCallback().onUpgradeFinished();
        }
    }

    /**
     * Starts an update only when the opposite slot is set and its file header really has that
     * type. With the sensor on 'A', mImageB must parse as 'B'; with the sensor on 'B', mImageA
     * must parse as 'A'; otherwise nothing is sent. The check also loads the chosen file into
     * mFWFile and mFWHeader for startSensorUpgrade.
     */
    public void onRemoteFWHeaderRead(ImageHeader currentFWHeader) {
        // Notify subscribers
        if (getUpdateCallback() != null)
            getUpdateCallback().onUpdateRemoteHeader(mCurrentFWHeader);

        if (currentFWHeader.getType() == 'A') {
            if (mImageB != null) {
                ImageHeader imageHeaderB = checkTargetFWImage(mImageB.getAbsolutePath());
                if (imageHeaderB != null && imageHeaderB.getType() == 'B') {
                    startSensorUpgrade();
                }
            }
        } else if (currentFWHeader.getType() == 'B') {
            if (mImageA != null) {
                ImageHeader imageHeaderA = checkTargetFWImage(mImageA.getAbsolutePath());
                if (imageHeaderA != null && imageHeaderA.getType() == 'A') {
                    startSensorUpgrade();
                }
            }
        }
    }

    public void onProgress(int progress) {
        if (getUpdateCallback() != null) {
            getUpdateCallback().onUpdateProgress(progress);
        }
    }

    public void onFailed() {
        if (getUpdateCallback() != null) {
            getUpdateCallback().onUpgradeFailed();
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * GATT callbacks that drive the update. Android delivers them on a Binder thread, so
     * connection handling is posted to the main looper.
     */
    public class FWUpdateCallback extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            // On connect, the new GATT replaces mGatt and service discovery starts, which leads to
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                new Handler(mContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mGatt = gatt;
                        mGatt.discoverServices();
                    }
                });
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // On disconnect, both the callback's GATT and mGatt are closed to release the
                // client. Sensor scanning then restarts 100 ms later through BLEManager.
                new Handler(mContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        gatt.disconnect();
                        gatt.close();
                        mGatt.disconnect();
                        mGatt.close();

                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BLEManager.getInstance().startScanForSensors();
                            }
                        }, 100);
                    }
                });

            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            mGatt = gatt;
            // Requires the OAD service with exactly two characteristics, taken by position: index
            // 0 as identify and index 1 as block. Any other layout ends the flow here without
            // notice.
            mOADService = mGatt.getService(UpdateConst.OAD_SERVICE_UUID);
            if (mOADService != null) {
                List<BluetoothGattCharacteristic> charList = mOADService.getCharacteristics();
                if (charList.size() == 2) {
                    mCharIdentify = charList.get(0);
                    mCharBlock = charList.get(1);
                    // Block writes use the no-response type; Android still reports each one in
                    // onCharacteristicWrite, which paces the thread.
                    mCharBlock.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                    //Register notifications on the OAD Identify Characteristic
                    gatt.setCharacteristicNotification(mCharIdentify, true);
                    // Enabling notifications locally is not enough; the client configuration
                    // descriptor must also be written so the sensor sends them. If the descriptor
                    // is absent, no write occurs and onDescriptorWrite never starts the exchange.
                    BluetoothGattDescriptor desc = mCharIdentify.getDescriptor(UpdateConst.CLIENT_CHARACTERISTIC_CONFIG);
                    if (desc != null) {
                        desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(desc);
                    }
                }
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // Once identify notifications are enabled, writes 0x00 and, 500 ms later, 0x01.
            // Android GATT runs one operation at a time, so the delay gives the first write time
            // to finish before the second is issued. The sensor answers through
            // onCharacteristicChanged.
            if (descriptor.getCharacteristic().getUuid().equals(mCharIdentify.getUuid())) {
                byte[] val;
                val = new byte[]{0x00};
                mCharIdentify.setValue(val);
                gatt.writeCharacteristic(mCharIdentify);

                new Handler(getContext().getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        byte[] val = new byte[]{0x01};
                        mCharIdentify.setValue(val);
                        mGatt.writeCharacteristic(mCharIdentify);
                    }
                }, 500);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Each finished block write lets the UpdateThread send its next block.
            if (characteristic.getUuid().equals(mCharBlock.getUuid())) {
                mUpgradeThread.signalReady();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // A notification of at least 4 bytes is treated as the sensor's current image header.
            // Four bytes cover both words ImageHeader reads: the type/version word at offset 0 and
            // the size word at offset 2.
            if (characteristic.getUuid().equals(mCharIdentify.getUuid())) {
                byte[] val = characteristic.getValue();
                if (val != null && val.length >= 4) {
                    mCurrentFWHeader = new ImageHeader(val);
                    onRemoteFWHeaderRead(mCurrentFWHeader);
                }
            }
        }
    }
}
