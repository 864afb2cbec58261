/*
 * Shows the live sensor state, heart and respiratory rates, time in bed and the Fresh Wake alarm
 * before sleep, and can prompt the user to write a diary entry. Views are bound in onViewCreated,
 * and onResume then registers the two receivers and refreshes connectivity and alarm state from
 * BLEManager and ESAlarmManager. Connectivity broadcasts go to updateConnectivityStatus, and
 * real-time readings go to handleNewRealTimeData, which feeds updateUiWithNewData and the shared
 * pump animation. A sensor connection can also arm a delayed diary reminder through
 * mDiaryReminderHandler, guarded by the isDiaryReminderPoppedUp flag.
 */
package com.obnomex.icon.viewcontrollers.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnomex.icon.R;
import com.obnomex.icon.global.Utilities;
import com.obnomex.icon.utils.TimeUtils;
import com.obnomex.icon.viewcontrollers.activities.JournalActivity;
import com.obnomex.icon.viewcontrollers.alarm.FreshWakeListActivity;
import com.obnomex.icon.viewcontrollers.settings.activities.SensorSettingsActivity;
import com.sdk.datamodel.ReadingRecord;
import com.sdk.datamodel.realmObjects.ESAlarm;
import com.sdk.managers.BLE.BLEManager;
import com.sdk.managers.ESAlarmManager;
import com.sdk.managers.HistoryManager;
import com.sdk.managers.SharedPreferencesManager;
import com.sdk.managers.UserManager;

import java.util.Locale;

/**
 * Screen shown before sleep: sensor connection, live heart and respiratory rate, time in bed and
 * the Fresh Wake alarm. The receivers are registered in onResume, once, and removed in onDetach, so
 * a sensor that connects while another screen is in front still sets the diary reminder.
 */
public class GoodNightFragment extends Fragment
{
	private TextView mSensorStateText;
	private ImageView mSensorStateIcon;
	private TextView mHrTv;
	private TextView mRrTv;
	private ImageView mHrImg;
	private ImageView mRrImg;
	private TextView mInBedStatusTv;
	private TextView mSleepTimeTv;
	private View mAlarmLayout;
	private SwitchCompat mFreshWakeSwitch;
	/**
	 * Read once in onViewCreated, so every alarm time shown while this view exists uses that
	 * format.
	 */
	private boolean is24Hour;
	private TextView mAlarmStatusTextView;
	private TextView mAlarmTimeTextView;
	/**
	 * Receives parsed real-time readings; the ReadingRecord travels as a Serializable extra.
	 */
	private BroadcastReceiver mRealTimeDataReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			ReadingRecord readingData = (ReadingRecord) intent.getSerializableExtra("intent.broadcast.global.extra_reading_record");
			// handleNewRealTimeData writes to views bound in onViewCreated, so records are dropped
			// unless the fragment is attached and added; a record missing from the intent is
			// ignored too.
			if (!isDetached() && readingData != null && isAdded())
			{
				handleNewRealTimeData(readingData);
			}
		}
	};

	/**
	 * Handles both connect and disconnect actions. The view update is guarded by isAdded, but the
	 * reminder arming below runs even when the fragment is not added.
	 */
	private BroadcastReceiver mSensorConnectivityReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (isAdded())
			{
				//A new sensor has connected
				if (intent.getAction().equals("com.cynerel.bluetooth.le.kBroadcastBLEConnectedToSensor"))
				{
					updateConnectivityStatus(true);
				}
				//Sensor disconnected
				else if (intent.getAction().equals("com.cynerel.bluetooth.le.kBroadcastBLEDisconnectedFromSensor"))
				{
					updateConnectivityStatus(false);
				}
			}
			// Set the diary reminder timer
			if (intent.getAction().equals("com.cynerel.bluetooth.le.kBroadcastBLEConnectedToSensor") &&
					SharedPreferencesManager.getInstance().getBoolean("Globals.SharedPref.DiaryReminder", false)
					&& !isDiaryReminderPoppedUp)
			{
				// The reminder fires 15000 ms (15 s) after the first connection. The flag then
				// stops later connections from posting it again, and nothing in this class sets it
				// back to false.
				mDiaryReminderHandler.postDelayed(diaryReminderRunnable, 15000);
				isDiaryReminderPoppedUp = true;
			}
		}
	};
	private boolean isDiaryReminderPoppedUp = false;

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the fragment, so the
	 * reminder runnable and its dialog run on that thread.
	 */
	private final Handler mDiaryReminderHandler = new Handler();

	/**
	 * Re-checks every condition when it runs: the reminder preference is still on, a sensor is
	 * still connected, and no diary exists for today for the current user, with the day taken from
	 * the current time in epoch seconds. If any check fails it stops without reposting. If the
	 * fragment is not resumed it retries every 15 s.
	 */
	Runnable diaryReminderRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			if (SharedPreferencesManager.getInstance().getBoolean("Globals.SharedPref.DiaryReminder", false)
					&& BLEManager.getInstance().getConnectedSensor() !=null
					&& HistoryManager.getInstance().getDayDiary(System.currentTimeMillis() / 1000,
					UserManager.getUser().getEmail()) == null)
			{
				if (isResumed())
				{
					new AlertDialog.Builder(getContext(), R.style.AlertTheme)
							.setTitle(R.string.diary_reminder_title)
							.setMessage(R.string.diary_reminder_message)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									// Request code 1111 matches the diary menu action. Because the
									// call goes through getActivity(), the result is delivered to
									// the activity, not this fragment.
									getActivity().startActivityForResult(new Intent(getActivity(), JournalActivity.class), 1111);
								}
							}).setNegativeButton(R.string.no, null)
							.show();
				}
				// If not resumed - check again in 15 seconds
				else
				{
					mDiaryReminderHandler.postDelayed(diaryReminderRunnable, 15000);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_good_night, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		is24Hour = Utilities.getTimeFormatType();

		// Views must be bound here, because onResume calls updateConnectivityStatus and
		// updateAlarmStatus straight away, and the receivers write to the same fields.
		initUiRefs(view);
		setOnClickListeners();

	}

	@Override
	public void onResume()
	{
		super.onResume();

		// A receiver registered twice would get each broadcast twice.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRealTimeDataReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSensorConnectivityReceiver);
		// Register new data received
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRealTimeDataReceiver, new IntentFilter("intent.broadcast.global.Data_Parser_Raw_RealTime_Data_Loaded"));

		// Register sensor connectivity
		IntentFilter bleServiceGatFilter = new IntentFilter("com.cynerel.bluetooth.le.kBroadcastBLEDisconnectedFromSensor");
		// One filter carries both actions; the receiver tells them apart by intent action.
		bleServiceGatFilter.addAction("com.cynerel.bluetooth.le.kBroadcastBLEConnectedToSensor");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSensorConnectivityReceiver, bleServiceGatFilter);

		// Update status (e.g. changes that happened while on background)
		updateConnectivityStatus(BLEManager.getInstance().getConnectedSensor() != null);
		// setChecked fires the switch listener when the value changes, so that listener also
		// writes this state back to ESAlarmManager.
		updateAlarmStatus(ESAlarmManager.getInstance().getAlarmingState());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.menu_good_night, menu);
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Opens the diary with the same request code the reminder dialog uses.
		if (item.getItemId() == R.id.action_open_diary)
			getActivity().startActivityForResult(new Intent(getActivity(), JournalActivity.class), 1111);

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy()
	{
		// Drops any pending reminder post so the runnable cannot run, or show a dialog, after the
		// fragment is destroyed.
		mDiaryReminderHandler.removeCallbacks(diaryReminderRunnable);
		super.onDestroy();
	}

	@Override
	public void onDetach()
	{
		// Pairs with the registration in onResume; getActivity() is still set here because
		// super.onDetach has not run yet.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRealTimeDataReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSensorConnectivityReceiver);
		super.onDetach();
	}

	private void initUiRefs(View root)
	{
		mSensorStateText = (TextView) root.findViewById(R.id.before_sleep_sensor_state_text);
		mSensorStateIcon = (ImageView) root.findViewById(R.id.before_sleep_sensor_state_icon);
		mHrTv = (TextView) root.findViewById(R.id.good_night_hr_tv);
		mRrTv = (TextView) root.findViewById(R.id.good_night_rr_tv);
		mHrImg = (ImageView) root.findViewById(R.id.good_night_hr_img);
		mRrImg = (ImageView) root.findViewById(R.id.good_night_rr_img);
		mInBedStatusTv = (TextView) root.findViewById(R.id.good_night_in_bed_state_tv);
		mSleepTimeTv = (TextView) root.findViewById(R.id.good_night_sleep_time_clock_tv);
		mAlarmLayout = root.findViewById(R.id.good_night_alarm_layout);
		mFreshWakeSwitch = (SwitchCompat) root.findViewById(R.id.good_night_fresh_wake_switch);
		mAlarmStatusTextView = (TextView) root.findViewById(R.id.good_night_status_textView);
		mAlarmTimeTextView = (TextView) root.findViewById(R.id.good_night_alarm_time_textView);

	}

	private void setOnClickListeners()
	{
		mAlarmLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(getActivity(), FreshWakeListActivity.class));
			}
		});
		// Writes the new state to ESAlarmManager first and then reads it back. If the state reads
		// false right after being set to true, no alarm could be turned on, so the alarm list
		// opens instead of the status text being updated.
		mFreshWakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Set alarming state to selected state
				ESAlarmManager.getInstance().setAlarmingState(isChecked);

				if (isChecked)
				{
					// Check if can't set new alarm
					if (!ESAlarmManager.getInstance().getAlarmingState())
					{
						// Open alarms screen
						startActivity(new Intent(getActivity(), FreshWakeListActivity.class));
					}
					// New state is on and can set new alarm - set on text according to day and hour
					else
					{
						changeAlarmStatusText(true);
					}
				}
				// New state is off, set off text in status
				else
				{
					changeAlarmStatusText(false);
				}

			}
		});
		// The text is made clickable only while disconnected, because updateConnectivityStatus
		// toggles it after this listener is set.
		mSensorStateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SensorSettingsActivity.class));

			}
		});
	}

	/**
	 * With alarming active but no current alarm, both texts keep their previous content. Equal
	 * start and end times give a single time, while different ones give a "start - end" range with
	 * the start formatted without AM/PM. For example, start and end both 25200 show one time,
	 * whereas 25200 and 27000 show a range.
	 */
	private void changeAlarmStatusText(boolean isAlarmingActive)
	{
		if (isAlarmingActive)
		{
			ESAlarm currentAlarm = ESAlarmManager.getInstance().getCurrentAlarm();
			if (currentAlarm != null)
			{
				// Set the day and alarm hour
				if (currentAlarm.getTimeStart().longValue() == currentAlarm.getTimeEnd().longValue())
				{
					mAlarmStatusTextView.setText(String.format(Locale.US, "%s", Utilities.getAlarmingDay(getResources(), currentAlarm.getRepeatingDays())));
					mAlarmTimeTextView.setText(String.format("%s", TimeUtils.convertSecsToTimeString(currentAlarm.getTimeStart().longValue(), is24Hour)));
				}
				else
				{
					mAlarmStatusTextView.setText(String.format(Locale.US, "%s", Utilities.getAlarmingDay(getResources(), currentAlarm.getRepeatingDays())));
					mAlarmTimeTextView.setText(String.format("%s - %s",
							TimeUtils.convertSecsToTimeStringWithoudAMPM(currentAlarm.getTimeStart().longValue(), is24Hour),
							TimeUtils.convertSecsToTimeString(currentAlarm.getTimeEnd().longValue(), is24Hour)));
				}
			}
		}
		else
		{
			mAlarmStatusTextView.setText(R.string.good_night_alarm_status_no_alarms);
			mAlarmTimeTextView.setText("");
		}
	}

	/**
	 * On connect, a 00:00:00 placeholder is shown at 60sp until the first reading arrives. On
	 * disconnect, a text is shown at 50sp, and both rates are reset by passing -1, which takes the
	 * no-data branch of updateUiWithNewData.
	 */
	private void updateConnectivityStatus(boolean connected)
	{
		// Connected
		if (connected)
		{
			mSensorStateIcon.setSelected(true);
			mSensorStateText.setText(getString(R.string.status_sensor_connected));
			mSensorStateText.setClickable(false);
			mSleepTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
			mSleepTimeTv.setText("00:00:00");
			mInBedStatusTv.setVisibility(View.VISIBLE);
		}
		// Disconnected
		else
		{
			mSensorStateIcon.setSelected(false);
			mSensorStateText.setText(getString(R.string.status_sensor_disconnected));
			mSensorStateText.setClickable(true);
			mSleepTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
			mSleepTimeTv.setText(getString(R.string.disconnected_capital));
			mInBedStatusTv.setVisibility(View.INVISIBLE);
			updateUiWithNewData(-1, false, mHrTv, mHrImg);
			updateUiWithNewData(-1, false, mRrTv, mRrImg);
		}
	}

	/**
	 * Runs for each accepted reading. The out-of-bed branch changes only the label text, not its
	 * visibility, and time in bed is given to TimeUtils in seconds.
	 */
	private void handleNewRealTimeData(ReadingRecord newData)
	{
		// Set HR and RR values
		updateUiWithNewData(newData.getHeartRate(), newData.isHistoryHeartRate(), mHrTv, mHrImg);
		updateUiWithNewData(newData.getRespiratoryRate(), newData.isHistoryRespiratoryRate(), mRrTv, mRrImg);

		// Check if in bed and set view accordingly
		if (newData.isInBed())
		{
			mInBedStatusTv.setText(getString(R.string.time_in_bed));
			mInBedStatusTv.setVisibility(View.VISIBLE);
		}
		else
		{
			mInBedStatusTv.setText(getString(R.string.time_out_of_bed));
		}

		// Set time in bed
		mSleepTimeTv.setText(TimeUtils.convertSecsToTimeWithSecString(newData.getTimeInBed()));
	}

	/**
	 * Positive values are shown as numbers. Historical values are dimmed to 0.5 alpha with the
	 * icon animation stopped, while live values get full alpha and the pump animation. Exactly -1
	 * shows "--" dimmed. A value of 0 or any other negative number leaves both views as they were.
	 */
	private void updateUiWithNewData(int value, boolean isHistory, TextView tv, ImageView img)
	{
		if (value > 0)
		{
			tv.setText(String.format(Locale.US, "%d", value));
			tv.setAlpha(1f);
			img.setAlpha(1f);

			if (isHistory)
			{
				tv.setAlpha(0.5f);
				img.clearAnimation();
				img.setAlpha(0.5f);
			}
			else
			{
				startPumpAnimation(img);
			}
		}
		// No data
		else if (value == -1)
		{
			tv.setText("--");
			tv.setAlpha(0.5f);
			img.clearAnimation();
			img.setAlpha(0.5f);
		}
	}

	private void updateAlarmStatus(boolean isAlarmingActive)
	{
		mFreshWakeSwitch.setChecked(isAlarmingActive);
		changeAlarmStatusText(isAlarmingActive);
	}

	/**
	 * Acts only when v is not already animating, so repeated live readings keep one running pulse.
	 * The icon scales from 1 to 1.3 about its centre for 500 ms, then reverses, forever, giving a
	 * 1000 ms beat. Any icon already pulsing is restarted with the same animation object so that
	 * both icons beat in phase.
	 */
	private void startPumpAnimation(View v)
	{
		if (v.getAnimation() == null)
		{
			ScaleAnimation anim = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(500);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setRepeatCount(Animation.INFINITE);

			if (mHrImg.getAnimation() != null)
			{
				mHrImg.clearAnimation();
				mHrImg.startAnimation(anim);
			}

			if (mRrImg.getAnimation() != null)
			{
				mRrImg.clearAnimation();
				mRrImg.startAnimation(anim);
			}

			v.startAnimation(anim);
		}
	}
}
