/*
 * Records a night's sensor signal with piezo saving on, then plays the saved file back in demo
 * mode. The developer options are unlocked by a long click on the version and a code typed into an
 * alert. The file is chosen in ChooseFileActivity by clicking through its folders, and the Good
 * Night screen must show the demo's finish alert and a heart rate near 60. Helpers find the saved
 * file by a recursive search and fill the first EditText of the latest alert.
 */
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
import com.sdk.managers.BLE.BLEManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import sensor.BedSensor;

/** Demo mode from the developer options: a recorded signal played through the app as if live. */
@RunWith(AppRunner.class)
public class DemoTest {

    @Test
    public void aNightRecordedWithSavingOnPlaysOnGoodNightAndEnds() throws Exception {
        Host.bluetoothReady();
        Host.newUser();
        BLEManager.getInstance().setSavePiezoData(true);
        BedSensor sensor = SensorTest.newSensor("1.6.0");
        SensorTest.select(sensor);
        sensor.send(40, 60, 15, true, false);
        File recording = recording(Environment.getExternalStorageDirectory());
        // The expected length is 40 / 1.8 * 90 = 2000 bytes, give or take 90.
        assertEquals(40 / 1.8 * 90, recording.length(), 90);
        // The night is over: the phone lets the sensor go.
        BLEManager.getInstance().disconnectFromSensor();
        // Disconnecting is asynchronous, so the test polls the sensor's side until it reports no
        // connection.
        Host.await(() -> !sensor.isConnected());
        MainNavigationDrawerActivity main = Robolectric.buildActivity(MainNavigationDrawerActivity.class).setup().get();
        // Drawer item 4 must open the SettingsFragment, as the await checks.
        main.onNavigationDrawerItemSelected(4);
        Host.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);

        main.findViewById(R.id.version_item_text_view).performLongClick();
        // The long click opened the code alert. Entering this code must make the developer section
        // visible.
        typeInAlert("18112004");
        assertEquals(View.VISIBLE, main.findViewById(R.id.settings_dev_mode).getVisibility());

        main.findViewById(R.id.settings_select_file).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(main).getNextStartedActivityForResult();
        Activity chooser = Robolectric.buildActivity(ChooseFileActivity.class, choose.intent).setup().get();
        ListView files = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        // The recording's path relative to external storage, without the leading slash. Each
        // folder name and then the file name is clicked in turn, so each click opens the next
        // folder and the last one picks the file.
        String path = recording.getPath().substring(Environment.getExternalStorageDirectory().getPath().length() + 1);
        for (String name : path.split("/")) {
            for (int i = 0; i < files.getCount(); i++) {
                // Slashes are removed before comparing, so a list entry shown as a folder name
                // ending in "/" still matches.
                if (files.getItemAtPosition(i).toString().replace("/", "").equals(name)) {
                    // Clicked with a null view; the position also serves as the item id.
                    files.performItemClick(null, i, i);
                    break;
                }
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The result is delivered with RESULT_OK and no data intent, yet the name shown next must
        // still be the recording's.
        shadowOf(main).receiveResult(choose.intent, Activity.RESULT_OK, null);
        assertTrue(((TextView) main.findViewById(R.id.settings_demo_file_name)).getText().toString().contains(recording.getName()));

        ((SwitchCompat) main.findViewById(R.id.settings_fast_demo_mode_switch)).setChecked(true);
        ((SwitchCompat) main.findViewById(R.id.settings_demo_mode_switch)).setChecked(true);
        // Item 0 opens Good Night, where the chosen file is played in fast demo mode.
        main.onNavigationDrawerItemSelected(0);
        Host.await(() -> SensorTest.showsAlert(main.getString(R.string.demo_finish_alert_message)));
        TextView heartRate = main.findViewById(R.id.good_night_hr_tv);
        // The shown heart rate must be within 6 of 60.
        assertEquals(60, Host.number(heartRate), 6);
    }

    // The sensor's signal that the SDK saved (mixedb_*.bin, under the folder).
    private static File recording(File folder) {
        // Searches depth first and returns the first file whose name starts with "mixedb_", or
        // null when none is found under the folder.
        for (File file : folder.listFiles()) {
            File found = file.isDirectory() ? recording(file) : file.getName().startsWith("mixedb_") ? file : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types the text into the alert's field and taps its positive button. */
    static void typeInAlert(String text) throws InterruptedException {
        // Assumes the latest dialog is an AlertDialog; the cast fails otherwise.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        editTextIn(alert.getWindow().getDecorView()).setText(text);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Host.pass(1) gives the button's handling time to run before the caller checks its
        // effect.
        Host.pass(1);
    }

    private static EditText editTextIn(View view) {
        // Searches depth first, returning the first EditText in child order, or null if the tree
        // has none.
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
