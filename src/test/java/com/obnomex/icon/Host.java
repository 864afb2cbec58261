package com.obnomex.icon;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.widget.TextView;
import android.content.Intent;

import com.obnomex.icon.utils.LoginUtils;
import com.obnomex.icon.utils.TimeUtils;
import com.sdk.managers.BLE.BLEService;
import com.sdk.managers.HistoryManager;
import com.sdk.managers.NetworkAPIManager;
import com.sdk.managers.volley.CloudResponse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cloud.CloudServer;

/**
 * The host around the app in the tests and the start: the stand-in cloud (stubs/cloud), run once
 * for the test JVM, and what Android does that Robolectric leaves out: running the service that
 * the app starts. Robolectric may load the test classes in more than one class loader, so the
 * running server is kept in the system properties.
 */
public final class Host {
    private static final String KEY = "standin.cloud";
    private static final String RUNNING = "standin.cloud.running";
    private static int users;
    private static Application serviceApp;
    private static ServiceController<BLEService> service;
    private static int startId;
    /** How many times the app stopped its service. */
    public static int serviceStops;

    public static synchronized void startCloud() throws Exception {
        if (System.getProperties().get(KEY) == null) {
            System.getProperties().put(KEY, new CloudServer());
        }
        if (System.getProperties().get(RUNNING) == null) {
            Object server = System.getProperties().get(KEY);
            server.getClass().getMethod("start", int.class, String.class).invoke(server, 443, "target/cloud/keystore.jks");
            System.getProperties().put(RUNNING, true);
        }
    }

    /** Stops it, keeping what it holds, so that the app meets a cloud that does not answer. */
    public static synchronized void stopCloud() throws Exception {
        if (System.getProperties().remove(RUNNING) != null) {
            Object server = System.getProperties().get(KEY);
            server.getClass().getMethod("stop").invoke(server);
        }
    }

    /**
     * Runs the main looper and the app's service, and waits for the cloud's answers, until the
     * condition holds (at most 30 s).
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (System.nanoTime() < deadline && !condition.getAsBoolean()) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            runService();
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Lets this many seconds of the app's time pass. */
    public static void pass(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            runService();
            Thread.sleep(20);
        }
    }

    /** A new account on the stand-in, made and logged in as the app does. Returns its e-mail. */
    public static String newUser() throws Exception {
        startCloud();
        final String email = "user" + System.nanoTime() + "." + (++users) + "@example.com";
        final boolean[] done = {false, false};
        // As the join screen registers: a name and a birth date (1 January 1990).
        NetworkAPIManager.getInstance().register(email, "secret123", "Test_#_User", 631152000L, -1, -1, -1, -1, false, -1, -1L, -1, -1,
                new Listener(done));
        await(() -> done[0]);
        logIn(email);
        return email;
    }

    /** Logs the account in as the app does (at a new app start, nothing of it is stored yet). */
    public static void logIn(String email) throws Exception {
        final boolean[] done = {false};
        LoginUtils.login(email, "secret123", false, true, new LoginUtils.LoginListener() {
            public void onStart() {
            }

            public void onSuccess() {
                done[0] = true;
            }

            public void onServerError(CloudResponse resCode) {
                throw new AssertionError(resCode.getStatusCode());
            }

            public void onNetworkError() {
                throw new AssertionError("network");
            }
        });
        await(() -> done[0]);
    }

    /** The number a view shows, its other characters left out. */
    public static int number(TextView view) {
        return Integer.parseInt(view.getText().toString().replaceAll("\\D", ""));
    }

    /** Today in the calendar: the day of the month of the sleep day under way, which begins at 08:00 GMT. */
    public static String sleepDayOfMonth() {
        Calendar sleepDay = TimeUtils.getGmtZeroCalendar();
        sleepDay.setTimeInMillis(HistoryManager.getBeginningOfSleepDay(System.currentTimeMillis() / 1000) * 1000);
        return String.valueOf(sleepDay.get(Calendar.DAY_OF_MONTH));
    }

    /** The latest intent started for a result to open that activity class, skipping others and system screens. */
    public static Intent startedForResult(Activity activity, Class<?> started) {
        for (ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult(); next != null;
             next = shadowOf(activity).getNextStartedActivityForResult()) {
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(started.getName())) {
                return next.intent;
            }
        }
        return null;
    }

    /** Waits for the app to start that activity (from anywhere; null: the share chooser), and returns its intent. */
    public static Intent started(Class<?> activityClass) throws InterruptedException {
        Intent[] found = {null};
        await(() -> {
            for (Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); next != null && found[0] == null;
                 next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                if (activityClass == null ? next.getComponent() == null && Intent.ACTION_CHOOSER.equals(next.getAction())
                        : next.getComponent() != null && next.getComponent().getClassName().equals(activityClass.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The phone as the sensor needs it: Bluetooth and location on, the permissions granted. */
    public static void bluetoothReady() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Creates, commands and stops BLEService as Android would for the intents the app sent. */
    public static void runService() {
        Application app = RuntimeEnvironment.getApplication();
        if (serviceApp != app) {
            serviceApp = app;
            service = null;
        }
        for (Intent stop = shadowOf(app).getNextStoppedService(); stop != null; stop = shadowOf(app).getNextStoppedService()) {
            serviceStops++;
            if (service != null) {
                service.destroy();
                service = null;
            }
        }
        for (Intent start = shadowOf(app).getNextStartedService(); start != null; start = shadowOf(app).getNextStartedService()) {
            if (service == null) {
                service = Robolectric.buildService(BLEService.class, start).create();
            }
            service.withIntent(start).startCommand(0, ++startId);
        }
    }

    public static BLEService service() {
        runService();
        return service == null ? null : service.get();
    }

    private static class Listener implements NetworkAPIManager.ResponseHandlerListener {
        private final boolean[] done;

        Listener(boolean[] done) {
            this.done = done;
        }

        public void onSuccess(CloudResponse response) {
            done[0] = true;
        }

        public void onServerFailure(CloudResponse response) {
            throw new AssertionError(response.getStatusCode());
        }

        public void onVolleyFailure(com.android.volley.VolleyError error) {
            throw new AssertionError(error);
        }

        public void onStart() {
        }
    }
}
