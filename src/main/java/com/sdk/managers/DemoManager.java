/*
 * Replays a recorded sensor file in place of the live BLE sensor. startDemo loads the file whose
 * path is saved in shared preferences fully into memory, disconnects the sensor and stops the BLE
 * service. A worker HandlerThread then hands 360-byte slices to DataParserManager every 500 ms, or
 * every 1 ms in fast mode. The running flag, the worker handler and the read offset are shared
 * between the caller's thread and the worker. When the data runs out, a local completion broadcast
 * is sent and stopDemo clears the demo flag, quits the worker and reinitialises the algorithms.
 */
package com.sdk.managers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.sdk.managers.BLE.BLEManager;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class DemoManager {

    private static final String TAG = DemoManager.class.getSimpleName();
    /**
     * Bytes passed to the parser per step; at the 500 ms real-time delay this comes to 720 bytes
     * per second.
     */
    private static final int DEMO_PACKET_SIZE = 360;

    /**
     * Delay in milliseconds between demo packets in real-time mode.
     */
    public final static int DELAY_MILLIS = 500;

    /**
     * Delay in milliseconds between demo packets in fast mode.
     * Essentially this mode would run the entire demo as fast as possible
     */
    public final static int FAST_DELAY_MILLIS = 1;

    public static final String kBroadcastDemoComplete = "com.cynerel.DEMO_MANAGER.BroadcastDemoComplete";

    private String selectedFile;

    private Runnable postDemoDataRunnable;
    private InputStream demoStream;
    private byte[] demoData;
    /**
     * startDemo's compare-and-set on this flag lets only one call build a worker; the worker reads
     * it to decide whether to reschedule, and stopDemo clears it.
     */
    private AtomicBoolean isRunning = new AtomicBoolean();
    /**
     * Keeps track whether the demo is running in FastMode or RealTime speeds
     */
    private boolean mIsInFastMode = false;
    /**
     * Offset into demoData of the next slice; reset to 0 on every start and advanced by
     * DEMO_PACKET_SIZE after each parsed slice.
     */
    private int nextRead = 0;
    /**
     * Only the application context is kept, and weakly, so the singleton does not hold an Activity
     * alive.
     */
    private WeakReference<Context> contextWeakReference;
    private DataInputStream mDataInputStream;
    public enum DemoReadingMode
    {
        RealTime,
        Fast;
    }


    private static DemoManager instance = null;
    /**
     * Volatile because startDemo and stopDemo set it from the caller's thread while the worker's
     * runnable reads it.
     */
    private volatile Handler workerHandler;

    private DemoManager(Context context) {
        contextWeakReference = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * Returns null for a null context; the first non-null context creates the singleton and later
     * contexts are ignored.
     */
    public static synchronized DemoManager getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (instance == null) {
            instance = new DemoManager(context);
        }
        return instance;
    }

    /**
     * A null path is ignored; the stored path is read only by loadFile at the next start, so a
     * running demo keeps the data it already loaded.
     */
    public void setDemoFile(String file) {
        if(file != null){
            SharedPreferencesManager.getInstance().putString("Globals.Keys.CyneRel.kDemoFilePath", file);
        }
    }

    public String getSelectedDemoFile() {
        return SharedPreferencesManager.getInstance().getString("Globals.Keys.CyneRel.kDemoFilePath", "");
    }

    public boolean startDemo() {
        SharedPreferencesManager.getInstance().putBoolean("Global.Keys.CyneRel.DemoModeStateKey", true);
        // The fast flag is read at start, so a setFastMode call made before this call decides the
        // delay used.
        boolean isFastDemo = SharedPreferencesManager.getInstance().getBoolean("Global.Keys.CyneRel.DemoFastModeStateKey", false);
        boolean wasStarted = false;
        if (isRunning.compareAndSet(false, true)) {
            HandlerThread handlerThread = new HandlerThread(TAG);
            handlerThread.start();
            workerHandler = new Handler(handlerThread.getLooper());
            mIsInFastMode = isFastDemo;
            nextRead = 0;
            if (!initializeReader()) {
                LoggerManager.getInstance().writeDebugDataToLog(TAG, String.format("Error reading demo file %s", selectedFile));
                handlerThread.quit();
                workerHandler = null;
                isRunning.set(false);
            } else {
                BLEManager.getInstance().disconnectFromSensor();
                BLEManager.getInstance().stopService();
                // Each run parses one slice, then reposts itself with the delay chosen from
                // isFastDemo as captured at start; it stops rescheduling once isRunning is false
                // or the handler has been cleared.
                postDemoDataRunnable = new Runnable() {
                    @Override
                    public void run() {
                        readData();
                        // Copied to a local because stopDemo may null the volatile field between
                        // the check and postDelayed.
                        Handler handler = workerHandler;
                        if (isRunning.get() && handler != null) {
                            if (isFastDemo) {
                                handler.postDelayed(this, FAST_DELAY_MILLIS);
                            } else {
                                handler.postDelayed(this, DELAY_MILLIS);
                            }
                        }
                    }
                };
                workerHandler.post(postDemoDataRunnable);
                wasStarted = true;
            }
        } else {
            // Already running: if the stored mode differs from the running one, the demo stops and
            // restarts from offset 0 in the new mode; otherwise the call reports success and
            // leaves the running demo untouched.
            if (isFastDemo != mIsInFastMode) {
                stopDemo();
                wasStarted = startDemo();
            } else {
                wasStarted = true;
            }
        }
        return wasStarted;
    }


    /**
     * Quitting the looper drops any pending repost, so the worker ends after its current slice.
     * Called by the worker itself when the data ends and by startDemo to switch modes, and it
     * reinitialises the algorithms even when no demo was running.
     */
    public synchronized void stopDemo() {
        SharedPreferencesManager.getInstance().putBoolean("Global.Keys.CyneRel.DemoModeStateKey", false);
        isRunning.set(false);
        mIsInFastMode = false;
        if (workerHandler != null) {
            workerHandler.getLooper().quit();
            workerHandler = null;
        }
        LoggerManager.getInstance().writeDebugDataToLog(TAG, "stopped");
        DataParserManager.getInstance().initAndConfigAlgorithms();
    }

    public boolean isDemoModeActive() {
        return SharedPreferencesManager.getInstance().getBoolean("Global.Keys.CyneRel.DemoModeStateKey", false);
    }

    /**
     * Only writes the preference; a running demo switches to the new mode when startDemo is next
     * called.
     */
    public void setFastMode(DemoReadingMode modeToSet)
    {
        if(modeToSet == DemoReadingMode.Fast)
        {
            SharedPreferencesManager.getInstance().putBoolean("Global.Keys.CyneRel.DemoFastModeStateKey", true);
        }
        else
        {
            SharedPreferencesManager.getInstance().putBoolean("Global.Keys.CyneRel.DemoFastModeStateKey", false);
        }
    }

    public DemoReadingMode getDemoReadingMode()
    {
        boolean isFastDemo = SharedPreferencesManager.getInstance().getBoolean("Global.Keys.CyneRel.DemoFastModeStateKey", false);
        return (isFastDemo) ? DemoReadingMode.Fast : DemoReadingMode.RealTime;
    }

    /**
     * Runs on the worker thread. A slice is parsed only while more than 360 bytes remain past
     * nextRead: for a 1000-byte file, slices [0,360) and [360,720) are parsed, logging 36% and
     * then 72%, and the third call sees that 1000 > 1080 is false and finishes.
     */
    private void readData() {
        // Covers a run scheduled before isRunning was cleared.
        if (!isRunning.get()) {
            stopDemo();
        } else {
            if (demoData.length > nextRead + DEMO_PACKET_SIZE) {
                DataParserManager.getInstance().parseRawSensorData(Arrays.copyOfRange(demoData, nextRead, nextRead + DEMO_PACKET_SIZE), true, mIsInFastMode);
                nextRead = nextRead + DEMO_PACKET_SIZE;
                Log.d(TAG, "progress = " + Math.round((float) nextRead / (float) demoData.length * 100) + "%" +
                                " demoData.length =" + demoData.length +
                                "> nextRead + DEMO_PACKET_SIZE =" + (nextRead + DEMO_PACKET_SIZE)
                );
            } else {
                LoggerManager.getInstance().writeDebugDataToLog(TAG, "Demo file successfully finished");
                // The completion broadcast is local to the app and is skipped if the context has
                // been collected; stopDemo runs either way.
                Context context = contextWeakReference.get();
                if (context != null) {
                    Intent rtIntent = new Intent(DemoManager.kBroadcastDemoComplete);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(rtIntent);
                }
                stopDemo();
            }
        }
    }




    /**
     * Reads the path into selectedFile. An empty path leaves demoStream null: directly when a
     * context exists, otherwise through the FileNotFoundException from opening an empty name. A
     * missing file also ends with demoStream null, which initializeReader treats as failure.
     */
    private void loadFile(){
        selectedFile = SharedPreferencesManager.getInstance().getString("Globals.Keys.CyneRel.kDemoFilePath", "");
        Context context = contextWeakReference.get();
        if(selectedFile.isEmpty() && context != null){
            demoStream =null;
            mDataInputStream = new DataInputStream(demoStream);
        }else {
            try {
                demoStream = new FileInputStream(selectedFile);
                mDataInputStream = new DataInputStream(demoStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                demoStream = null;
            }
        }
    }

    /**
     * Returns false when no stream could be opened or an IOException occurs, and startDemo then
     * undoes the start.
     */
    private boolean initializeReader()
    {
        boolean readerInitialized = false;
        loadFile();
        if(demoStream == null){
            LoggerManager.getInstance().writeDebugDataToLog(TAG, "demo data is null");
        }else {
            try {
                // The array is sized from available() and filled by a single read; an empty file
                // yields a zero-length array and still counts as success, so readData finishes on
                // its first call and sends the completion broadcast.
                demoData = new byte[demoStream.available()];
                if (demoStream.available() > 0) {
                    demoStream.read(demoData);
                    demoStream.close();
                    ByteBuffer demoDataBuffer = ByteBuffer.wrap(demoData);
                    demoData = demoDataBuffer.array();
                    readerInitialized = true;
                } else {
                    demoStream.close();
                    readerInitialized = true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                readerInitialized = false;
            } catch (IOException e) {
                e.printStackTrace();
                readerInitialized = false;
            }
        }
        return readerInitialized;
    }
}
