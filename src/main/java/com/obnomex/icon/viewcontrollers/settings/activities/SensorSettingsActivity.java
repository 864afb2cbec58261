/*
 * Hosts SensorConnectivityFragment full screen and closes itself when a local broadcast reports
 * that the account is in use on another device. The receiver is registered in onResume and removed
 * in onPause, so the broadcast is acted on only while this screen is in the foreground.
 */
package com.obnomex.icon.viewcontrollers.settings.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.obnomex.icon.viewcontrollers.settings.fragments.SensorConnectivityFragment;

/**
 * The sensor screen: scan, choose and connect a sensor.
 */
public class SensorSettingsActivity extends AppCompatActivity {

    /**
     * Answers the action registered in onResume by returning a result to the caller and closing.
     */
    private BroadcastReceiver mUserLoggedInFromOtherDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Result code 5 tells the caller to log out: the account is in use elsewhere.
            SensorSettingsActivity.this.setResult(5);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, so it is added only
        // on a fresh start to avoid a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SensorConnectivityFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mUserLoggedInFromOtherDeviceReceiver,
                new IntentFilter("com.cynerel.NetworkAPIManager.AccountInUse"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUserLoggedInFromOtherDeviceReceiver);
    }
}
