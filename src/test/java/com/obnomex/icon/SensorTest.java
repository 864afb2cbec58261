/*
 * Drives the bed sensor flows end to end: a simulated sensor advertises, the user picks it on the
 * sensor settings screen, and the tests check the outcome. They cover registration and the
 * connected state, reconnection after a drop, after a Bluetooth toggle and after silence, the ways
 * into the sensor settings screen, and a firmware upgrade. newSensor, select and showsAlert are
 * shared helpers that the other test classes also call. Each test starts with the @Before setup
 * and creates its own user before picking a sensor.
 */
package com.obnomex.icon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import com.obnomex.icon.viewcontrollers.global.MainNavigationDrawerActivity;
import com.obnomex.icon.viewcontrollers.settings.activities.SensorSettingsActivity;
import com.obnomex.icon.viewcontrollers.settings.fragments.SettingsFragment;
import com.obnomex.icon.widgets.dialogs.AppProgressDialog;
import com.sdk.managers.BLE.BLEManager;
import com.sdk.managers.BLE.ImageHeader;
import com.sdk.managers.BLE.SensorUpdateListener;
import com.sdk.managers.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cloud.CloudServer;
import sensor.BedSensor;

/** The bed sensor: found by a scan, registered on the cloud, connected and kept connected, updated. */
@RunWith(AppRunner.class)
public class SensorTest {

    /**
     * Counts the sensors made by newSensor and gives each one a distinct name and the last byte of
     * its address.
     */
    private static int sensors;

    /**
     * JUnit runs this before every test of the class.
     */
    @Before
    public void phoneReadyForBluetooth() {
        Host.bluetoothReady();
    }

    /** A sensor no account has registered yet. */
    public static BedSensor newSensor(String firmware) {
        // The fifth address byte comes from the clock and the sixth from the counter, both kept
        // below 256. ++sensors runs before the name is built, because Java evaluates arguments
        // left to right, so the name and the address share one count. Example: the third sensor,
        // with the clock byte at 0x1F, is AA:BB:CC:DD:1F:03, named ES-Sensor-3.
        return new BedSensor(String.format("AA:BB:CC:DD:%02X:%02X", (System.nanoTime() / 256) % 256, ++sensors % 256),
                "ES-Sensor-" + sensors, firmware);
    }

    /** Picks the sensor on the sensor settings screen, as the user does, and waits until it is connected. */
    public static Activity select(BedSensor sensor) throws Exception {
        // The screen is built before the service runs and before the sensor advertises, so its
        // list already exists to show the scan result.
        Activity settings = Robolectric.buildActivity(SensorSettingsActivity.class).setup().get();
        Host.runService();
        ListView list = settings.findViewById(R.id.sensor_selection_list);
        sensor.advertise();
        // Row 0 is clicked only once the adapter has a row, and it is taken to be the sensor that
        // just advertised.
        Host.await(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Host.await(sensor::isConnected);
        // Being connected is not enough: callers read getVersion right after select, so this also
        // waits until the version is known.
        Host.await(() -> BLEManager.getInstance().getConnectedSensor() != null && BLEManager.getInstance().getConnectedSensor().getVersion() != null);
        return settings;
    }

    @Test
    public void aScannedSensorIsRegisteredAndConnectedInTheForeground() throws Exception {
        Host.newUser();
        BedSensor sensor = newSensor("1.6.0");
        select(sensor);
        // The version read back is the firmware string the simulated sensor was created with.
        assertEquals("1.6.0", BLEManager.getInstance().getConnectedSensor().getVersion());
        assertEquals(BLEManager.getInstance().getConnectedSensorMac(), BLEManager.getInstance().getLastSelectedSensorMac());
        // A connected sensor must leave the service with a foreground notification.
        assertNotNull(shadowOf(Host.service()).getLastForegroundNotification());

        // Another account can't take a sensor that is registered.
        Host.newUser();
        // These are the same steps as select, but without its wait for a connection, because here
        // the pick must end in the refusal alert.
        Activity other = Robolectric.buildActivity(SensorSettingsActivity.class).setup().get();
        Host.runService();
        ListView list = other.findViewById(R.id.sensor_selection_list);
        sensor.advertise();
        Host.await(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Host.await(() -> showsAlert(other.getString(R.string.sensor_invalid_alert_message)));
    }

    @Test
    public void theSensorReconnectsAfterADropAndAfterBluetoothComesBack() throws Exception {
        Host.newUser();
        BedSensor sensor = newSensor("1.6.0");
        select(sensor);
        MainNavigationDrawerActivity main = Robolectric.buildActivity(MainNavigationDrawerActivity.class).setup().get();
        // The count is taken before the drop, so only a connection made after the drop satisfies
        // the wait.
        int connections = sensor.connections();
        sensor.drop();
        Host.await(() -> sensor.connections() > connections && sensor.isConnected());

        // The extra carries the new adapter state; STATE_OFF must bring up the Bluetooth alert
        // over the main screen.
        Intent off = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        RuntimeEnvironment.getApplication().sendBroadcast(off);
        Host.await(() -> showsAlert(main.getString(R.string.bluetooth_connection_alert_message)));
        Intent on = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
        // Read before the ON broadcast, so the wait needs a connection made after Bluetooth is
        // back.
        int beforeBluetoothOn = sensor.connections();
        RuntimeEnvironment.getApplication().sendBroadcast(on);
        Host.await(() -> sensor.connections() > beforeBluetoothOn && sensor.isConnected());

        // A link that stays up but brings no more data is made again.
        sensor.send(5, 60, 14, true, false);
        // Counted after the last data was sent, so the wait needs a reconnection that follows the
        // silence, not an earlier one.
        int beforeSilence = sensor.connections();
        Host.await(() -> sensor.connections() > beforeSilence && sensor.isConnected());
    }

    @Test
    public void sensorSettingsOpenFromGoodNightAndSettingsAndCloseWhenTheAccountIsInUse() throws Exception {
        Host.newUser();
        MainNavigationDrawerActivity main = Robolectric.buildActivity(MainNavigationDrawerActivity.class).setup().get();
        main.findViewById(R.id.before_sleep_sensor_state_text).performClick();
        // getNextStartedActivity returns the recorded start, which shows that the sensor state
        // text opened the sensor settings screen.
        assertEquals(SensorSettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onNavigationDrawerItemSelected(4);
        Host.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
        main.findViewById(R.id.settings_item_layout).performClick();
        // From the Settings row the same screen is started for a result, unlike the plain start
        // from the state text above.
        assertEquals(1111, shadowOf(main).getNextStartedActivityForResult().requestCode);

        Activity settings = Robolectric.buildActivity(SensorSettingsActivity.class).setup().get();
        // A sensor refused for any cause but being taken ends the loading too: here another phone
        // took the account over and changed its password.
        HttpURLConnection change = (HttpURLConnection) new URL(CloudServer.BASE_URL + "/ChangePassword.htm").openConnection();
        // Request properties travel as headers. getHeaderField connects implicitly, so reading the
        // status is what sends the request, and the test needs "0" there before it goes on.
        change.setRequestProperty("token", AccountTest.anotherPhoneTakesOver(UserManager.getUser().getEmail()));
        change.setRequestProperty("oldPassword", "secret123");
        change.setRequestProperty("newPassword", "changed123");
        assertEquals("0", change.getHeaderField("statusCode"));
        ListView list = settings.findViewById(R.id.sensor_selection_list);
        newSensor("1.6.0").advertise();
        Host.await(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The loading dialog is captured right after the click, before it is hidden, so the wait
        // below watches that same dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof AppProgressDialog);
        Host.await(() -> !loading.isShowing());
        // Sent by hand through the local broadcast manager; on this action the screen must finish
        // with result code 5.
        LocalBroadcastManager.getInstance(settings).sendBroadcast(new Intent("com.cynerel.NetworkAPIManager.AccountInUse"));
        Host.await(settings::isFinishing);
        assertTrue(settings.isFinishing());
        assertEquals(5, shadowOf(settings).getResultCode());
    }

    @Test
    public void anOlderSensorGetsTheNewFirmwareImage() throws Exception {
        Host.newUser();
        BedSensor sensor = newSensor("1.5.0");
        select(sensor);
        // 1.5.0 is older than the bundled 1.6.0 image, so an upgrade is offered.
        assertTrue(BLEManager.getInstance().isSensorUpgradeAvailable());
        // A one-element array lets the anonymous listener set a flag that the test can read,
        // because captured locals must be effectively final.
        final boolean[] finished = {false};
        // Only onUpgradeFinished acts; a failure is not reported here and only leaves the flag
        // unset.
        BLEManager.getInstance().upgradeSensorIfPossible(new SensorUpdateListener() {
            public void onUpdateProgress(int progress) {
            }

            public void onUpdateRemoteHeader(ImageHeader remoteImageHeader) {
            }

            public void onUpgradeFinished() {
                finished[0] = true;
            }

            public void onUpgradeFailed() {
            }
        });
        Host.await(() -> finished[0]);
        // The bytes installed on the sensor must equal the whole bundled image asset.
        // Try-with-resources closes the asset stream.
        try (InputStream image = RuntimeEnvironment.getApplication().getAssets().open("CyneRel-1.6.0-ES-ImgB.bin")) {
            assertArrayEquals(image.readAllBytes(), sensor.installedImage());
        }
    }

    /**
     * Looks through every dialog shown so far, not only the latest, and matches one that is still
     * showing and whose message view holds exactly the given text. contentEquals compares
     * characters, so a styled CharSequence still matches. Dialogs without a message view are
     * skipped, and false means none matched.
     */
    public static boolean showsAlert(String message) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && message.contentEquals(text.getText())) {
                return true;
            }
        }
        return false;
    }
}
