/*
 * Drives the alarm screens and alarm scheduling through Robolectric the way a user or the system
 * would. Dialogs are clicked, each started activity is built from the intent its shadow recorded,
 * and the PendingIntents held by the shadow AlarmManager are fired by hand. Helpers pick a time
 * and weekdays through the clock dialog and the days screen, compute times of day relative to the
 * current clock, and fire a scheduled wake-up by its type. The tests share state through the SDK
 * singletons (ESAlarmManager, DataParserManager, RealmController, UserManager) and the Host and
 * SensorTest helpers. Each test creates a user with Host.newUser before opening any screen.
 */
package com.obnomex.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obnomex.icon.viewcontrollers.alarm.AlarmActivity;
import com.obnomex.icon.viewcontrollers.alarm.AlarmsDaysActivity;
import com.obnomex.icon.viewcontrollers.alarm.FreshWakeListActivity;
import com.obnomex.icon.viewcontrollers.global.MainNavigationDrawerActivity;
import com.obnomex.icon.viewcontrollers.global.SplashActivity;
import com.obnomex.icon.widgets.dialogs.ClockPickerDialog;
import com.sdk.datamodel.realmObjects.ESAlarm;
import com.sdk.managers.DataParserManager;
import com.sdk.managers.ESAlarmManager;
import com.sdk.managers.RealmController;
import com.sdk.managers.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Calendar;

import sensor.BedSensor;
import java.util.List;

/** Fresh Wake: the alarms, their list, and an alarm that rings. */
@RunWith(AppRunner.class)
public class AlarmTest {

    /**
     * Runs before every test, so any MediaPlayer the alarm opens gets media info from Robolectric
     * instead of failing on an unknown data source.
     */
    @Before
    public void phoneCanPlaySounds() {
        // Every data source reports a duration of 5000 ms and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    /**
     * The shadow of this AlarmManager records every alarm the app sets, so the tests can read
     * trigger times and fire the stored PendingIntents.
     */
    private static AlarmManager alarmManager() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /** Adds an alarm on the Fresh Wake list as the user does: its time, then its days (Monday to Friday). */
    static void addAlarm(FreshWakeListActivity list, long secondsOfDay) {
        // The add item opens the ClockPickerDialog, which pickTimeAndDays then takes as the latest
        // dialog, so this click has to come first.
        shadowOf(list).clickMenuItem(R.id.action_add_alarm);
        // With no controller, the days result goes back to the same list instance.
        pickTimeAndDays(list, secondsOfDay, new int[]{0, 1, 2, 3, 4}, null);
    }

    /** With a controller, the list is made anew while the days are picked, and gets them then. */
    private static void pickTimeAndDays(FreshWakeListActivity list, long secondsOfDay, int[] dayRows, ActivityController<FreshWakeListActivity> recreated) {
        // Assumes the last dialog shown is the clock opened by the add or edit click; the cast
        // fails otherwise.
        ClockPickerDialog clock = (ClockPickerDialog) ShadowDialog.getLatestDialog();
        // The time is in seconds since midnight; for example 06:30 is 6 * 3600 + 30 * 60 = 23400.
        clock.setCurrentTime(secondsOfDay);
        clock.findViewById(R.id.ok_text_view).performClick();
        // Confirming the time makes the list start AlarmsDaysActivity for a result. That request's
        // intent builds the days screen and is later passed back so the result matches the
        // request.
        ShadowActivity.IntentForResult daysRequest = shadowOf(list).getNextStartedActivityForResult();
        AlarmsDaysActivity days = Robolectric.buildActivity(AlarmsDaysActivity.class, daysRequest.intent).setup().get();
        ListView daysList = days.findViewById(R.id.days_listView);
        // All seven rows are cleared first, so only the requested rows end checked, whatever the
        // screen preselected (such as an edited alarm's old days).
        for (int row = 0; row < 7; row++) {
            daysList.setItemChecked(row, false);
        }
        for (int row : dayRows) {
            daysList.setItemChecked(row, true);
        }
        // Saving sets the days screen's result code and result intent, which are read back below.
        shadowOf(days).clickMenuItem(R.id.action_save);
        if (recreated != null) {
            // The list is recreated before the result arrives, as after a configuration change.
            // From then on, the new instance is the one that receives the days.
            list = recreated.recreate().get();
        }
        // Delivers the result the way Android does once the days screen finishes.
        shadowOf(list).receiveResult(daysRequest.intent, shadowOf(days).getResultCode(), shadowOf(days).getResultIntent());
    }

    /**
     * Returns the time of day the given number of minutes from now, in seconds since midnight,
     * without seconds. Calendar.add rolls over midnight: at 23:55 with +10 the result is 00:05,
     * which is 300. Negative minutes give a time in the past.
     */
    private static long secondsOfDayFromNow(int minutes) {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.MINUTE, minutes);
        return now.get(Calendar.HOUR_OF_DAY) * 3600L + now.get(Calendar.MINUTE) * 60L;
    }

    /**
     * For a new user, turning Fresh Wake on opens the alarm list. An alarm added for 06:30 stores
     * that time as its end and 06:00 as its start.
     */
    @Test
    public void freshWakeSchedulesTheNextAlarmAndTheListEditsIt() throws Exception {
        Host.newUser();
        MainNavigationDrawerActivity main = Robolectric.buildActivity(MainNavigationDrawerActivity.class).setup().get();
        ((SwitchCompat) main.findViewById(R.id.good_night_fresh_wake_switch)).setChecked(true);
        // With no alarm yet, the switch starts FreshWakeListActivity.
        assertEquals(FreshWakeListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The controller is kept so the edit below can recreate the list partway through.
        ActivityController<FreshWakeListActivity> listController = Robolectric.buildActivity(FreshWakeListActivity.class).setup();
        FreshWakeListActivity list = listController.get();
        addAlarm(list, 6 * 3600 + 30 * 60);
        // The RecyclerView is taken as the first child of the content frame, so this depends on
        // the layout having it at the root.
        RecyclerView alarms = (RecyclerView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, alarms.getAdapter().getItemCount());
        ESAlarm alarm = ESAlarmManager.getInstance().getAllAlarms().get(0);
        // The end is 23400 s (06:30). The start asserted next is 21600 s (06:00), half an hour
        // earlier.
        assertEquals(6 * 3600 + 30 * 60L, (long) alarm.getTimeEnd());
        assertEquals(6 * 3600L, (long) alarm.getTimeStart());

        ((SwitchCompat) main.findViewById(R.id.good_night_fresh_wake_switch)).setChecked(false);
        ((SwitchCompat) main.findViewById(R.id.good_night_fresh_wake_switch)).setChecked(true);
        // Switching off and on again reschedules the alarm. The next trigger, in milliseconds,
        // must equal the alarm's next alarm time, which is in seconds, times 1000.
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarmManager()).peekNextScheduledAlarm();
        assertEquals(ESAlarmManager.getInstance().getAllAlarms().get(0).getNextAlarmTime() * 1000L, next.getTriggerAtMs());

        // Edit: a later time keeps the half-hour window, also when the list is made anew meanwhile.
        alarms.measure(0, 0);
        alarms.layout(0, 0, 480, 800);
        alarms.getChildAt(0).findViewById(R.id.edit_alarm_image_view).performClick();
        // Picks 07:00 on rows 5 and 6 while the list is recreated. The end becomes 25200 s and the
        // start 23400 s, so the window stays 30 minutes; the single alarm is edited in place and
        // gets two repeating days.
        pickTimeAndDays(list, 7 * 3600, new int[]{5, 6}, listController);
        assertEquals(1, ESAlarmManager.getInstance().getAllAlarms().size());
        alarm = ESAlarmManager.getInstance().getAllAlarms().get(0);
        assertEquals(7 * 3600L, (long) alarm.getTimeEnd());
        assertEquals(6 * 3600 + 30 * 60L, (long) alarm.getTimeStart());
        assertEquals(2, alarm.getRepeatingDays().length);

        // The alarms live on the cloud: a new install gets them back at login.
        RealmController.getInstance().deleteDataBase();
        Host.logIn(UserManager.getUser().getEmail());
        Host.await(() -> ESAlarmManager.getInstance().getAllAlarms().size() == 1);
        assertEquals(7 * 3600L, (long) ESAlarmManager.getInstance().getAllAlarms().get(0).getTimeEnd());
    }

    /** The wake-up that the phone's alarm manager holds for the app, due now. */
    private static void wakeUpNow(int type) throws Exception {
        // Fires the first scheduled alarm whose saved intent carries this type in its alarm-type
        // extra (0 when the extra is absent). Calling send on the PendingIntent delivers it as the
        // system would at trigger time.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("com.cynerel.sdk.ESAlarmBroadcastReceiver.ALARM_TYPE", 0) == type) {
                alarm.operation.send();
                return;
            }
        }
        // Reached when the app scheduled no wake-up of that type.
        throw new AssertionError("no wake-up of type " + type);
    }

    /**
     * In bed, a SmartSnooze alarm stops ringing on snooze and rings again when the snooze wake-up
     * fires. A PersistentSnooze alarm hides its stop button and ends only on the sensor's next
     * reading.
     */
    @Test
    public void inBedASnoozeRingsAgainAndThePersistentAlarmEndsWhenTheSleeperGetsUp() throws Exception {
        Host.bluetoothReady();
        Host.newUser();
        BedSensor sensor = SensorTest.newSensor("1.6.0");
        SensorTest.select(sensor);
        // The SDK must see the user in bed before the alarm is made; the await waits for the
        // parser to take in this reading.
        sensor.send(30, 60, 14, true, false);
        Host.await(() -> DataParserManager.getInstance().isUserInBed());
        // The window runs from 20 minutes ago to 10 minutes from now, so the current time lies
        // inside it. The empty array means no repeating days.
        ESAlarmManager.getInstance().createAlarm("Work", secondsOfDayFromNow(-20), secondsOfDayFromNow(10),
                ESAlarm.AlarmSnoozeType.SmartSnooze, "Awakening", false, new int[]{}, true, null, false);
        // Fires the wake-up of type 1111111, which must start AlarmActivity. The activity is then
        // built from that started intent.
        wakeUpNow(1111111);
        Activity alarm = Robolectric.buildActivity(AlarmActivity.class, Host.started(AlarmActivity.class)).setup().get();
        // The snooze tap must end the alarming state at once.
        alarm.findViewById(R.id.tap_to_snooze_view).performClick();
        assertFalse(ESAlarmManager.getInstance().isAlarming());
        // A wake-up of type 2222222 must exist after the snooze; firing it starts the alarm
        // activity again and sets the alarming state.
        wakeUpNow(2222222);
        assertNotNull(Host.started(AlarmActivity.class));
        assertTrue(ESAlarmManager.getInstance().isAlarming());
        alarm.findViewById(R.id.alarm_stop_alarm).performClick();

        // Stopping finishes the activity asynchronously, so the test polls for it.
        Host.await(alarm::isFinishing);

        // The first alarm is deleted, so the manager's list holds only the Weekend alarm made
        // next.
        ESAlarmManager.getInstance().deleteAlarm(ESAlarmManager.getInstance().getAllAlarms().get(0));
        ESAlarmManager.getInstance().createAlarm("Weekend", secondsOfDayFromNow(-20), secondsOfDayFromNow(10),
                ESAlarm.AlarmSnoozeType.PersistentSnooze, "Awakening", false, new int[]{}, true, null, false);
        wakeUpNow(1111111);
        Activity ringing = Robolectric.buildActivity(AlarmActivity.class, Host.started(AlarmActivity.class)).setup().get();
        // A PersistentSnooze alarm offers no stop button.
        assertEquals(View.GONE, ringing.findViewById(R.id.alarm_stop_alarm).getVisibility());
        // This reading, with zeros and false flags where the earlier one had values and true, must
        // end the alarm on its own: the activity finishes and alarming stops.
        sensor.send(30, 0, 0, false, false);
        Host.await(ringing::isFinishing);
        assertFalse(ESAlarmManager.getInstance().isAlarming());
    }

    /**
     * No wake-up is fired by hand, so the alarm has to start from the sensor data alone. Up to
     * three rounds each send a reading and then run Host.pass(6). The loop stops early once
     * ESAlarmManager reports alarming, and only the round with index 1 sets the last flag of send.
     */
    @Test
    public void theCloudsSmartWakeRingsTheAlarmOfASleeper() throws Exception {
        Host.bluetoothReady();
        Host.newUser();
        BedSensor sensor = SensorTest.newSensor("1.6.0");
        SensorTest.select(sensor);
        ESAlarmManager.getInstance().createAlarm("Work", secondsOfDayFromNow(-20), secondsOfDayFromNow(10),
                ESAlarm.AlarmSnoozeType.SmartSnooze, "Awakening", false, new int[]{}, true, null, false);
        for (int minute = 0; minute < 3 && !ESAlarmManager.getInstance().isAlarming(); minute++) {
            sensor.send(60, 60, 14, true, minute == 1);
            Host.pass(6);
        }
        // Passes only if some AlarmActivity was started.
        assertNotNull(Host.started(AlarmActivity.class));
    }

    /**
     * The alarm is created with a time an hour ago as its next-to-last argument and true as its
     * last. Firing the wake-up of type 66666666 then shows the go-to-sleep alert on the main
     * screen in front.
     */
    @Test
    public void theBedTimeReminderShowsOnTheMainScreenOrAsANotification() throws Exception {
        Host.newUser();
        ActivityController<MainNavigationDrawerActivity> main = Robolectric.buildActivity(MainNavigationDrawerActivity.class).setup();
        ESAlarmManager.getInstance().createAlarm("Work", secondsOfDayFromNow(-20), secondsOfDayFromNow(10),
                ESAlarm.AlarmSnoozeType.SmartSnooze, "Awakening", false, new int[]{}, true, secondsOfDayFromNow(-60), true);
        wakeUpNow(66666666);
        Host.await(() -> SensorTest.showsAlert(main.get().getString(R.string.go_to_sleep_alert_message)));

        // With the app in the background, a notification; its tap opens the app.
        main.pause().stop();
        wakeUpNow(66666666);
        NotificationManager notifications = (NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE);
        Host.await(() -> shadowOf(notifications).getNotification(2) != null);
        Notification reminder = shadowOf(notifications).getNotification(2);
        assertEquals(main.get().getString(R.string.time_to_go_to_sleep), shadowOf(reminder).getContentText().toString());
        // Sending the notification's content intent must start SplashActivity.
        reminder.contentIntent.send();
        assertNotNull(Host.started(SplashActivity.class));
    }

    /**
     * Adds, through the list, an alarm ending 10 minutes from now, so its half-hour window has
     * already begun. Turning Fresh Wake on schedules it, and firing that scheduled alarm makes it
     * ring.
     */
    @Test
    public void anAlarmInItsWindowRingsAndStops() throws Exception {
        Host.newUser();
        Robolectric.buildActivity(MainNavigationDrawerActivity.class).setup();
        FreshWakeListActivity list = Robolectric.buildActivity(FreshWakeListActivity.class).setup().get();
        addAlarm(list, secondsOfDayFromNow(10));
        ((SwitchCompat) Robolectric.buildActivity(MainNavigationDrawerActivity.class).setup().get()
                .findViewById(R.id.good_night_fresh_wake_switch)).setChecked(true);
        // getNextScheduledAlarm removes the alarm from the shadow's list, unlike
        // peekNextScheduledAlarm in the first test.
        ShadowAlarmManager.ScheduledAlarm wakeUp = shadowOf(alarmManager()).getNextScheduledAlarm();
        wakeUp.operation.send();
        Intent ring = Host.started(AlarmActivity.class);

        Activity alarm = Robolectric.buildActivity(AlarmActivity.class, ring).setup().get();
        // The shown time is only checked for a colon, so any hour format passes.
        assertTrue(((TextView) alarm.findViewById(R.id.alarm_time_textView)).getText().toString().contains(":"));
        assertTrue(ESAlarmManager.getInstance().isAlarming());
        AudioManager audio = (AudioManager) alarm.getSystemService(Context.AUDIO_SERVICE);
        // The alarm stream must sit at 70% of its maximum, truncated; for example, a maximum of 7
        // gives (int) 4.9 = 4.
        assertEquals((int) (audio.getStreamMaxVolume(AudioManager.STREAM_ALARM) * 0.7), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        alarm.findViewById(R.id.alarm_stop_alarm).performClick();
        Host.await(alarm::isFinishing);
        assertFalse(ESAlarmManager.getInstance().isAlarming());
    }
}
