/*
 * Sends a file to a BLE device block by block on its own thread. run reads the whole file into
 * memory, then writes 18-byte blocks, a little-endian block index followed by 16 file bytes, to
 * one GATT characteristic. After each accepted write it waits on a condition until another thread
 * calls signalReady, so one block is in flight at a time. Progress, completion and failure go to
 * abstract hooks that a subclass supplies.
 */
package com.sdk.managers.BLE;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.sdk.managers.LoggerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

abstract class UpdateThread extends Thread {
    private static final String TAG = "UpdateThread";
    private ImageHeader mFWHeader;
    private File mFWFile;
    private BluetoothGattCharacteristic mCharBlock;
    private BluetoothGatt mGatt;
    /**
     * Offset in fileBuffer of the next block; it advances by 16 for each accepted write.
     */
    int iBytes = 0;
    short iBlocks = 0;
    /**
     * Total block count, set in run from the header size.
     */
    short nBlocks = 0;
    int iTimeElapsed = 0;
    byte[] mOadBuffer;
    /**
     * Set on finish or failure to end the sending loop.
     */
    boolean mStop = false;
    private ReentrantLock mLock;
    private Condition mBusy;

    private byte[] fileBuffer;

    public UpdateThread(ImageHeader fwhdr, File fwfile, BluetoothGattCharacteristic block, BluetoothGatt g) {
        mFWHeader = fwhdr;
        mFWFile = fwfile;
        mCharBlock = block;
        mGatt = g;
    }

    @Override
    public void run() {
        int numBytesRed = 0;
        // The lock and condition are created here, so signalReady throws NullPointerException if
        // it is called before run starts.
        mLock = new ReentrantLock();
        mBusy = mLock.newCondition();

        // OAD Block size is 18 (2 byte for number, 16 bytes for data)
        nBlocks   = (short)(mFWHeader.getSize() / 4 / 4);
        // nBlocks above is the header size divided by 16, cast to short, so a size of 4096 gives
        // 256 blocks; this buffer holds one block.
        mOadBuffer = new byte[18];

        // Initialize file buffer
        fileBuffer = new byte[(int)mFWFile.length()];

        // Perform OAD
        FileInputStream mFWFileStream = null;
        try {
            // Setup file stream
            mFWFileStream = new FileInputStream(mFWFile);
            // read may return fewer bytes than asked for, so this loops until the file is fully
            // buffered; end of stream (-1) is reported as a failure.
            while (numBytesRed < mFWFile.length()) {
                int numRed = mFWFileStream.read(fileBuffer, numBytesRed, fileBuffer.length - numBytesRed);
                numBytesRed += numRed;
                if (numRed < 0) {
                    onUpdateFailed();
                    return; //should not happen
                }
            }

            // Writing started
            while(!mStop) {
                // Pause between bursts of up to four blocks.
                Thread.sleep(20);

                // Send block
                for (int i = 0; (i < 4) && !mStop; i++) {
                    if (iBlocks < nBlocks) {
                        // Prepare block
                        mOadBuffer[0] = (byte) (iBlocks & 0xFF);
                        mOadBuffer[1] = (byte) (iBlocks >> 8 & 0xFF);
                        // If the file holds fewer than nBlocks * 16 bytes, this copy throws and
                        // the catch below reports a failure.
                        System.arraycopy(fileBuffer, iBytes, mOadBuffer,
                                2, 16);

                        // Update characteristic value
                        mLock.lock();
                        mCharBlock.setValue(mOadBuffer);

                        // Send image block
                        boolean success = mGatt.writeCharacteristic(mCharBlock);
                        // Only an accepted write waits, because a rejected write never produces a
                        // signal.
                        if (success)
                            mBusy.await();
                        mLock.unlock();

                        // Error?
                        if (success) {
                            iBlocks++;
                            iBytes += 16;

                            // Increment progress
                            int progress = (int) (((iBlocks * 100) / nBlocks));
                            onUpdateProgress(progress);
                        } else {
                            onUpdateFailed();
                            mStop = true;
                            break;
                        }
                    } else {
                        // Reached once iBlocks equals nBlocks; with nBlocks zero this happens on
                        // the first pass.
                        onUpdateFinished();
                        mStop = true;
                        break;
                    }
                }
            }
        } catch(Exception ex) {
            LoggerManager.getInstance().writeDebugDataToLog(TAG, ex.getMessage());
            ex.printStackTrace();
            onUpdateFailed();
        } finally {

            // Close file stream
            if(mFWFileStream != null) {
                try {
                    mFWFileStream.close();
                } catch (IOException e) {
                    LoggerManager.getInstance().writeDebugDataToLog("upgrade sensor", "Exception " + e.getMessage());
                    e.printStackTrace();
                }
            }
            // Releases the lock if an exception left it held, as when await is interrupted.
            if ((mLock != null) && (mLock.isHeldByCurrentThread()))
                mLock.unlock();
        }
    }

    protected abstract void onUpdateProgress(int progress);
    protected abstract void onUpdateFinished();
    protected abstract void onUpdateFailed();

    /**
     * Signal that it is time to send the next block
     */
    public void signalReady() {
        mLock.lock();
        mBusy.signal();
        mLock.unlock();
    }
}
