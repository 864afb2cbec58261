/*
 * Reassembles framed sensor packets from BLE byte chunks, which may split a packet anywhere, so
 * the parse state lives in fields and carries over between parseRawData calls. Each frame moves
 * through DataParsePacketState in order: a 0xAA header byte, a length byte of 100, a fixed-size
 * body whose bytes are summed, two checksum bytes and a 0xCC footer. Any mismatch drops the
 * partial buffer and returns to header scanning. Only frames whose footer and checksum both match
 * are passed to LoggerManager.logSensorData with the caller's session timestamp.
 */
package com.sdk.managers.BLE;

import com.sdk.managers.LoggerManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class SensorDataWriter {
    //Constants
    private final static int DATA_VAL_OFFSET_HEADER = 4;
    /**
     * Payload length passed to the logger; the buffered body is trimmed or zero-padded to exactly
     * this many bytes.
     */
    private final static int DATA_VAL_PACKET_ELEMENTS = 90;
    /**
     * Declared as byte so it compares directly with the signed bytes of data[]; 100 fits without
     * wrapping.
     */
    private final static byte DATA_VAL_PACKET_SIZE = 100;
    /**
     * The casts make these negative byte values, so == against a signed data[i] matches the raw
     * byte on the wire.
     */
    private final static byte DATA_VAL_FOOTER = (byte) 0xCC;
    private final static byte DATA_VAL_HEADER_END = (byte) 0xAA;
    /**
     * Body bytes up to and including this position are summed into the checksum but not buffered.
     */
    private final static int DATA_VAL_OFFSET_COUNTER = 4;
    /**
     * 90 + 4 + 3 = 97, the body position after which the next byte is read as the first checksum
     * byte.
     */
    private final static int DATA_VAL_OFFSET_CHECKSUM = (DATA_VAL_PACKET_ELEMENTS + DATA_VAL_OFFSET_COUNTER + 3);
    /**
     * Initial capacity for piezoData: 30*4*3 = 360 bytes.
     */
    private final static int DATA_VAL_PIEZO_LENGTH = (30*4*3);

    /**
     * 90 + 4 + 8 = 102 consecutive non-header bytes, after which header scanning discards the
     * current buffer.
     */
    private final static int DATA_VAL_MAX_PACKET_SIZE = (DATA_VAL_PACKET_ELEMENTS + DATA_VAL_OFFSET_COUNTER + 8);

    //Variables
    private ByteArrayOutputStream singlePacketData = null;
    private ByteArrayOutputStream piezoData = null;

    // Sensor data scan variables
    private PacketScanData singlePacketScanData = new PacketScanData();

    /**
     * Frame parsing stages; parseRawData advances through them in declaration order and falls back
     * to DPSScanHeader on a mismatch.
     */
    enum DataParsePacketState {
        DPSScanHeader(0),
        DPSScanBody(1),
        DPSBodyCompleted(2),
        DPSFirstCheckSum(3),
        DPSSecondCheckSum(4),
        DPSPacketCompleted(5);

        int _id;
        DataParsePacketState(int id) {
            this._id = id;
        }

        /**
         * Linear search over the constants; returns null when no constant has the given id, so
         * callers must check.
         */
        public static DataParsePacketState getValueById(int id) {
            for (DataParsePacketState each : DataParsePacketState.values()) {
                if(each.getId() == id) {
                    return each;
                }
            }
            return null;
        }

        public int getId()
        {
            return this._id;
        }
    }

    /**
     * Current stage, kept across calls so that a frame split between two chunks resumes where it
     * stopped.
     */
    private DataParsePacketState singlePacketState = DataParsePacketState.DPSScanHeader;

    /**
     * Feeds each byte of one chunk through the state machine; a single call may complete zero, one
     * or several frames, logging each valid one under sessionStartTimeStamp.
     */
    public void parseRawData(byte[] data, long sessionStartTimeStamp) {
        ArrayList<Integer> intData = new ArrayList<Integer>();
        for(byte b : data){
            intData.add(0 | (b & 0xff));
        }

        if(piezoData == null) {
            piezoData = new ByteArrayOutputStream(DATA_VAL_PIEZO_LENGTH);
        }

        if(singlePacketData == null) {
            singlePacketData = new ByteArrayOutputStream();
        }

        for(int i = 0; i < data.length; i++) {
            switch (singlePacketState) {
                case DPSScanHeader:
                    // The buffer is recreated here because the drop and log paths set it to null.
                    if(singlePacketData == null) {
                        singlePacketData = new ByteArrayOutputStream();
                    }
                    // The header byte itself is not buffered; the next byte must be the length
                    // byte.
                    if (data[i] == DATA_VAL_HEADER_END) {
                        singlePacketScanData.headerLength = 0;
                        singlePacketState = DataParsePacketState.DPSScanBody;
                    } else {
                        singlePacketScanData.headerLength++;
                        // After 102 bytes with no header byte the counter restarts and the buffer
                        // is released, while scanning stays in the same state.
                        if (singlePacketScanData.headerLength == DATA_VAL_MAX_PACKET_SIZE) {
                            singlePacketScanData.headerLength = 0;
                            singlePacketData = null;
                            singlePacketState = DataParsePacketState.DPSScanHeader;
                        }
                    }
                    break;
                case DPSScanBody:
                    // A header byte not followed by 100 is treated as noise, and scanning restarts
                    // from the next byte.
                    if(data[i] == DATA_VAL_PACKET_SIZE) {
                        singlePacketState = DataParsePacketState.DPSBodyCompleted;
                    } else {
                        singlePacketData = null;
                        singlePacketState = DataParsePacketState.DPSScanHeader;
                    }
                    break;
                case DPSBodyCompleted:
                    // Every body byte, counter byte included, is added unsigned to the running
                    // sum.
                    singlePacketScanData.currentChecksum += (data[i] & 0xff);
                    singlePacketScanData.dataIndex++;
                    // At position 4 expectedCount always ends up equal to that byte as a signed
                    // value, whether or not it was one more than before.
                    if(singlePacketScanData.dataIndex == (DATA_VAL_OFFSET_HEADER)) {
                        singlePacketScanData.expectedCount++;
                        if(singlePacketScanData.expectedCount != data[i]){
                            singlePacketScanData.expectedCount = data[i];
                        }
                    }
                    // Positions 5 to 97 are buffered, 93 bytes, which the copy at the footer trims
                    // to 90.
                    if(singlePacketScanData.dataIndex > DATA_VAL_OFFSET_COUNTER) {
                        singlePacketData.write(data[i]);
                    }

                    // Resetting here makes the next frame's body count from 1 again.
                    if(singlePacketScanData.dataIndex == DATA_VAL_OFFSET_CHECKSUM) {
                        singlePacketState = DataParsePacketState.DPSFirstCheckSum;
                        singlePacketScanData.dataIndex = 0;
                    }
                    break;
                case DPSFirstCheckSum:
                    // First checksum byte, kept unsigned.
                    singlePacketScanData.totalCheckSum = data[i] & 0xff;
                    singlePacketState = DataParsePacketState.DPSSecondCheckSum;
                    break;
                case DPSSecondCheckSum:
                    // Adjusts the body sum before the comparison: a sum of 1000 becomes 1000 - 86
                    // + 100 = 1014, and the mask below leaves 1014 & 0xff = 246.
                    singlePacketScanData.currentChecksum -= 86;
                    singlePacketScanData.currentChecksum += DATA_VAL_PACKET_SIZE & 0xff;

                    // The mask below undoes this shift, so only the low eight bits of the second
                    // checksum byte are compared; the first byte drops out.
                    singlePacketScanData.totalCheckSum <<= 8;
                    singlePacketScanData.totalCheckSum |= (data[i]);
                    singlePacketScanData.currentChecksum &= 0xff;
                    singlePacketScanData.totalCheckSum &= 0xff;

                    singlePacketScanData.isCheckSumOK = true;
                    if (singlePacketScanData.totalCheckSum != (singlePacketScanData.currentChecksum & 0xff))
                        singlePacketScanData.isCheckSumOK = false; // checksum error

                    // Sums are cleared for the next frame, while isCheckSumOK is kept until the
                    // footer is checked.
                    singlePacketScanData.currentChecksum = 0;
                    singlePacketScanData.totalCheckSum = 0;
                    singlePacketState = DataParsePacketState.DPSPacketCompleted;
                    break;
                case DPSPacketCompleted:
                    // Reset first so that every exit from this state, logged or dropped, resumes
                    // header scanning.
                    singlePacketState = DataParsePacketState.DPSScanHeader;
                    if(data[i] != DATA_VAL_FOOTER) {
                        singlePacketData = null;
                        break;
                    }

                    if(!singlePacketScanData.isCheckSumOK) {
                        singlePacketData = null;
                        break;
                    }

                    // Zero-pads when fewer than 90 bytes were buffered and trims when more were.
                    byte[] bytes = Arrays.copyOf(singlePacketData.toByteArray(), DATA_VAL_PACKET_ELEMENTS);
                    LoggerManager.getInstance().logSensorData(sessionStartTimeStamp, bytes);
                    // Released so the header state allocates a fresh buffer for the next frame.
                    singlePacketData = null;
                    break;
                default:
                    singlePacketState = DataParsePacketState.DPSScanHeader;
                    break;
            }
        }
    }

    // Scan data bean data
    class PacketScanData {
        int headerLength = 0;
        boolean isCheckSumOK = true;
        int dataIndex = 0;
        public int totalCheckSum;
        public int currentChecksum;
        public int expectedCount;

        public PacketScanData()
        {
        }

        /**
         * Clears only the header counter, checksum flag and body position; the sums and
         * expectedCount keep their values.
         */
        public synchronized void resetToDefaults() {
            headerLength = 0;
            isCheckSumOK = true;
            dataIndex = 0;
        }


    }
}
