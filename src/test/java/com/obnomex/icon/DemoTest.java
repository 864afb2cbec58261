package com.obnomex.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnomex.icon.viewcontrollers.global.MainNavigationDrawerActivity;
import com.obnomex.icon.viewcontrollers.settings.activities.ChooseFileActivity;
import com.obnomex.icon.viewcontrollers.settings.fragments.SettingsFragment;
import com.sdk.datamodel.BleDevice;
import com.sdk.managers.BLE.BLEManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import sensor.BedSensor;

/** Demo mode from the developer options: a recorded signal played through the app as if live. */
@RunWith(AppRunner.class)
public class DemoTest {

    @Test
    public void aChosenRecordingPlaysOnGoodNightAndEnds() throws Exception {
        Host.newUser();
        BLEManager.getInstance().setLastSelectedSensor(new BleDevice("AA:BB:CC:DD:EE:99", "ES-Sensor-99"));
        File recording = new File(Environment.getExternalStorageDirectory(), "night.bin");
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write(new BedSensor("AA:BB:CC:DD:EE:98", "ES-Sensor-98", "1.6.0").signal(40, 60, 15, true, false));
        }
        MainNavigationDrawerActivity main = Robolectric.buildActivity(MainNavigationDrawerActivity.class).setup().get();
        main.onNavigationDrawerItemSelected(4);
        Host.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);

        main.findViewById(R.id.version_item_text_view).performLongClick();
        typeInAlert("18112004");
        assertEquals(View.VISIBLE, main.findViewById(R.id.settings_dev_mode).getVisibility());

        main.findViewById(R.id.settings_select_file).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(main).getNextStartedActivityForResult();
        Activity chooser = Robolectric.buildActivity(ChooseFileActivity.class, choose.intent).setup().get();
        ListView files = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < files.getCount(); i++) {
            if (files.getItemAtPosition(i).equals("night.bin")) {
                files.performItemClick(null, i, i);
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        shadowOf(main).receiveResult(choose.intent, Activity.RESULT_OK, null);
        assertTrue(((TextView) main.findViewById(R.id.settings_demo_file_name)).getText().toString().contains("night.bin"));

        ((SwitchCompat) main.findViewById(R.id.settings_fast_demo_mode_switch)).setChecked(true);
        ((SwitchCompat) main.findViewById(R.id.settings_demo_mode_switch)).setChecked(true);
        main.onNavigationDrawerItemSelected(0);
        Host.await(() -> SensorTest.showsAlert(main.getString(R.string.demo_finish_alert_message)));
        TextView heartRate = main.findViewById(R.id.good_night_hr_tv);
        assertEquals(60, Integer.parseInt(heartRate.getText().toString().replaceAll("\\D", "")), 6);
    }

    /** Types the text into the alert's field and taps its positive button. */
    static void typeInAlert(String text) throws InterruptedException {
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        editTextIn(alert.getWindow().getDecorView()).setText(text);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.pass(1);
    }

    private static EditText editTextIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
