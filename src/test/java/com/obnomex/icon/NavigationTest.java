/*
 * Exercises the main screen. The tests cover which fragment or activity each drawer row opens, and
 * the installation guide and sensor selection shown only at a first start. They also cover the
 * Bluetooth, storage and location requests made when a sensor is chosen but the phone is not
 * ready, and a calendar day marked by a saved diary that leads to the journal. Started activities
 * are read from Robolectric's queue, which each read empties by one, and results are handed back
 * by the test.
 */
package com.obnomex.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnomex.icon.viewcontrollers.activities.JournalActivity;
import com.obnomex.icon.viewcontrollers.fragments.CalendarFragment;
import com.obnomex.icon.viewcontrollers.fragments.GoodNightFragment;
import com.obnomex.icon.viewcontrollers.global.MainNavigationDrawerActivity;
import com.obnomex.icon.viewcontrollers.global.NavigationDrawerFragment;
import com.obnomex.icon.viewcontrollers.installation.InstallationActivity;
import com.obnomex.icon.viewcontrollers.settings.activities.SelectSensorActivity;
import com.obnomex.icon.viewcontrollers.settings.fragments.SettingsFragment;
import com.obnomex.icon.widgets.CalendarView;
import com.sdk.datamodel.BleDevice;
import com.sdk.managers.BLE.BLEManager;
import com.sdk.managers.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/** The main screen: its drawer, its start-up checks, the installation guide and the calendar. */
@RunWith(AppRunner.class)
public class NavigationTest {

    @Test
    public void drawerRowsOpenTheirScreensAndSummaryWaitsForANight() throws Exception {
        Host.newUser();
        MainNavigationDrawerActivity main = Robolectric.buildActivity(MainNavigationDrawerActivity.class).setup().get();
        // The drawer sits in its own slot, apart from the container that its rows fill.
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        assertShows(main, GoodNightFragment.class);
        drawer.selectItem(1);
        assertShows(main, GoodNightFragment.class);
        drawer.selectItem(3);
        assertShows(main, CalendarFragment.class);
        assertEquals(main.getString(R.string.calendar), main.getSupportActionBar().getTitle());
        drawer.selectItem(4);
        assertShows(main, SettingsFragment.class);
        // Back from settings returns to the first screen rather than closing the activity.
        main.onBackPressed();
        assertShows(main, GoodNightFragment.class);

        // Row 5 is picked before 7 and again before 6. Row 7 opens the FAQ as a VIEW intent on a
        // URL string, not as an activity of the app.
        drawer.selectItem(5);
        drawer.selectItem(7);
        Intent faq = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals(main.getString(R.string.faq_url), faq.getDataString());
        drawer.selectItem(5);
        drawer.selectItem(6);
        // Each getNextStartedActivity call removes the intent it returns, so this one is the
        // intent of row 6.
        assertEquals(InstallationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstMainStartShowsTheInstallationGuideThenSensorSelection() throws Exception {
        Host.newUser();
        MainNavigationDrawerActivity main = Robolectric.buildActivity(MainNavigationDrawerActivity.class).setup().get();
        // The guide is started for a result; any intents queued before it are skipped.
        Intent guide = Host.startedForResult(main, InstallationActivity.class);

        InstallationActivity installation = Robolectric.buildActivity(InstallationActivity.class, guide).setup().get();
        // Skipping ends the guide with CANCELLED_INSTALLATION_KEY as its result code.
        shadowOf(installation).clickMenuItem(R.id.action_skip);
        assertEquals(InstallationActivity.CANCELLED_INSTALLATION_KEY, shadowOf(installation).getResultCode());
        // Robolectric does not carry the result between separately built activities, so the test
        // delivers it, and the main screen answers by starting sensor selection.
        shadowOf(main).receiveResult(guide, InstallationActivity.CANCELLED_INSTALLATION_KEY, null);
        Intent selection = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectSensorActivity.class.getName(), selection.getComponent().getClassName());

        Robolectric.buildActivity(SelectSensorActivity.class, selection).setup();
        // Opening sensor selection records that it was shown, and with that flag set a second
        // start does not start the guide.
        assertTrue(SharedPreferencesManager.getInstance().getBoolean("Globals.Keys.Cynerel.kSensorSelectionShown", false));
        MainNavigationDrawerActivity again = Robolectric.buildActivity(MainNavigationDrawerActivity.class).setup().get();
        assertEquals(null, Host.startedForResult(again, InstallationActivity.class));
    }

    @Test
    public void mainStartAsksForBluetoothStoragePermissionAndLocation() throws Exception {
        Host.newUser();
        // A chosen sensor, with Bluetooth and GPS both off, gives the start-up checks something to
        // ask for.
        BLEManager.getInstance().setLastSelectedSensor(new BleDevice("AA:BB:CC:DD:EE:01", "ES-Sensor-1"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf((LocationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainNavigationDrawerActivity main = Robolectric.buildActivity(MainNavigationDrawerActivity.class).setup().get();

        boolean askedBluetooth = false;
        // The order of the started intents is not fixed, so all of them are read and the flag can
        // only turn true.
        for (Intent started = shadowOf(main).getNextStartedActivity(); started != null; started = shadowOf(main).getNextStartedActivity()) {
            askedBluetooth |= BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(started.getAction());
        }
        assertTrue(askedBluetooth);
        // Index 0 of the latest permission request is the storage permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(showsAlert(main.getString(R.string.location_disable_alert_message)));
    }

    @Test
    public void calendarDayWithADiaryOpensTheJournal() throws Exception {
        Host.newUser();
        // Saving a journal entry for today gives the calendar a day to mark.
        JournalActivity journal = Robolectric.buildActivity(JournalActivity.class).setup().get();
        ((android.widget.CompoundButton) journal.findViewById(R.id.fitness_training_switch)).setChecked(true);
        shadowOf(journal).clickMenuItem(R.id.action_save);
        Host.await(journal::isFinishing);

        MainNavigationDrawerActivity main = Robolectric.buildActivity(MainNavigationDrawerActivity.class).setup().get();
        ((NavigationDrawerFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer)).selectItem(3);
        View[] marked = {null};
        // The lambda stores each poll's result in the array, and polling goes on until the grid
        // exists and today's cell shows its mark.
        Host.await(() -> (marked[0] = markedToday(main.findViewById(R.id.calendar_grid_view))) != null);
        marked[0].performClick();
        // Clicking the cell opens a dialog whose go-to-diary button starts the journal.
        ShadowDialog.getLatestDialog().findViewById(R.id.calendar_go_to_diary).performClick();
        assertEquals(JournalActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // Today's cell in the month grid, if it shows a diary mark.
    private static View markedToday(ViewGroup grid) {
        // The sleep day begins at 08:00 GMT, so at 05:00 GMT on the 10th the cell sought reads 9.
        String today = Host.sleepDayOfMonth();
        // The first seven children are skipped, and a null grid gives null, so a screen not yet
        // drawn counts as unmarked.
        for (int i = 7; grid != null && i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (today.contentEquals(((TextView) cell.findViewById(R.id.grid_item_calendar_day)).getText())
                    && cell.findViewById(R.id.grid_item_calendar_day_top_circle).getVisibility() == View.VISIBLE) {
                return cell;
            }
        }
        return null;
    }

    // Whether an alert with this message is showing.
    private static boolean showsAlert(String message) {
        // The shown list can hold dialogs that have since closed, so each one is checked with
        // isShowing; dialogs without a message view are passed over.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && message.contentEquals(text.getText())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Idles the main looper first so that pending fragment transactions are done; the class must
     * match exactly, so a subclass fails.
     */
    private static void assertShows(MainNavigationDrawerActivity main, Class<? extends Fragment> fragmentClass) {
        ShadowLooper.idleMainLooper();
        assertEquals(fragmentClass, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
    }
}
