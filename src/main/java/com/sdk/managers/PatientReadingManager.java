/*
 * Buffers raw signal bytes from consecutive readings. Once ten have arrived, it saves them as one
 * average record through RealmController and queues that record with NetworkAPIManager.
 * saveReading appends each reading and then calls handleAverageFullState, which saves and clears
 * the buffer only when the count is exactly ten.
 */
package com.sdk.managers;

import com.sdk.datamodel.BleDevice;
import com.sdk.datamodel.ReadingRecord;
import com.sdk.datamodel.realmObjects.ReadingAverageRecord;
import com.sdk.managers.BLE.BLEManager;

import java.nio.ByteBuffer;

class PatientReadingManager {

    /**
     * Example: ten readings of 100 bytes produce one record carrying 1,000 bytes and the last
     * reading's timestamp.
     */
    private final static int maxReadingsForAverage = 10;
    private static PatientReadingManager instance = null;
    private static Object instanceSyncObj = new Object();
    private int readingCount;
    private long timestamp;
    private byte[] signalData;

    public static PatientReadingManager getInstance() {
        synchronized (instanceSyncObj) {
            if (instance == null) {
                instance = new PatientReadingManager();
                instance.resetCollectedData();
            }
        }

        return instance;
    }

    private void resetCollectedData() {
        readingCount = 0;
        timestamp = 0;
        signalData = null;
    }

    /**
     * Does nothing below ten readings; after a save, the count, timestamp and buffer are cleared
     * for the next batch. The MAC is an empty string when no sensor is connected.
     */
    public void handleAverageFullState(final boolean forceUpdate) {
        synchronized (instanceSyncObj) {
            if (readingCount == maxReadingsForAverage) {

                BleDevice connectedDevice = BLEManager.getInstance().getConnectedSensor();
                String mac = "";
                if(connectedDevice != null){
                    mac = connectedDevice.getMacAddress();
                }

                ReadingAverageRecord readingAverageRecord = RealmController.getInstance().saveAverageReadingRecord(signalData,
                        timestamp, false,mac);
                NetworkAPIManager.getInstance().appendPacket(readingAverageRecord);

                resetCollectedData();
            }
        }
    }

    /**
     * A null record is ignored and its bytes are not added. The first array is kept by reference;
     * each later one is copied, together with the earlier bytes, into a new array.
     */
    public synchronized void saveReading(ReadingRecord record,byte[] signalData){
        if (record != null) {
            timestamp = record.getTimestamp();
            if (this.signalData != null) {
                ByteBuffer b = ByteBuffer.allocate(this.signalData.length + signalData.length);
                b.put(this.signalData);
                b.put(signalData);
                this.signalData = b.array();
            } else {
                this.signalData = signalData;
            }

            readingCount++;

            handleAverageFullState(false);
        }
    }
}
