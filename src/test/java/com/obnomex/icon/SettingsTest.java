/*
 * Exercises the settings screen and the screens it opens: its rows and their intents, log and
 * database export, log upload, and the profile form and where its time format shows up. It also
 * covers the password form and the hidden developer options. settings() opens the Settings
 * fragment in the main drawer activity and waits for it. closeAlert dismisses whichever alert was
 * shown last, and each test first makes or logs in its own user.
 */
package com.obnomex.icon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.obnomex.icon.global.Utilities;
import com.obnomex.icon.viewcontrollers.global.MainNavigationDrawerActivity;
import com.obnomex.icon.viewcontrollers.settings.activities.ChangePasswordActivity;
import com.obnomex.icon.viewcontrollers.settings.activities.ProfileSettingsActivity;
import com.obnomex.icon.viewcontrollers.settings.fragments.SettingsFragment;
import com.obnomex.icon.viewcontrollers.summary.SleepSummaryFragment;
import com.sdk.managers.LoggerManager;
import com.sdk.managers.SharedPreferencesManager;
import com.sdk.managers.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Settings: the screen's rows, the profile, the password, the developer options and the logs. */
@RunWith(AppRunner.class)
public class SettingsTest {

    /**
     * Item 4 is the drawer entry for SettingsFragment; the wait lets that fragment replace
     * whatever the drawer showed first.
     */
    private static MainNavigationDrawerActivity settings() throws Exception {
        MainNavigationDrawerActivity main = Robolectric.buildActivity(MainNavigationDrawerActivity.class).setup().get();
        main.onNavigationDrawerItemSelected(4);
        Host.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
        return main;
    }

    /**
     * Presses the positive button of the newest dialog, which fails with a ClassCastException if
     * that dialog is not a support AlertDialog.
     */
    private static void closeAlert() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theSettingsRowsOpenTheirScreensAndTheLogsAreSharedAndUploaded() throws Exception {
        String email = Host.newUser();
        MainNavigationDrawerActivity main = settings();
        // The row shows the app version after a fixed prefix, so a version change breaks this
        // exact match.
        assertEquals("Version IC1.2.1", ((TextView) main.findViewById(R.id.version_item_text_view)).getText().toString());
        main.findViewById(R.id.profile_item_layout).performClick();
        Intent profile = Host.startedForResult(main, ProfileSettingsActivity.class);
        assertTrue(profile != null);

        // A line is written first so that the exported log file is not empty when its length is
        // checked.
        LoggerManager.getInstance().writeDebugDataToLog("SettingsTest", "a line for the log");
        main.findViewById(R.id.settings_export_logs).performClick();
        // Sharing goes through a chooser, and its EXTRA_INTENT holds the actual send intent.
        Intent chooser = Host.started(null);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The user's own address is the first recipient.
        assertEquals(email, share.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        main.findViewById(R.id.settings_export_data_button).performClick();
        // Only the first file in the export folder is compared, byte for byte, with the app's
        // database file.
        File[] exported = new File(Environment.getExternalStorageDirectory(), "CyneRel-ICON/DB").listFiles();
        assertArrayEquals(Files.readAllBytes(main.getDatabasePath("SleepSense-DB").toPath()), Files.readAllBytes(exported[0].toPath()));

        NetworkResponse[] uploaded = {null};
        // The error listener throws, so a failed upload fails the test instead of leaving the wait
        // unanswered.
        LoggerManager.getInstance().uploadLogsToServer(response -> uploaded[0] = response, error -> {
            throw new AssertionError(error);
        });
        Host.await(() -> uploaded[0] != null);
        assertEquals(200, uploaded[0].statusCode);
    }

    @Test
    public void theProfileRefusesAnEmptyNameAndItsTimeFormatReachesTheCloudAndTheSummary() throws Exception {
        // Starts from a user who already has nights on record, so the sleep summary opened later
        // has a time to show.
        String email = NightTest.userWithTwoNights();
        Activity profile = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        ((EditText) profile.findViewById(R.id.settings_first_name)).setText("");
        // With an empty first name the save must stop at an alert, which is closed before the form
        // is filled in properly.
        shadowOf(profile).clickMenuItem(R.id.action_save);
        assertTrue(SensorTest.showsAlert(profile.getString(R.string.not_able_save_message)));
        closeAlert();

        ((EditText) profile.findViewById(R.id.settings_first_name)).setText("Grace");
        ((EditText) profile.findViewById(R.id.settings_last_name)).setText("Hopper");
        profile.findViewById(R.id.settings_birthday_layout).performClick();
        // Confirms the birthday picker without changing its date.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_text_view).performClick();
        ((SwitchCompat) profile.findViewById(R.id.settings_24_hours_switch)).setChecked(false);
        shadowOf(profile).clickMenuItem(R.id.action_save);
        // Saving shows one more alert, which must be closed before the screen finishes.
        closeAlert();
        Host.await(profile::isFinishing);
        // false is the 12-hour setting, chosen by turning the 24-hour switch off.
        assertFalse(Utilities.getTimeFormatType());

        MainNavigationDrawerActivity main = Robolectric.buildActivity(MainNavigationDrawerActivity.class).setup().get();
        main.onSleepStatisticsItemClick(System.currentTimeMillis() / 1000, false);
        // The 12-hour format appears as an AM or PM marker somewhere in the summary's time text.
        Host.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SleepSummaryFragment
                && ((TextView) main.findViewById(R.id.sleep_statistics_time_textView)).getText().toString().matches(".*[AP]M.*"));

        // Kept on the cloud: the next login brings it back.
        Host.logIn(email);
        // The login loads the user again from the cloud, so key 65 and the name must come back as
        // they were saved.
        assertEquals(0, (int) UserManager.getUser().getCustomKeys().get(65));
        assertTrue(UserManager.getUser().getName().startsWith("Grace"));
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightOldOne() throws Exception {
        String email = Host.newUser();
        Activity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        EditText current = change.findViewById(R.id.current_password_edit_text);
        EditText next = change.findViewById(R.id.new_password_edit_text);
        current.setText("secret123");
        // Five characters is below the eight the message asks for; the error is set at once,
        // without waiting.
        next.setText("short");
        shadowOf(change).clickMenuItem(R.id.action_save);
        assertEquals(change.getString(R.string.password_min_8_chars), next.getError().toString());

        // A valid new password with a wrong old one: the error on the current password field
        // appears only after a wait, and the screen stays open.
        current.setText("wrong1234");
        next.setText("newsecret99");
        shadowOf(change).clickMenuItem(R.id.action_save);
        Host.await(() -> current.getError() != null);
        assertFalse(change.isFinishing());

        current.setText("secret123");
        shadowOf(change).clickMenuItem(R.id.action_save);
        Host.await(change::isFinishing);
        // The new password is stored in shared preferences as the current one.
        assertEquals("newsecret99", SharedPreferencesManager.getInstance().getString(SharedPreferencesManager.kCurrentUserPassword, ""));
    }

    @Test
    public void theDeveloperServerAndVersionAreHonoured() throws Exception {
        Host.newUser();
        MainNavigationDrawerActivity main = settings();
        // A long click on the version row asks for a code in an alert, and the right code reveals
        // the developer section.
        main.findViewById(R.id.version_item_text_view).performLongClick();
        DemoTest.typeInAlert("18112004");
        assertEquals(View.VISIBLE, main.findViewById(R.id.settings_dev_mode).getVisibility());

        ((SwitchCompat) main.findViewById(R.id.settings_custom_ver_switch)).setChecked(true);
        DemoTest.typeInAlert("-beta");
        // The suffix typed into the alert is appended to the version number.
        assertEquals("1.2.1-beta", Utilities.getVersion());

        // A development server that does not answer: requests go there, and fail.
        ((SwitchCompat) main.findViewById(R.id.settings_developer_mode_switch)).setChecked(true);
        // Nothing answers at this address, so the threshold request must reach the error listener.
        DemoTest.typeInAlert("https://localhost:8443/api");
        boolean[] failed = {false};
        com.sdk.managers.NetworkAPIManager.getInstance().getShareDataThresholds(response -> {
        }, error -> failed[0] = true);
        Host.await(() -> failed[0]);

        ((SwitchCompat) main.findViewById(R.id.settings_developer_mode_switch)).setChecked(false);
        // With the switch off, requests go back to the usual server, which answers.
        boolean[] answered = {false};
        com.sdk.managers.NetworkAPIManager.getInstance().getShareDataThresholds(response -> answered[0] = true, error -> {
        });
        Host.await(() -> answered[0]);
    }
}
