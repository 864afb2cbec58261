/*
 * Keeps a set of wake-up alarms in Realm, mirrors them to a per-user cloud record, and arms the
 * nearest enabled one with the system AlarmManager while passing its time and window to the sleep
 * algorithms. One instance, built by initialize, holds the runtime state: the current alarm, the
 * ringing flag, and the snooze and leave-bed timestamps. Broadcast handlers and bed-state changes
 * read and change this state through invokeAlarm, snoozeAlarm, checkSnooze, stopAlarm and
 * setIsInBed. setAlarmingState is the hub: it persists the active flag, arms or cancels pending
 * intents and reconfigures the algorithms. Rescheduling after a stop runs on a private
 * HandlerThread, and invokeAlarm does nothing until that work finishes.
 */
package com.sdk.managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynerel.escore.services.AlgInterface;
import com.google.gson.Gson;
import com.sdk.datamodel.networkObjects.BaseErrorResponse;
import com.sdk.datamodel.networkObjects.CustomRecord;
import com.sdk.datamodel.networkObjects.CustomRecordArrayResponse;
import com.sdk.datamodel.networkObjects.CustomRecordResponse;
import com.sdk.datamodel.realmObjects.ESAlarm;
import com.sdk.managers.BLE.BLEManager;
import com.sdk.utils.TimeUtils;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Singleton: getInstance throws until initialize has run, so initialize must be called first, with
 * any Context.
 */
public class ESAlarmManager {

	private static final String TAG = ESAlarmManager.class.getSimpleName();

	/**
	 * Replaced only inside initialize; each instance owns its own worker thread and registered
	 * receiver.
	 */
	private static ESAlarmManager instance = null;
	/**
	 * Action of the broadcast startAlarm sends through context.sendBroadcast, not the local
	 * manager, with the alarm id under EXTRAS_ALARM_ID.
	 */
	public static final String INVOKE_ALARM = "com.cynerel.sdk.ESAlarmManager.INVOKE_ALARM";
	/**
	 * Sent through LocalBroadcastManager after each cloud record has been written into Realm.
	 */
	public static final String ALARM_UPDATED =
					"com.cynerel.sdk.ESAlarmManager.ALARM_UPDATED";
	public static final String EXTRAS_ALARM_ID = "com.cynerel.sdk.ESAlarmManager.EXTRAS_ALARM_ID";
	public static final String RECOMMENDED_GO_TO_SLEEP_ACTION = "com.cynerel.sdk.ESAlarmManager.RECOMMENDED_GO_TO_SLEEP_ACTION";
	/**
	 * Local broadcast sent when the user leaves bed while a persistent-snooze alarm is ringing.
	 */
	public static final String STOP_PERSISTENT_SNOOZE = "com.cynerel.sdk.ESAlarmManager.STOP_PERSISTENT_SNOOZE";

	private final static Object instanceSyncObj = new Object();
	/**
	 * Static, so each constructor run overwrites it with the application context of the newest
	 * instance.
	 */
	private static Context context;
	private final AlarmManager alarmManager;
	private final Handler workerHandler;
	/**
	 * A detached copy from copyFromRealm, so edits to it reach the database only through
	 * updateAlarmInDB; volatile because the worker thread reassigns it while other threads read
	 * it.
	 */
	private volatile ESAlarm currentAlarm;
	private boolean isAlarming;
	private boolean isInBed;
	/**
	 * lastSnoozeTime and nextSnoozeTime are epoch milliseconds and null when no snooze is pending;
	 * stopAlarm and stopPersistentAlarm reset them.
	 */
	private Long lastSnoozeTime;
	private Long nextSnoozeTime;
	/**
	 * Epoch milliseconds of the last reported exit from bed; stopPersistentAlarm needs it non-null
	 * to compute its deadline.
	 */
	private Long lastTimeInBed;
	/**
	 * 60000 * 5 = 300000 ms, five minutes between a snooze and the next ring.
	 */
	private long smartAlarmSnoozeDelay = (long) 60000 * 5; //in ms
	/**
	 * 60000 * 90 = 5400000 ms; held as int milliseconds, so values above about 24.8 days overflow.
	 */
	private int persistentSnoozeLimitTime = 60000 * 90; //in ms
	private int weekStart = Calendar.MONDAY;
	/**
	 * True only right after an in-bed to out-of-bed change with a sensor connected; while set,
	 * invokeAlarm reschedules instead of ringing.
	 */
	private boolean alarmingOOB = false; // out of bed mode
	/**
	 * Registered in the constructor and unregistered in initialize when the instance is replaced;
	 * a disconnect while ringing is treated as an offline stop.
	 */
	private BroadcastReceiver mSensorDisconnected = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.cynerel.bluetooth.le.kBroadcastBLEDisconnectedFromSensor") && isAlarming) {
				LoggerManager.getInstance().writeDebugDataToLog(TAG, "Alarm stop sensor disconnected");
				stopAlarm(true);
			}
		}
	};
	/**
	 * Set on the calling thread before the worker task is posted and cleared at the task's end, so
	 * invokeAlarm ignores triggers during that span.
	 */
	private volatile boolean isUpdatingAlarm = false;

	/**
	 * Unsynchronized read; it throws a RuntimeException rather than creating the instance lazily.
	 */
	public static ESAlarmManager getInstance() {

		if (instance == null) {
			throw new RuntimeException("ESAlarmManager must init first");
		}

		return instance;
	}

	/**
	 * With needToInit true an existing instance is torn down: its receiver is unregistered and its
	 * looper quit so the old worker thread ends before a new instance with a fresh thread is
	 * built.
	 */
	public static void initialize(Context context, boolean needToInit) {

		synchronized (instanceSyncObj) {

			if (instance == null || needToInit) {

				if (instance != null) {
					LocalBroadcastManager.getInstance(context).unregisterReceiver(instance.mSensorDisconnected);
					instance.workerHandler.getLooper().quit();
				}
				instance = new ESAlarmManager(context);
			}
		}
	}

	/**
	 * The worker handler is created before anything can call updateNextAlarmTime.
	 * setAlarmingState(getAlarmingState()) then re-arms from the persisted flag. If that flag is
	 * false or no alarm is on, the off branch runs instead and switches every stored alarm off.
	 */
	private ESAlarmManager(Context context) {

		this.context = context.getApplicationContext();
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		HandlerThread handlerThread = new HandlerThread(TAG);
		handlerThread.start();
		workerHandler = new Handler(handlerThread.getLooper());
		getAlarmsFromServer();
		setAlarmingState(getAlarmingState());
		LocalBroadcastManager.getInstance(context).registerReceiver(mSensorDisconnected, new IntentFilter("com.cynerel.bluetooth.le.kBroadcastBLEDisconnectedFromSensor"));
	}

	/**
	 * Same as the full overload with an empty custom data string.
	 */
	public ESAlarm createAlarm(String title, Long timeStart, Long timeEnd, ESAlarm.AlarmSnoozeType snoozeType,
	                           String ringtoneTitle, boolean isRepeatAlarm, int[] repeatingDays, boolean isAlarmOn, Long bedTimeReminder, boolean isBedTimeOn) {

		return createAlarm(title, timeStart, timeEnd, snoozeType, ringtoneTitle, isRepeatAlarm, repeatingDays, isAlarmOn, bedTimeReminder, isBedTimeOn, "");
	}

	/**
	 * Builds the row inside one transaction. The id is the current maximum id plus one, or 1 on an
	 * empty table; ids 1, 2 and 5 give 6, and gaps are never reused. calculateNextAlarmTime(false)
	 * fills the next trigger time before the commit. The returned copy is detached, and all alarms
	 * are then uploaded.
	 */
	public ESAlarm createAlarm(String title, Long timeStart, Long timeEnd, ESAlarm.AlarmSnoozeType snoozeType,
	                           String ringtoneTitle, boolean isRepeatAlarm, int[] repeatingDays, boolean isAlarmOn, Long bedTimeReminder, boolean isBedTimeOn, String customData) {

		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		ESAlarm newAlarmDB = realm.createObject(ESAlarm.class);
		long currentId;
		if (realm.where(ESAlarm.class).max("id") == null) {
			currentId = 1;
		} else {
			currentId = realm.where(ESAlarm.class).max("id").intValue() + 1;
		}
		newAlarmDB.setId(currentId);
		newAlarmDB.setTitle(title);
		newAlarmDB.setTimeStart(timeStart);
		newAlarmDB.setTimeEnd(timeEnd);
		newAlarmDB.setSnoozeType(snoozeType);
		newAlarmDB.setRingtone(ringtoneTitle);
		newAlarmDB.setRepeatAlarm(isRepeatAlarm);
		newAlarmDB.setRepeatingDays(repeatingDays);
		newAlarmDB.setOn(isAlarmOn);
		newAlarmDB.setBedTimeIsOn(isBedTimeOn);
		newAlarmDB.setBedTimeReminder(bedTimeReminder);
		newAlarmDB.setCustomData(customData);
		newAlarmDB.calculateNextAlarmTime(false);
		realm.commitTransaction();
		// The copy must be taken before realm.close(), since managed objects cannot be read after
		// their Realm closes.
		ESAlarm newAlarm = realm.copyFromRealm(newAlarmDB);
		realm.close();
		LoggerManager.getInstance().writeDebugDataToLog(TAG, String.format(Locale.US, "Alarm create:\n %s", new Gson()
						.toJson(newAlarm)));
		updateServerAlarms();
		// If the new alarm is off and the state was inactive this passes false, which runs the off
		// branch and switches every stored alarm off.
		setAlarmingState(newAlarm.getOn() || getAlarmingState());
		return newAlarm;
	}

	/**
	 * Expects an alarm whose id is stored, since the lookup result is used without a null check;
	 * it returns true whenever it returns.
	 */
	public boolean deleteAlarm(ESAlarm alarm) {

		Realm realm = Realm.getDefaultInstance();
		ESAlarm alarmToDelete = realm.where(ESAlarm.class)
						.equalTo("id", alarm.getId())
						.findFirst();
		realm.beginTransaction();
		alarmToDelete.deleteFromRealm();
		realm.commitTransaction();
		realm.close();
		LoggerManager.getInstance().writeDebugDataToLog(TAG, String.format(Locale.US, "Alarm deleted:\n %s", new Gson()
						.toJson(alarm)));
		// Re-evaluated after the delete: if this was the last alarm that was on, getAlarmingState
		// is false and the off branch cancels the bedtime reminder and reconfigures the
		// algorithms.
		setAlarmingState(getAlarmingState());
		updateServerAlarms();
		return true;
	}

	/**
	 * Clearing nextAlarmTime first means updateAlarmInDB copies a null next time, so
	 * calculateNextAlarmTime does not start from the caller's old trigger time.
	 */
	public ESAlarm updateAlarm(ESAlarm alarmUpdate) {

		alarmUpdate.setNextAlarmTime(null);

		ESAlarm updatedAlarm = updateAlarmInDB(alarmUpdate, false);

		LoggerManager.getInstance().writeDebugDataToLog(TAG, String.format(Locale.US, "Alarm updated:\n %s", new Gson()
						.toJson(updatedAlarm)));
		updateServerAlarms();
		setAlarmingState(updatedAlarm.getOn() || getAlarmingState());
		return updatedAlarm;
	}

	/**
	 * Upsert by id. When no row has that id, a new one is created with id max plus one, so the
	 * returned alarm can carry a different id than alarmUpdate. Every field is copied, then
	 * calculateNextAlarmTime(isOfflineStop) runs inside the same transaction. The caller's object
	 * is left unchanged and a detached copy is returned.
	 */
	private ESAlarm updateAlarmInDB(ESAlarm alarmUpdate, boolean isOfflineStop) {

		Realm realm = Realm.getDefaultInstance();
		ESAlarm alarm = realm.where(ESAlarm.class)
				.equalTo("id", alarmUpdate.getId())
				.findFirst();
		realm.beginTransaction();

		if (alarm == null) {

			alarm = realm.createObject(ESAlarm.class);

			long currentId;
			if (realm.where(ESAlarm.class).max("id") == null) {
				currentId = 1;
			} else {
				currentId = realm.where(ESAlarm.class).max("id").intValue() + 1;
			}
			alarm.setId(currentId);
		}

		alarm.setTitle(alarmUpdate.getTitle());
		alarm.setTimeStart(alarmUpdate.getTimeStart());
		alarm.setTimeEnd(alarmUpdate.getTimeEnd());
		alarm.setSnoozeType(alarmUpdate.getSnoozeType());
		alarm.setRingtone(alarmUpdate.getRingtone());
		alarm.setRepeatAlarm(alarmUpdate.getRepeatAlarm());
		alarm.setRepeatingDays(alarmUpdate.getRepeatingDays());
		alarm.setBedTimeIsOn(alarmUpdate.getBedTimeIsOn());
		alarm.setBedTimeReminder(alarmUpdate.getBedTimeReminder());
		alarm.setOn(alarmUpdate.getOn());
		alarm.setCustomData(alarmUpdate.getCustomData());
		alarm.setNextAlarmTime(alarmUpdate.getNextAlarmTime());
		alarm.calculateNextAlarmTime(isOfflineStop);
		realm.commitTransaction();
		ESAlarm updatedAlarm = realm.copyFromRealm(alarm);
		realm.close();
		return updatedAlarm;
	}

	/**
	 * The local rows go first, so the off branch of setAlarmingState finds an empty list and
	 * uploads nothing; the cloud record is then removed with a separate delete call.
	 */
	public boolean clearAllAlarms() {

		Realm realm = Realm.getDefaultInstance();
		RealmResults<ESAlarm> allAlarmsDB = realm.where(ESAlarm.class).findAll();
		realm.beginTransaction();
		allAlarmsDB.deleteAllFromRealm();
		realm.commitTransaction();
		realm.close();
		LoggerManager.getInstance().writeDebugDataToLog(TAG, "Clear all alarms");
		setAlarmingState(getAlarmingState());
		deleteAllAlarmsFromServer();
		return true;
	}

	/**
	 * Detached copies ordered by nextAlarmTime ascending.
	 */
	public List<ESAlarm> getAllAlarms() {

		Realm realm = Realm.getDefaultInstance();
		RealmResults<ESAlarm> allAlarmsDB = realm.where(ESAlarm.class).findAllSorted("nextAlarmTime");
		List<ESAlarm> allAlarms = realm.copyFromRealm(allAlarmsDB);
		realm.close();
		return allAlarms;
	}

	/**
	 * isOn is matched against 1 and nextAlarmTime is compared in epoch seconds; at now = 10000000
	 * ms the cutoff is 10000 s, and alarms that are off are excluded.
	 */
	public List<ESAlarm> getAlarmsInPast() {

		Realm realm = Realm.getDefaultInstance();
		RealmResults<ESAlarm> allAlarmsDB = realm.where(ESAlarm.class)
						.equalTo("isOn", 1)
						.lessThan("nextAlarmTime", System.currentTimeMillis() / 1000L)
						.findAll();
		List<ESAlarm> allAlarms = realm.copyFromRealm(allAlarmsDB);
		realm.close();
		return allAlarms;
	}

	/**
	 * The non-empty size of this list is one of the two conditions of getAlarmingState.
	 */
	public List<ESAlarm> getOnAlarms() {

		Realm realm = Realm.getDefaultInstance();
		RealmResults<ESAlarm> allAlarmsDB = realm.where(ESAlarm.class).equalTo("isOn", 1).findAll();
		List<ESAlarm> allAlarms = realm.copyFromRealm(allAlarmsDB);
		realm.close();
		return allAlarms;
	}

	/**
	 * Returns null when no row has the id; otherwise a detached copy.
	 */
	public ESAlarm getAlarm(long id) {

		Realm realm = Realm.getDefaultInstance();
		ESAlarm alarm = realm.where(ESAlarm.class).equalTo("id", id).findFirst();
		ESAlarm allAlarms = alarm == null ? null : realm.copyFromRealm(alarm);
		realm.close();
		return allAlarms;
	}

	/**
	 * Milliseconds; invokeAlarm compares it in whole seconds, so 300000 becomes 300.
	 */
	public void setSmartAlarmSnoozeDelay(long smartAlarmSnoozeDelay) {

		this.smartAlarmSnoozeDelay = smartAlarmSnoozeDelay;
	}

	/**
	 * Milliseconds; the persistent-snooze window after leaving bed lasts this long.
	 */
	public void setPersistentSnoozeLimitTime(int persistentSnoozeLimitTime) {

		this.persistentSnoozeLimitTime = persistentSnoozeLimitTime;
	}

	/**
	 * Only stored and returned here, with Calendar day constants such as Calendar.MONDAY.
	 */
	public void setWeekStart(int weekStart) {

		this.weekStart = weekStart;
	}

	public int getWeekStart() {

		return weekStart;
	}

	/**
	 * In-memory ringing flag, reset to false on every new instance.
	 */
	public boolean isAlarming() {

		return this.isAlarming;
	}

	/**
	 * Both the persisted flag and at least one enabled alarm are required; the flag alone is not
	 * enough.
	 */
	public boolean getAlarmingState() {

		return SharedPreferencesManager.getInstance().getBoolean("Globals.Keys.Cynerel.kAlarmActive", false) && getOnAlarms().size() > 0;
	}

	/**
	 * The true branch persists the flag, picks the enabled alarm with the earliest next time, and
	 * arms the TYPE_ALARM broadcast. The false branch clears the bedtime marker, cancels the
	 * reminder, switches every alarm off and uploads them. Both branches end by reconfiguring the
	 * algorithms.
	 */
	public void setAlarmingState(boolean state) {

		SharedPreferencesManager.getInstance().putBoolean("Globals.Keys.Cynerel.kAlarmActive", state);
		if (state) {
			currentAlarm = getClosestAlarm();
			if (currentAlarm != null && currentAlarm.getNextAlarmTime() != null) {

				Intent updateAlarm = new Intent(context, ESAlarmBroadcastReceiver.class);
				updateAlarm.putExtra("com.cynerel.sdk.ESAlarmBroadcastReceiver.ALARM_TYPE", ESAlarmBroadcastReceiver.TYPE_ALARM);
				// The request code is the receiver type, so each type has one slot, and arming it
				// again replaces the earlier schedule for that type.
				PendingIntent alarmIntent = PendingIntent.getBroadcast(context, ESAlarmBroadcastReceiver.TYPE_ALARM, updateAlarm, 0);

				// nextAlarmTime is in epoch seconds and AlarmManager expects milliseconds: 10000 s
				// becomes 10000000 ms.
				setAlarm(AlarmManager.RTC_WAKEUP, currentAlarm.getNextAlarmTime() * 1000L, alarmIntent);
				if (currentAlarm.getBedTimeIsOn()) {

					initBedTimeReminder();
				}
			}
		} else {

			// Reset the last notified bed time reminder if it belongs to the current alarm
			Long bedTimeReminderTime = SharedPreferencesManager.getInstance().getLong("lobals.Keys.Cynerel.kBedtimeAlarmLastNotified", -1L);
			// The marker holds, in milliseconds, the next alarm time whose bedtime reminder was
			// already sent. It is kept only when it belongs to a different alarm than the current
			// one.
			if (bedTimeReminderTime != -1) {

				if (currentAlarm != null && currentAlarm.getNextAlarmTime() != null) {

					if (bedTimeReminderTime == currentAlarm.getNextAlarmTime() * 1000L) {

						SharedPreferencesManager.getInstance().putLong("lobals.Keys.Cynerel.kBedtimeAlarmLastNotified", -1L);
					}
				} else {

					SharedPreferencesManager.getInstance().putLong("lobals.Keys.Cynerel.kBedtimeAlarmLastNotified", -1L);
				}
			}

			// Cleared before the loop, so configureNextAlarm below sees no current alarm and sends
			// a zero time and window.
			currentAlarm = null;

			// Cancel the scheduled bed time reminder
			Intent recommendedSleepIntent = new Intent(context, ESAlarmBroadcastReceiver.class);
			recommendedSleepIntent.putExtra("com.cynerel.sdk.ESAlarmBroadcastReceiver.ALARM_TYPE", ESAlarmBroadcastReceiver.TYPE_RECOMMENDED_GO_TO_SLEEP);
			PendingIntent recommendedSleepIntentPending = PendingIntent.getBroadcast(context, ESAlarmBroadcastReceiver.TYPE_RECOMMENDED_GO_TO_SLEEP, recommendedSleepIntent, 0);
			alarmManager.cancel(recommendedSleepIntentPending);

			// Set alarms to off
			List<ESAlarm> allAlarms = getAllAlarms();
			// Each updateAlarmInDB call also reruns calculateNextAlarmTime for that alarm.
			for (ESAlarm alarm : allAlarms) {

				alarm.setOn(false);
				updateAlarmInDB(alarm, false);
			}
			// With no alarm on the phone (a new install at login) there is nothing to upload, and
			// an empty list would replace the alarms kept on the cloud.
			if (!allAlarms.isEmpty()) {
				updateServerAlarms();
			}
		}
		// Runs in both branches so the algorithm parameters always follow the state just written.
		configureNextAlarm();
	}

	/**
	 * Sends the smart-wake time and window to the algorithms and then reconfigures them. Both
	 * values stay 0 when the state is inactive or there is no current alarm with a next time.
	 */
	private void configureNextAlarm() {

		int time = 0, window = 0;
		// Calculates alarm time and window
		if (getAlarmingState()) {

			int zone = TimeUtils.getGmtTimeZoneOffset();
			if (currentAlarm != null && currentAlarm.getNextAlarmTime() != null) {

				// Adds the offset from TimeUtils to the epoch-second next time before narrowing to
				// int.
				time = (int) (currentAlarm.getNextAlarmTime() + zone);

				// Treating the start and end as seconds of the day, as the bedtime arithmetic
				// does, the window is in minutes: 25200 to 27000 gives 30. An overnight window of
				// 85800 to 600 gives -1420, and adding 1440 gives 20.
				long diff = (long) ((currentAlarm.getTimeEnd() - currentAlarm.getTimeStart()) / 60);
				if (diff < 0) {

					diff += 24 * 60;
				}

				// Clamps anything still negative after the one-day wrap to 0.
				diff = diff < 0 ? 0 : diff;

				window = (int) diff;
			}
		}

		DataParserManager.getInstance().setAlgConfigurationParam(AlgInterface.ConfigType.ParamSmartWake_Time.getId(), time);
		DataParserManager.getInstance().setAlgConfigurationParam(AlgInterface.ConfigType.ParamSmartWake_Window.getId(), window);
		DataParserManager.getInstance().configureAlgs(false, null);
	}

	/**
	 * Builds the reminder on the calendar day of the next alarm, in the default time zone, with
	 * the hour and minute taken from bedTimeReminder seconds: 81000 gives 22:30. A reminder later
	 * than timeEnd, such as 81000 against 25200, belongs to the evening before, so one day is
	 * subtracted. It then cancels, schedules or fires at once, using the marker so a past reminder
	 * is sent only once per alarm time.
	 */
	private void initBedTimeReminder() {

		Calendar bedTimeReminderCalendar = Calendar.getInstance();
		bedTimeReminderCalendar.setTimeInMillis(currentAlarm.getNextAlarmTime() * 1000L);
		bedTimeReminderCalendar.set(Calendar.MILLISECOND, 0);
		bedTimeReminderCalendar.set(Calendar.SECOND, 0);
		bedTimeReminderCalendar.set(Calendar.MINUTE, (int) (currentAlarm.getBedTimeReminder() % 3600 / 60));
		bedTimeReminderCalendar.set(Calendar.HOUR_OF_DAY, (int) (currentAlarm.getBedTimeReminder() / 3600));
		if (currentAlarm.getBedTimeReminder() > currentAlarm.getTimeEnd()) {
			bedTimeReminderCalendar.add(Calendar.DAY_OF_MONTH, -1);
		}

		// First, cancel any existing broadcast.
		Intent recommendedSleepIntent = new Intent(context, ESAlarmBroadcastReceiver.class);
		recommendedSleepIntent.putExtra("com.cynerel.sdk.ESAlarmBroadcastReceiver.ALARM_TYPE", ESAlarmBroadcastReceiver.TYPE_RECOMMENDED_GO_TO_SLEEP);
		PendingIntent recommendedSleepIntentPending = PendingIntent.getBroadcast(context, ESAlarmBroadcastReceiver.TYPE_RECOMMENDED_GO_TO_SLEEP, recommendedSleepIntent, 0);
		// Only one bedtime reminder can be pending, so a reminder from an earlier alarm or setting
		// cannot fire alongside this one.
		alarmManager.cancel(recommendedSleepIntentPending);

		// Check if bed time reminder is in future or is it need to be sent now
		if (bedTimeReminderCalendar.after(Calendar.getInstance())) {
			// Bed time reminder is in future
			setAlarm(AlarmManager.RTC_WAKEUP, bedTimeReminderCalendar.getTimeInMillis(), recommendedSleepIntentPending);
		} else {
			// Check if bed time reminder was already sent for this alarm
			Long bedTimeReminderTime = SharedPreferencesManager.getInstance().getLong("lobals.Keys.Cynerel.kBedtimeAlarmLastNotified", -1L);
			if (bedTimeReminderTime != -1) {
				// Both sides are milliseconds of the alarm's next time, so repeated
				// setAlarmingState calls for the same alarm do not resend the reminder.
				if (bedTimeReminderTime != currentAlarm.getNextAlarmTime() * 1000L) {
					// Bed time reminder was sent for another time, send now
					SharedPreferencesManager.getInstance().putLong("lobals.Keys.Cynerel.kBedtimeAlarmLastNotified", currentAlarm.getNextAlarmTime() * 1000L);
					setAlarm(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), recommendedSleepIntentPending);
				}
			} else {
				// Bed time reminder wasn't sent, send now
				SharedPreferencesManager.getInstance().putLong("lobals.Keys.Cynerel.kBedtimeAlarmLastNotified", currentAlarm.getNextAlarmTime() * 1000L);
				setAlarm(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), recommendedSleepIntentPending);
			}
		}
	}

	/**
	 * When the user gets into bed during persistent snooze, the alarm is re-invoked. If an exit
	 * had been recorded, the pending persistent-snooze deadline is cancelled. invokeAlarm here
	 * still reads the previous isInBed and alarmingOOB, because both are updated only at the end.
	 */
	void setIsInBed(boolean isInBed) {


		if (isInBed) {
			if (currentAlarm != null && currentAlarm.getSnoozeType() == ESAlarm.AlarmSnoozeType.PersistentSnooze) {
				// If user comes back to bed in persistent snooze mode, invoke the alarm again
				LoggerManager.getInstance().writeDebugDataToLog(TAG, "Call invoke alarm in persistent snooze from alarm clock manager");
				invokeAlarm();
				if (lastTimeInBed != null) {
					Intent updateAlarm = new Intent(context, ESAlarmBroadcastReceiver.class);
					updateAlarm.putExtra("com.cynerel.sdk.ESAlarmBroadcastReceiver.ALARM_TYPE", ESAlarmBroadcastReceiver.TYPE_PERSISTENT_SNOOZE);
					PendingIntent alarmIntent = PendingIntent.getBroadcast(context, ESAlarmBroadcastReceiver.TYPE_PERSISTENT_SNOOZE, updateAlarm, 0);

					alarmManager.cancel(alarmIntent);
				}
			}
		} else {

			// Recorded before stopPersistentAlarm, which adds the snooze limit to this value.
			lastTimeInBed = System.currentTimeMillis();
			if (currentAlarm != null && currentAlarm.getSnoozeType() == ESAlarm.AlarmSnoozeType.PersistentSnooze && isAlarming) {
				// Left bed while in persistent snooze mode
				LoggerManager.getInstance().writeDebugDataToLog(TAG, "User exit of bed stop persistent snooze");
				stopPersistentAlarm();
				Intent stopPersistentIntent = new Intent(STOP_PERSISTENT_SNOOZE);
				stopPersistentIntent.putExtra(EXTRAS_ALARM_ID, getCurrentAlarm().getId());
				LocalBroadcastManager.getInstance(context).sendBroadcast(stopPersistentIntent);
			}
		}

		// OOB mode (Out Of Bed)
		alarmingOOB = this.isInBed && !isInBed && BLEManager.getInstance().getConnectedSensor() != null;
		LoggerManager.getInstance().writeDebugDataToLog(TAG, String.format(Locale.US, "Alarm bed state: %s", alarmingOOB));
		this.isInBed = isInBed;
	}

	public ESAlarm getCurrentAlarm() {

		return currentAlarm;
	}

	/**
	 * Refreshes the current alarm and does nothing while a worker update is pending. Times are
	 * compared in epoch seconds. Out-of-bed mode only reschedules; otherwise it rings when the
	 * timing conditions hold and the user is in bed or no sensor is connected.
	 */
	void invokeAlarm() {

		LoggerManager.getInstance().writeDebugDataToLog(TAG, "Alarm invoke called");
		currentAlarm = getClosestAlarm();

		LoggerManager.getInstance().writeDebugDataToLog(TAG, "Is updating alarm " + isUpdatingAlarm);
		if (!isUpdatingAlarm) {

			long currentTime = System.currentTimeMillis() / 1000L;
			boolean alarmNotAlarming = !isAlarming && getAlarmingState() && currentAlarm != null;
			// With the 300000 ms delay, a snooze at 9000000 ms allows a new ring from 9300 s
			// onward.
			boolean addedSnoozeDelay = (lastSnoozeTime == null || currentTime - (lastSnoozeTime / 1000L) >= smartAlarmSnoozeDelay / 1000L);
			// Ringing window from the next time minus the alarm's span to 30 s after it: next
			// 10000 with a span of 1800 gives 8200 to 10030.
			boolean alarmInRange = (currentAlarm != null && (currentAlarm.getNextAlarmTime() - (currentAlarm.getTimeEnd() - currentAlarm.getTimeStart()) <= currentTime) && (currentAlarm.getNextAlarmTime() + 30 >= currentTime));
			boolean alarmInSnooze = (lastSnoozeTime != null && currentTime - (lastSnoozeTime / 1000L) >= smartAlarmSnoozeDelay / 1000L);
			// The persistent window also covers the snooze limit after leaving bed, once the
			// ringing window has begun: an exit at 9000000 ms with 5400000 ms extends it to 14400
			// s.
			boolean alarmInPersistentRange = alarmInRange || ((lastTimeInBed != null)
							&& currentTime <= (lastTimeInBed / 1000L + persistentSnoozeLimitTime / 1000)
							&& currentTime >= (lastTimeInBed / 1000L)
							&& currentAlarm != null && (currentTime >= currentAlarm.getNextAlarmTime() - (currentAlarm.getTimeEnd() - currentAlarm.getTimeStart())));

			if (alarmingOOB) {

				// In out of bed mode, reschedule for next alarm time unless in the persistent range
				if (!alarmInPersistentRange) {
					updateNextAlarmTime(false);
				}
			} else {

				// If not alarming and past the snooze delay, or the sensor is not connected - show alarm
				if (((alarmNotAlarming && addedSnoozeDelay) || (!isAlarming && BLEManager.getInstance().getConnectedSensor() == null))) {
					// In case of regular alarm, or persistent attempt to trigger, if not in range - reschedule
					if (alarmInRange || alarmInSnooze || alarmInPersistentRange) {
						// With a sensor connected, the alarm rings only if the last reported state
						// is in bed.
						if (isInBed || BLEManager.getInstance().getConnectedSensor() == null) {
							startAlarm();
						}
					} else {
						// A trigger outside every window moves the schedule on instead of ringing.
						updateNextAlarmTime(false);
					}
				}
			}
		}
	}

	/**
	 * Only acts while ringing. At 1000000 ms with the default delay, the snooze broadcast is armed
	 * for 1300000 ms. The ringing flag is cleared so invokeAlarm's snooze checks can ring again
	 * after the delay.
	 */
	public void snoozeAlarm() {

		if (isAlarming) {

			LoggerManager.getInstance().writeDebugDataToLog(TAG, "Alarm snoozed by user");
			lastSnoozeTime = System.currentTimeMillis();
			nextSnoozeTime = lastSnoozeTime + smartAlarmSnoozeDelay;
			Intent updateAlarm = new Intent(context, ESAlarmBroadcastReceiver.class);
			updateAlarm.putExtra("com.cynerel.sdk.ESAlarmBroadcastReceiver.ALARM_TYPE", ESAlarmBroadcastReceiver.TYPE_SNOOZE);
			PendingIntent alarmIntent = PendingIntent.getBroadcast(context, ESAlarmBroadcastReceiver.TYPE_SNOOZE, updateAlarm, 0);

			setAlarm(AlarmManager.RTC_WAKEUP, nextSnoozeTime, alarmIntent);
			setIsAlarming(false);
		}
	}

	/**
	 * Rings again when an alarm exists and no sensor is connected, or when the algorithms report
	 * the user in bed. Otherwise it clears ringing and performs an offline stop, which reschedules
	 * the alarm.
	 */
	void checkSnooze() {

		currentAlarm = getClosestAlarm();
		if ((currentAlarm != null && BLEManager.getInstance().getConnectedSensor() == null) || DataParserManager.getInstance().isUserInBed()) {

			LoggerManager.getInstance().writeDebugDataToLog(TAG, "Alarm re-invoked by snooze - user is in bed");
			startAlarm();
		} else {

			LoggerManager.getInstance().writeDebugDataToLog(TAG, "Alarm NOT re-invoked by snooze - user is NOT in bed");
			setIsAlarming(false);
			LoggerManager.getInstance().writeDebugDataToLog(TAG, "Snooze stopped because we are out of range");
			stopAlarm(true);
		}
	}

	/**
	 * The public stop always counts as an offline stop for calculateNextAlarmTime.
	 */
	public void stopAlarm() {

		stopAlarm(true);
	}

	/**
	 * currentAlarm is refreshed first so the worker recomputes the earliest enabled alarm. The
	 * ringing flag clears at once, while the database update happens later on the worker thread.
	 */
	private void stopAlarm(boolean isOfflineStop) {

		currentAlarm = getClosestAlarm();
		LoggerManager.getInstance().writeDebugDataToLog(TAG, "Alarm Stopped");
		lastSnoozeTime = null;
		nextSnoozeTime = null;
		lastTimeInBed = null;
		updateNextAlarmTime(isOfflineStop);
		setIsAlarming(false);
	}

	/**
	 * Keeps lastTimeInBed and arms the persistent-snooze broadcast for the end of the limit: an
	 * exit at 9000000 ms plus 5400000 ms gives 14400000 ms.
	 */
	private void stopPersistentAlarm() {

		setIsAlarming(false);
		lastSnoozeTime = null;
		nextSnoozeTime = null;
		Intent updateAlarm = new Intent(context, ESAlarmBroadcastReceiver.class);
		updateAlarm.putExtra("com.cynerel.sdk.ESAlarmBroadcastReceiver.ALARM_TYPE", ESAlarmBroadcastReceiver.TYPE_PERSISTENT_SNOOZE);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, ESAlarmBroadcastReceiver.TYPE_PERSISTENT_SNOOZE,
						updateAlarm, 0);
		setAlarm(AlarmManager.RTC_WAKEUP, lastTimeInBed + persistentSnoozeLimitTime, alarmIntent);
	}

	/**
	 * Cancels pending system alarms only; the database, the persisted flag and the ringing state
	 * are left as they are.
	 */
	public void stopOfflineAlarm() {

		// Cancel next alarm time intent (absolute)
		Intent updateAlarm = new Intent(context, ESAlarmBroadcastReceiver.class);
		updateAlarm.putExtra("com.cynerel.sdk.ESAlarmBroadcastReceiver.ALARM_TYPE", ESAlarmBroadcastReceiver.TYPE_ALARM);
		PendingIntent alarmIntentNext = PendingIntent.getBroadcast(context, ESAlarmBroadcastReceiver.TYPE_ALARM, updateAlarm, 0);

		// cancel matches by request code and Intent.filterEquals, which ignores extras, so the
		// request code selects which scheduled broadcast is removed.
		alarmManager.cancel(alarmIntentNext);

		// Cancel recommended go to sleep time intent (absolute)
		Intent recommendedSleepIntent = new Intent(context, ESAlarmBroadcastReceiver.class);
		recommendedSleepIntent.putExtra("com.cynerel.sdk.ESAlarmBroadcastReceiver.ALARM_TYPE", ESAlarmBroadcastReceiver.TYPE_RECOMMENDED_GO_TO_SLEEP);
		PendingIntent recommendedSleepIntentPending = PendingIntent.getBroadcast(context, ESAlarmBroadcastReceiver.TYPE_RECOMMENDED_GO_TO_SLEEP, recommendedSleepIntent, 0);
		alarmManager.cancel(recommendedSleepIntentPending);

		// Cancel persistent alarm intent (approx)
		Intent updateAlarmPeristent = new Intent(context, ESAlarmBroadcastReceiver.class);
		updateAlarm.putExtra("com.cynerel.sdk.ESAlarmBroadcastReceiver.ALARM_TYPE", ESAlarmBroadcastReceiver.TYPE_PERSISTENT_SNOOZE);
		PendingIntent alarmIntentPersistent = PendingIntent.getBroadcast(context, ESAlarmBroadcastReceiver.TYPE_PERSISTENT_SNOOZE,
						updateAlarm, 0);
		alarmManager.cancel(alarmIntentPersistent);

		// Cancel snooze alarm intent (approx)
		Intent updateAlarmSnooze = new Intent(context, ESAlarmBroadcastReceiver.class);
		updateAlarm.putExtra("com.cynerel.sdk.ESAlarmBroadcastReceiver.ALARM_TYPE", ESAlarmBroadcastReceiver.TYPE_SNOOZE);
		PendingIntent alarmIntentSnooze = PendingIntent.getBroadcast(context, ESAlarmBroadcastReceiver.TYPE_SNOOZE,
						updateAlarm, 0);
		alarmManager.cancel(alarmIntentSnooze);

	}

	/**
	 * The flag is set before the broadcast so later invokeAlarm checks see the alarm as ringing;
	 * getCurrentAlarm() must be non-null here.
	 */
	private void startAlarm() {

		setIsAlarming(true);

		Intent alarmInvoked = new Intent(INVOKE_ALARM);
		alarmInvoked.putExtra(ESAlarmManager.EXTRAS_ALARM_ID, getCurrentAlarm().getId());
		context.sendBroadcast(alarmInvoked);
		LoggerManager.getInstance().writeDebugDataToLog(TAG, String.format(Locale.US, "Alarm invoke send for:\n %s", new Gson()
						.toJson(getCurrentAlarm())));
	}

	private void setIsAlarming(boolean isAlarming) {

		this.isAlarming = isAlarming;
	}

	private boolean isAlarmInRange() {

		long currentTime = System.currentTimeMillis() / 1000L;

		boolean isAlarmInRange = false;
		if (!isAlarming) {
			boolean alarmNotNull = currentAlarm != null;
			boolean alarmInRange = false;
			boolean alarmInPersistentRange = false;
			boolean alarmOn = false;
			boolean alarmIsSmart = false;
			boolean alarmIsPersistent = false;
			if (alarmNotNull) {
				alarmInRange = (currentAlarm.getNextAlarmTime() - (currentAlarm.getTimeEnd() - currentAlarm.getTimeStart()) <= currentTime)
								&& (currentAlarm.getNextAlarmTime() + 30 >= currentTime);
				alarmInPersistentRange = alarmInRange || ((lastTimeInBed != null)
								&& currentTime <= (lastTimeInBed / 1000L + persistentSnoozeLimitTime / 1000)
								&& currentTime >= (lastTimeInBed / 1000L)
								&& (currentTime >= (currentAlarm.getNextAlarmTime() - (currentAlarm.getTimeEnd() - currentAlarm.getTimeStart()))));
				alarmOn = currentAlarm.getOn();
				alarmIsSmart = currentAlarm.getSnoozeType() == ESAlarm.AlarmSnoozeType.SmartSnooze;
				alarmIsPersistent = currentAlarm.getSnoozeType() == ESAlarm.AlarmSnoozeType.PersistentSnooze;
				Log.d("Alarm", "currentAlarm.getNextAlarmTime - " + currentAlarm.getNextAlarmTime());
				Log.d("Alarm", "isInRange - " + alarmInRange);
				Log.d("Alarm", "isPersistentRange - " + alarmInPersistentRange);
				Log.d("Alarm", "isAlarmOn - " + alarmOn);
				Log.d("Alarm", "isSmartSnooze - " + alarmIsSmart);
				Log.d("Alarm", "isPersistentSnooze - " + alarmIsPersistent);
				Log.d("Alarm", "isAlarmInRange - " + (((alarmNotNull && alarmOn) && ((alarmIsSmart && alarmInRange) || (alarmIsPersistent && alarmInPersistentRange)) && lastSnoozeTime == null)
								|| (!alarmIsPersistent && lastSnoozeTime != null
								&& nextSnoozeTime / 1000L <= currentTime)));
			}
			isAlarmInRange = ((alarmNotNull && alarmOn) && ((alarmIsSmart && alarmInRange) || (alarmIsPersistent && alarmInPersistentRange)) && lastSnoozeTime == null)
							|| (!alarmIsPersistent && lastSnoozeTime != null
							&& nextSnoozeTime / 1000L <= currentTime);
		}
		return isAlarmInRange;
	}

	/**
	 * Earliest next time among enabled alarms as a detached copy, or null when none is on.
	 */
	private ESAlarm getClosestAlarm() {

		Realm realm = Realm.getDefaultInstance();
		RealmResults<ESAlarm> allAlarmsDB = realm.where(ESAlarm.class).equalTo("isOn", 1).
						findAllSorted("nextAlarmTime", Sort.ASCENDING);
		ESAlarm nextAlarm = null;
		if (allAlarmsDB.size() > 0) {

			nextAlarm = realm.copyFromRealm(allAlarmsDB.first());
		}
		realm.close();
		return nextAlarm;
	}

	/**
	 * The flag is raised before posting so invokeAlarm is blocked from the moment this returns.
	 * The worker recomputes the current alarm first and then every other enabled alarm already in
	 * the past. It then re-arms through setAlarmingState and only afterwards clears the flag.
	 */
	private void updateNextAlarmTime(final boolean isOfflineStop) {

		LoggerManager.getInstance().writeDebugDataToLog(TAG, "Start updating alarm");
		isUpdatingAlarm = true;
		workerHandler.post(new Runnable() {
			@Override
			public void run() {

				LoggerManager.getInstance().writeDebugDataToLog(TAG, "Start updating alarm in thread");
				if (currentAlarm != null) {

					if (currentAlarm.getNextAlarmTime() < System.currentTimeMillis() / 1000L) {

					}
					// Replaces the shared reference with the stored copy that holds the newly
					// calculated next time.
					currentAlarm = updateAlarmInDB(currentAlarm, isOfflineStop);
				}
				// Each helper opens and closes its own Realm on this worker thread, since Realm
				// instances cannot be shared across threads.
				List<ESAlarm> pastAlarms = getAlarmsInPast();
				for (ESAlarm alarm : pastAlarms) {

					if (currentAlarm == null || !currentAlarm.getId().equals(alarm.getId())) {

						updateAlarmInDB(alarm, false);
					} else {

						// Stops at the first past alarm with the current alarm's id, so entries
						// after it in the result are left for a later pass.
						break;
					}
				}
				setAlarmingState(getAlarmingState());
				isUpdatingAlarm = false;
				LoggerManager.getInstance().writeDebugDataToLog(TAG, "Done updating alarm in thread");
				LoggerManager.getInstance().writeDebugDataToLog(TAG, "Updated alarms: " + new Gson().toJsonTree(getAllAlarms()));
			}
		});
	}

	/**
	 * Runs only with a logged-in user and fetches the records stored under the ESAlarm type name
	 * for the user's email. Each record's content is upserted as a JSON array, the same shape
	 * updateServerAlarms uploads. After each record, enabled alarms are re-armed and ALARM_UPDATED
	 * is sent. Failures are only logged.
	 */
	private void getAlarmsFromServer() {

		if (UserManager.getUser() != null) {
			// Get Alarms from server
			NetworkAPIManager.getInstance().getCustomRecord(UserManager.getUser().getEmail(),
							ESAlarm.class.getSimpleName(), new Response.Listener<CustomRecordArrayResponse>() {
						@Override
						public void onResponse(CustomRecordArrayResponse response) {
							if (response != null) {
								LoggerManager.getInstance().writeDebugDataToLog(TAG, String.format(Locale.US, "Download all Alarms from cloud:\n %s", new Gson()
												.toJson(response)));
								if (response.getErrorCode() == 0 && response.getData() != null) {
									ArrayList<CustomRecord> cloudAlarms = (ArrayList<CustomRecord>) response.getData();

									for (CustomRecord alarm : cloudAlarms) {
										Realm realm = Realm.getDefaultInstance();
										realm.beginTransaction();
										realm.createOrUpdateAllFromJson(ESAlarm.class, alarm.getContent());
										realm.commitTransaction();
										realm.close();
										if (getOnAlarms().size() > 0) {
											setAlarmingState(true);
										}
										LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ESAlarmManager.ALARM_UPDATED));
										LoggerManager.getInstance().writeDebugDataToLog(TAG, String.format(Locale.US, "Save all Alarms to DB successfully:\n %s", new Gson()
														.toJson(getAllAlarms())));
									}
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

							LoggerManager.getInstance().writeDebugDataToLog(TAG, String.format(Locale.US, "Download all Alarms from cloud failed:\n %s", error
											.toString()));
						}
					}
			);
		}
	}

	/**
	 * Uploads the full local list as one JSON array under the user's email and the ESAlarm type
	 * name, so the cloud copy becomes whatever is stored locally. Nothing is sent without a user,
	 * and failures are only logged.
	 */
	private void updateServerAlarms() {

		if (UserManager.getUser() == null) {
			return;
		}
		List<ESAlarm> allAlarms = getAllAlarms();
		ArrayList<ESAlarm> updatedAlarmsArray = new ArrayList<>(allAlarms);
		// Upload alarms to server
		String updatedAlarmsJson = new Gson().toJsonTree(updatedAlarmsArray).toString();
		NetworkAPIManager.getInstance().setCustomRecord(UserManager.getUser().getEmail(), ESAlarm.class.getSimpleName(),
						updatedAlarmsJson, new Response.Listener<CustomRecordResponse>() {
							@Override
							public void onResponse(CustomRecordResponse response) {

								LoggerManager.getInstance().writeDebugDataToLog(TAG, String.format(Locale.US, "Alarm uploaded to cloud:\n %s", new Gson()
												.toJson(response)));
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {

								LoggerManager.getInstance().writeDebugDataToLog(TAG, String.format(Locale.US, "Alarm uploaded to cloud failed:\n %s", error
												.toString()));
							}
						}
		);
	}

	/**
	 * Removes the ESAlarm record without a user check; the result is only logged.
	 */
	private void deleteAllAlarmsFromServer() {

		// Delete all alarms from server
		NetworkAPIManager.getInstance().deleteCustomRecord(ESAlarm.class.getSimpleName(), new Response.Listener<BaseErrorResponse>() {
					@Override
					public void onResponse(BaseErrorResponse response) {

						LoggerManager.getInstance().writeDebugDataToLog(TAG, String.format(Locale.US, "All Alarms deleted in cloud:\n %s", new Gson()
										.toJson(response)));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						LoggerManager.getInstance().writeDebugDataToLog(TAG, String.format(Locale.US, "All Alarms deleted in cloud failed:\n %s", error
										.toString()));
					}
				}
		);
	}

	/**
	 * Chooses the scheduling call by API level: set below KitKat, setExact from KitKat up to
	 * Lollipop, and setExactAndAllowWhileIdle from Marshmallow so the broadcast can fire in Doze.
	 * time is epoch milliseconds for RTC_WAKEUP.
	 */
	private void setAlarm(int type, long time, PendingIntent pendingIntent) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			alarmManager.set(type, time, pendingIntent);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			alarmManager.setExact(type, time, pendingIntent);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			alarmManager.setExactAndAllowWhileIdle(type, time, pendingIntent);
		}
	}
}
