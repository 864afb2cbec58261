package com.sdk.managers;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obnomex.icon.AppRunner;
import com.obnomex.icon.Host;
import com.obnomex.icon.SensorTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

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
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        sensor.send(60, 60, 14, true, false);
        Host.await(() -> RealmController.getInstance().getUnsentAverageRecords() != null);
        Host.pass(12);
        assertNotNull(RealmController.getInstance().getUnsentAverageRecords());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        Host.await(() -> RealmController.getInstance().getUnsentAverageRecords() == null);
    }
}
