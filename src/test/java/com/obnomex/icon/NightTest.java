package com.obnomex.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obnomex.icon.viewcontrollers.global.MainNavigationDrawerActivity;
import com.obnomex.icon.viewcontrollers.summary.SleepSummaryFragment;
import com.sdk.managers.HistoryManager;
import com.sdk.managers.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import sensor.BedSensor;

/** A night: live readings, their upload, and the summary the cloud makes of them. */
@RunWith(AppRunner.class)
public class NightTest {

    @Before
    public void phoneReadyForBluetooth() {
        Host.bluetoothReady();
    }

    /** Lies in bed for six minutes, moving in the given minutes, then gets up. */
    static void sleepANight(BedSensor sensor, int... movingMinutes) throws InterruptedException {
        for (int minute = 0; minute < 6; minute++) {
            boolean moving = false;
            for (int movingMinute : movingMinutes) {
                moving |= movingMinute == minute;
            }
            sensor.send(60, minute % 2 == 0 ? 66 : 56, 14, true, moving);
            Host.pass(1);
        }
        sensor.send(60, 0, 0, false, false);
    }

    /**
     * An account with two nights on the cloud, logged in at a fresh app start. The first caller
     * sleeps them; later ones log in as the same account.
     */
    public static String userWithTwoNights() throws Exception {
        String email = System.getProperty("test.user.with.nights");
        if (email != null) {
            Host.logIn(email);
            return email;
        }
        Host.bluetoothReady();
        email = Host.newUser();
        BedSensor sensor = SensorTest.newSensor("1.6.0");
        SensorTest.select(sensor);
        for (int night = 1; night <= 2; night++) {
            // The second night is restless.
            sleepANight(sensor, night == 1 ? new int[]{3} : new int[]{1, 2, 4});
            final int nights = night;
            final String user = email;
            Host.await(() -> HistoryManager.getInstance().getSummariesInRangeFrom(0, Long.MAX_VALUE / 1000, user).size() == nights);
        }
        System.setProperty("test.user.with.nights", email);
        return email;
    }

    @Test
    public void aNightGoesFromLiveReadingsToItsSummary() throws Exception {
        Host.newUser();
        BedSensor sensor = SensorTest.newSensor("1.6.0");
        SensorTest.select(sensor);
        MainNavigationDrawerActivity main = Robolectric.buildActivity(MainNavigationDrawerActivity.class).setup().get();
        TextView heartRate = main.findViewById(R.id.good_night_hr_tv);
        TextView breathingRate = main.findViewById(R.id.good_night_rr_tv);
        sensor.send(30, 60, 15, true, false);
        Host.await(() -> heartRate.getText().toString().matches(".*\\d.*"));
        assertEquals(60, Host.number(heartRate), 6);
        assertEquals(15, Host.number(breathingRate), 4);
        // The clock counts the time in bed: 30 s less what the last frame did not fill.
        String[] clock = ((TextView) main.findViewById(R.id.good_night_sleep_time_clock_tv)).getText().toString().split(":");
        assertEquals(29, Integer.parseInt(clock[0]) * 3600 + Integer.parseInt(clock[1]) * 60 + Integer.parseInt(clock[2]), 2);
        // While the sleeper moves, the last rate stays.
        sensor.send(20, 60, 15, true, true);
        Host.pass(1);
        assertEquals(60, Host.number(heartRate), 6);

        sleepANight(sensor, 3);
        Host.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SleepSummaryFragment);
        assertEquals(1, HistoryManager.getInstance().getSummariesInRangeFrom(0, Long.MAX_VALUE / 1000, UserManager.getUser().getEmail()).size());
        TextView avgHeartRate = main.findViewById(R.id.sleep_summary_avg_hr);
        Host.await(() -> avgHeartRate.getText().length() > 0);
        int average = Host.number(avgHeartRate);
        assertTrue(avgHeartRate.getText().toString(), average > 50 && average < 75);
    }
}
