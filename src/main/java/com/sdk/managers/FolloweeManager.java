/*
 * Polls the server for a followed user's real-time data and republishes each result as a local
 * broadcast. initialize must store the application context first, because each poll reads that
 * reference to send its broadcast. startRealTimeDataFollowee creates a dedicated HandlerThread on
 * first use, which calls NetworkAPIManager on its own thread and reposts itself every 5000 ms.
 * stopRealTimeDataFollowee asks that thread to quit and drops it, so the next start builds a fresh
 * one. subscribeToFollow only forwards a subscription request to NetworkAPIManager.
 */
package com.sdk.managers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Response;
import com.sdk.datamodel.ReadingRecord;
import com.sdk.datamodel.networkObjects.realTimeData.resp.ResponseRealTimeData;
import com.sdk.datamodel.networkObjects.realTimeData.resp.ResponseSubscribe;
import com.sdk.global.Globals;

import java.lang.ref.WeakReference;

public class FolloweeManager
{

    private static final String TAG = "FolloweeManager";

    /**
     * Only the application context is held, weakly, so the singleton does not keep an Activity
     * alive.
     */
    private WeakReference<Context> contextWeakReference;
    private RealTimeDataFolloweeLooper mLooper;


    private FolloweeManager() {
    }

    /**
     * Holder idiom: the instance is built lazily and thread-safely by class initialization on the
     * first getInstance or initialize call.
     */
    private static class InstanceHolder
    {
        static final FolloweeManager INSTANCE = new FolloweeManager();
    }

    public static FolloweeManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Stores the application context used for sending broadcasts.
     * @param ctx the context of your application activity or fragment that calls the function.
     */
    public static void initialize(@NonNull Context ctx) throws NullPointerException
    {
        // A null context is ignored and any earlier reference stays in place.
        if(ctx != null) {
            InstanceHolder.INSTANCE.contextWeakReference = new WeakReference<>(ctx.getApplicationContext());
        }
    }

    public void subscribeToFollow(String followeeUid, Response.Listener<ResponseSubscribe> listener, Response.ErrorListener errorListener) {
        if(followeeUid != null) {
            NetworkAPIManager.getInstance().subscribeToFollowee(followeeUid, listener, errorListener);
        }
    }

    /**
     * followeeUid is used only when no looper exists; while one exists it keeps polling the user
     * it was created with, and startLoop merely logs that it is already running.
     */
    public void startRealTimeDataFollowee(String followeeUid) {
        if (mLooper==null) {
            LoggerManager.getInstance().writeDebugDataToLog(TAG, "Created new looper");
            
            mLooper = new RealTimeDataFolloweeLooper(followeeUid);
        } else {
            LoggerManager.getInstance().writeDebugDataToLog(TAG, "NOT -----  Created new looper");
        }
        mLooper.startLoop();
    }

    public void stopRealTimeDataFollowee() {
        // The looper is dropped whether or not it was running, because a Java thread cannot be
        // started twice and a stopped looper could not be restarted.
        if (mLooper!=null) {
            if (mLooper.isRunning()) {
                mLooper.requestStop();
                LoggerManager.getInstance().writeDebugDataToLog(TAG, "stopRealTimeDataFollowee lopper is alive then killed");
            } else {
                LoggerManager.getInstance().writeErrorToLog(TAG, "stopRealTimeDataFollowee !!! looper is not null but is not running !!!");
            }
            mLooper = null;
        } else {
            Log.i(TAG, "stopRealTimeDataFollowee looper is null");
        }
    }

    /**
     * Polls the followee's real-time data and broadcasts the result.
     */
    private final class RealTimeDataFolloweeLooper extends HandlerThread {

        private String user;
        private Handler handler;
        /**
         * Written under the looper's lock by startLoop and requestStop, but read without it by
         * isRunning() on both the poll thread and caller threads.
         */
        private volatile boolean isRunning;

        public RealTimeDataFolloweeLooper(String user)
        {
            super(RealTimeDataFolloweeLooper.class.getSimpleName());
            this.user = user;
        }

        /**
         * Runs on the looper thread, so the network call that returns its response directly does
         * not block the caller. Error code 0 with data broadcasts a ReadingRecord extra, and 0
         * without data sends nothing. Code 1 sends the intent with no extra, and 22 sends it with
         * the code under the no-permission extra. A null response or any other code sends nothing,
         * and receivers tell the cases apart by which extra is present.
         */
        private final Runnable followeeRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                LoggerManager.getInstance().writeDebugDataToLog(TAG, "startLoop(), getFolloweeRealTimeData() for " + user);
                ResponseRealTimeData rawRealTimeData = NetworkAPIManager.getInstance().getFolloweeRealTimeData(user);
                Log.i(TAG, "startLoop(), FolloweeRealTimeData is " + ((rawRealTimeData == null)?"NULL":rawRealTimeData.getErrorCode()));
                if(rawRealTimeData != null){
                    if (rawRealTimeData.getErrorCode() == 0) {
                        LoggerManager.getInstance().writeDebugDataToLog(TAG, "startLoop(), getFolloweeRealTimeData() - SUCCESS for " + user);
                        if (rawRealTimeData.getData() != null) {
                            Intent rtIntent = new Intent(Globals.kBroadcastFolloweeRealTimeData);
                            ReadingRecord readingRecord = new ReadingRecord(rawRealTimeData.getData().getUser());
                            rtIntent.putExtra("intent.broadcast.global.extra_reading_record", readingRecord);
                            Context mContext = contextWeakReference.get();
                            if(mContext != null) {
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(rtIntent);
                            }
                        }
                    } else if (rawRealTimeData.getErrorCode() == 1) {
                        LoggerManager.getInstance().writeDebugDataToLog(TAG, "startLoop(), getFolloweeRealTimeData() - OPERATION_FAILED for " + user);
                        Intent rtIntent = new Intent(Globals.kBroadcastFolloweeRealTimeData);
                        Context mContext = contextWeakReference.get();
                        if(mContext != null) {
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(rtIntent);
                        }
                    } else if (rawRealTimeData.getErrorCode() == 22) {
                        LoggerManager.getInstance().writeDebugDataToLog(TAG, "startLoop(), getFolloweeRealTimeData() - NO_PERMISSION_TO_ACCESS_DATA for " + user);
                        Intent rtIntent = new Intent(Globals.kBroadcastFolloweeRealTimeData);
                        rtIntent.putExtra("intent.broadcast.global.extra_not_permission_reading_record", rawRealTimeData.getErrorCode());
                        Context mContext = contextWeakReference.get();
                        if(mContext != null) {
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(rtIntent);
                        }
                    }
                }

                // Reschedules while the flag is set or the thread is still alive; after
                // requestStop, the earlier-queued quit runs first and discards this repost.
                if(isRunning()) {
                    handler.postDelayed(this, Globals.TIME_IN_MS_REAL_TIME_FOLLOWEE);
                }
            }
        };

        /**
         * Stops the polling and quits the looper on its own thread.
         */
        public synchronized void requestStop()
        {
            if (isRunning())
            {
                /**
                 * This causes the looper to quit gracefully, and no longer rescheduling every {@link Globals#TIME_IN_MS_REAL_TIME_FOLLOWEE} milliseconds.
                 */
                handler.removeCallbacksAndMessages(followeeRunnable);
                // Posting the quit, rather than calling it here, lets a poll in progress finish on
                // the looper thread; Looper.quit then drops every pending message, including the
                // next scheduled poll.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        getLooper().quit();
                    }
                });
                // The flag is cleared at once, but isRunning() stays true until the thread has
                // actually exited, because it also checks isAlive.
                isRunning = false;
                LoggerManager.getInstance().writeDebugDataToLog(TAG, "requestStop, STOPPED for " + user);
            } else
            {
                LoggerManager.getInstance().writeDebugDataToLog(TAG, "requestStop failed for " + user + " thread is not running");
            }
        }

        /**
         * start() must come before getLooper(), which waits until the new thread has prepared its
         * looper; the first poll runs at once and later ones every 5000 ms.
         */
        private synchronized void startLoop() {
            if (!isRunning()) {
                start();
                handler = new Handler(getLooper());
                handler.post(followeeRunnable);
                isRunning = true;
            } else {
                LoggerManager.getInstance().writeDebugDataToLog(TAG, "startLoop failed, already running");
            }
        }

        /**
         * @return true if the {@link RealTimeDataFolloweeLooper} thread is running
         */
        public boolean isRunning()
        {
            // Before start() both parts are false; after requestStop the result stays true until
            // the looper has quit and the thread has ended.
            return isRunning || isAlive();
        }
    }
}
