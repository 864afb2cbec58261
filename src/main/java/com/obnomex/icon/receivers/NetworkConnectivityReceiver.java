/*
 * Reacts to each delivered broadcast by checking whether the active network is connected. It
 * re-sends that result inside the app under CONNECTIVITY_CHANGE_RECEIVER with the boolean extra
 * IS_CONNECTED, then logs whether the device went online over Wi-Fi or mobile, or went offline.
 * The two static checks each query ConnectivityManager on their own and are public, so other code
 * can call them without the receiver.
 */
package com.obnomex.icon.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.obnomex.icon.global.Utilities;
import com.sdk.managers.LoggerManager;

public class NetworkConnectivityReceiver extends BroadcastReceiver {
    public static final String CONNECTIVITY_CHANGE_RECEIVER = "com.obnomex.icon.NetworkConnectivityReceiver.CONNECTIVITY_CHANGE_RECEIVER";
    public static final String IS_CONNECTED = "com.obnomex.icon.NetworkConnectivityReceiver.IS_CONNECTED";
    @Override
    public void onReceive(Context context, Intent intent) {
        // The local broadcast goes out on every delivery, whether connected or not, and before
        // anything is logged.
        Intent intentConnectivityBroadcast = new Intent(CONNECTIVITY_CHANGE_RECEIVER);
        boolean connectionCondition = isConnectingToInternet(context);
        intentConnectivityBroadcast.putExtra(IS_CONNECTED, connectionCondition);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentConnectivityBroadcast);

        if (connectionCondition) {
            // Every connected network that is not Wi-Fi is logged as MOBILE, since the else branch
            // takes all other types.
            if (isWifiConnection(context)) {
                LoggerManager.getInstance().writeDebugDataToLog("Connection state", " Went online " + Utilities.ConnectionType.WIFI.toString());
            } else {
                LoggerManager.getInstance().writeDebugDataToLog("Connection state", " Went online " + Utilities.ConnectionType.MOBILE.toString());

            }
        } else {
            LoggerManager.getInstance().writeDebugDataToLog("Connection state", " Went offline "  + Utilities.ConnectionType.DISCONNECTED.toString());
        }
    }

    /**
     * Method used to check if the device is currently online
     *
     * @param context - Context from which this method is called (Activity, etc.)
     * @return True if the active network is connected or False if disconnected
     */

        public static boolean isConnectingToInternet(Context context) {
        // Starts as false, so a missing ConnectivityManager or no active network both report
        // offline.
        boolean connectionCondition = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                // Only the CONNECTED state counts; an active network that is still CONNECTING
                // returns false.
                if (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
                    connectionCondition = true;
                }
            }

        return connectionCondition;
    }

    public static boolean isWifiConnection(Context context) {
        boolean isWifi = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null){
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

            // Checks only the network type, not its state, so an active Wi-Fi network returns true
            // even if it is not yet connected.
            if ((activeNetwork != null) && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)) {
                isWifi = true;
            }
        }
        return isWifi;
    }
}
