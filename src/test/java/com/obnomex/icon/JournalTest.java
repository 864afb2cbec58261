/*
 * Checks the journal screen against the cloud that Host runs. A change left with the back key is
 * dropped once the dialog agrees, and a saved entry reaches both the local history and the cloud.
 * An empty past day cannot overwrite today's entry. The second test has the reminder set in
 * settings ask for the journal after a sensor connects.
 */
package com.obnomex.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;

import com.obnomex.icon.viewcontrollers.activities.JournalActivity;
import com.obnomex.icon.viewcontrollers.global.MainNavigationDrawerActivity;
import com.obnomex.icon.viewcontrollers.settings.fragments.SettingsFragment;
import com.sdk.datamodel.networkObjects.history.Diary;
import com.sdk.managers.HistoryManager;
import com.sdk.managers.NetworkAPIManager;
import com.sdk.managers.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The journal of the current sleep day, and the reminder to keep it. */
@RunWith(AppRunner.class)
public class JournalTest {

    /**
     * Reads the diary of the sleep day that holds the present moment for the logged-in account; it
     * is null until an entry for that day is stored.
     */
    private static Diary today() {
        return HistoryManager.getInstance().getDayDiary(System.currentTimeMillis() / 1000, UserManager.getUser().getEmail());
    }

    @Test
    public void theJournalAsksBeforeDiscardingAndSavesOnTheCloud() throws Exception {
        String email = Host.newUser();
        JournalActivity journal = Robolectric.buildActivity(JournalActivity.class).setup().get();
        ((SwitchCompat) journal.findViewById(R.id.caffeinated_drinks_switch)).setChecked(true);
        // With a change unsaved, back raises a dialog instead of closing; its positive button
        // leaves without saving, as the null check below shows.
        journal.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.await(journal::isFinishing);
        assertNull(today());

        JournalActivity again = Robolectric.buildActivity(JournalActivity.class).setup().get();
        ((SwitchCompat) again.findViewById(R.id.caffeinated_drinks_switch)).setChecked(true);
        ((EditText) again.findViewById(R.id.additional_notes_edit_text)).setText("late dinner");
        shadowOf(again).clickMenuItem(R.id.action_save);
        // Saving reaches the local history only after the looper and the service have run, so this
        // polls rather than checking once.
        Host.await(() -> today() != null);
        assertEquals(1, today().getCaffeine());

        List<Diary> onTheCloud = new ArrayList<>();
        // Only onUserDiaryReceived fills the list and the other callbacks do nothing, so on an
        // error or an empty answer the await below fails with its 30 s timeout.
        NetworkAPIManager.getInstance().loadAllDiariesFrom(email, 0, new HistoryManager.UserDiaryListener() {
            public void onUserDiaryReceived(List<Diary> diaries) {
                onTheCloud.addAll(diaries);
            }

            public void onContentEmpty() {
            }

            public void onNetworkError(com.android.volley.VolleyError error) {
            }

            public void onServerError(int code) {
            }

            public void onFutureDate() {
            }
        });
        Host.await(() -> !onTheCloud.isEmpty());
        assertEquals("late dinner", onTheCloud.get(0).getOther());
        assertEquals(1, onTheCloud.get(0).getCaffeine());

        // A past day with no entry is read-only: saving it leaves today's entry as it is.
        Intent lastWeek = new Intent().putExtra(JournalActivity.DIARY_DATE, System.currentTimeMillis() / 1000 - 7 * 86400);
        // The extra puts the screen seven days back: now less 7 × 86400 seconds.
        shadowOf(Robolectric.buildActivity(JournalActivity.class, lastWeek).setup().get()).clickMenuItem(R.id.action_save);
        // If the save rightly does nothing there is no condition to wait for, so three seconds of
        // looper and service rounds let it act before today's entry is read.
        Host.pass(3);
        assertEquals("late dinner", today().getOther());
    }

    @Test
    public void theReminderFromSettingsAsksForTheJournalOnceTheSensorIsConnected() throws Exception {
        Host.bluetoothReady();
        Host.newUser();
        MainNavigationDrawerActivity main = Robolectric.buildActivity(MainNavigationDrawerActivity.class).setup().get();
        // Drawer row 4 is settings, and row 0 leaves it again once the switch is set.
        main.onNavigationDrawerItemSelected(4);
        Host.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
        ((SwitchCompat) main.findViewById(R.id.settings_diary_reminder_switch)).setChecked(true);
        main.onNavigationDrawerItemSelected(0);

        SensorTest.select(SensorTest.newSensor("1.6.0"));
        // Sixteen seconds of app time, which is 160 rounds of looper and service, for the sensor
        // to connect and the reminder to appear.
        Host.pass(16);
        assertTrue(SensorTest.showsAlert(main.getString(R.string.diary_reminder_message)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.pass(1);
        // The journal is opened for a result, not by a plain start.
        assertNotNull(Host.startedForResult(main, JournalActivity.class));
    }
}
