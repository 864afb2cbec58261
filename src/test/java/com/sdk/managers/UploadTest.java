/*
 * Follows readings through the offline path: a simulated sensor on firmware "1.6.0" sends
 * readings, the Robolectric connectivity shadow turns the active network off and on, and
 * Host.await polls RealmController's unsent queue until it is filled or emptied. The second test
 * fills the queue directly, builds MainNavigationDrawerActivity, confirms the dialog it shows and
 * expects a ProgressDialog to stay up until the queue reads null. Each test first readies
 * Bluetooth, makes a new user and selects a new sensor, in that order.
 */
package com.sdk.managers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

import com.obnomex.icon.viewcontrollers.global.MainNavigationDrawerActivity;
import com.sdk.managers.BLE.BLEManager;

import com.obnomex.icon.AppRunner;
import com.obnomex.icon.Host;
import com.obnomex.icon.SensorTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import sensor.BedSensor;

/** The readings the app keeps while offline go to the cloud once the network returns. */
@RunWith(AppRunner.class)
public class UploadTest {

    @Test
    public void readingsWaitOfflineAndAreSentWhenTheNetworkReturns() throws Exception {
        Host.bluetoothReady();
        Host.newUser();
        BedSensor sensor = SensorTest.newSensor("1.6.0");
        SensorTest.select(sensor);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network active at the start is kept so it can be restored later; a null active
        // network is how the shadow reports being offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        sensor.send(60, 60, 14, true, false);
        // Waits until the sensor's reading has reached the unsent queue, which reads null while it
        // is empty.
        Host.await(() -> RealmController.getInstance().getUnsentAverageRecords() != null);
        // After Host.pass(12) the records must still be there, since no network is active.
        Host.pass(12);
        assertNotNull(RealmController.getInstance().getUnsentAverageRecords());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Restoring the network must be enough on its own to send the queue; the test ends once
        // the queue reads null again.
        Host.await(() -> RealmController.getInstance().getUnsentAverageRecords() == null);
    }

    @Test
    public void unsentReadingsOverTheRestoreSizeAreSentFromTheMainScreenWithItsProgress() throws Exception {
        Host.bluetoothReady();
        Host.newUser();
        BedSensor sensor = SensorTest.newSensor("1.6.0");
        SensorTest.select(sensor);
        // Readings kept unsent, 6 MB of them (the restore starts at 5 MB), and the phone on Wi-Fi.
        for (int record = 0; record < 6; record++) {
            /**
             * Each record is 1,000,000 bytes, with timestamps 0 to 5, stored under the MAC of the
             * sensor selected above.
             */
            RealmController.getInstance().saveAverageReadingRecord(new byte[1000000], record, false, BLEManager.getInstance().getLastSelectedSensorMac());
        }
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi network is set before the activity is built, because setup() runs the
        // activity's start-up at once.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        Robolectric.buildActivity(MainNavigationDrawerActivity.class).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending work so that the click's result, the progress dialog, is
        // shown.
        ShadowLooper.idleMainLooper();
        ProgressDialog progress = null;
        // Keeps the last ProgressDialog among all shown dialogs; if none was shown, progress stays
        // null and the next line fails with a NullPointerException rather than an assertion.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            progress = dialog instanceof ProgressDialog ? (ProgressDialog) dialog : progress;
        }
        assertTrue(progress.isShowing());
        // A separate final copy is needed because the lambda below can only capture effectively
        // final locals, and progress is reassigned in the loop.
        ProgressDialog sending = progress;
        Host.await(() -> !sending.isShowing());
        // The dialog closing marks the end of sending, so by then the queue must read null.
        assertNull(RealmController.getInstance().getUnsentAverageRecords());
    }
}
