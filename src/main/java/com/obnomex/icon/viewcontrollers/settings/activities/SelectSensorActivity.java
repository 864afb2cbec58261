package com.obnomex.icon.viewcontrollers.settings.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obnomex.icon.viewcontrollers.settings.fragments.SelectSensorFragment;
import com.sdk.managers.SharedPreferencesManager;

/**
 * Sensor selection after a skipped installation guide. It closes once a sensor connects.
 */
public class SelectSensorActivity extends AppCompatActivity implements SelectSensorFragment.OnSensorConnectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown once: the main screen opens this only while the flag is false.
        SharedPreferencesManager.getInstance().putBoolean("Globals.Keys.Cynerel.kSensorSelectionShown", true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SelectSensorFragment()).commit();
        }
    }

    @Override
    public void onSensorConnected() {
        finish();
    }
}
