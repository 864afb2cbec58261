/*
 * Full-screen alarm screen shown over the lock screen while an alarm rings. If ESAlarmManager
 * reports an alarm ringing, it takes the current alarm, starts its ringtone, shows the current
 * time and picks which snooze and stop controls appear; if not, it opens the main screen and
 * closes itself. The stop and snooze controls, and a sensor disconnect during persistent snooze,
 * each tell the alarm manager, stop the sound, set stoppedByUser and finish. stoppedByUser decides
 * whether onDestroy still has to stop the sound. The two broadcast receivers only listen between
 * onResume and onPause.
 */
package com.obnomex.icon.viewcontrollers.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnomex.icon.R;
import com.obnomex.icon.global.Utilities;
import com.obnomex.icon.managers.RingtoneManager;
import com.obnomex.icon.viewcontrollers.global.MainNavigationDrawerActivity;
import com.sdk.datamodel.realmObjects.ESAlarm;
import com.sdk.managers.BLE.BLEManager;
import com.sdk.managers.ESAlarmManager;
import com.sdk.managers.LoggerManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AlarmActivity extends AppCompatActivity {

    public static final String ALARM_ID = "com.obnomex.icon.AlarmActivity.ALARM_ID";

    private View alarmTimeLayout, tapToSnoozeView;
    private TextView alarmTimeTextView, stopAlarmTextView, tapToSnoozeTextView, persistentSnoozeTypeTextView;

    private ESAlarm currentAlarm;
    /**
     * Set by every path that has already stopped the sound itself, including the sensor-disconnect
     * receiver, so onDestroy does not stop it a second time.
     */
    private boolean stoppedByUser;
    /**
     * Maps an alarm's ringtone key to the value playSound takes; looked up once in setData.
     */
    private HashMap<String, Integer> availableRingtonesHashMap;

    /**
     * Finishes without stopping the sound or setting stoppedByUser, so the sound is stopped later
     * in onDestroy.
     */
    private BroadcastReceiver stopPersistentSnoozeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private BroadcastReceiver sensorDisconnectedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only persistent-snooze alarms end when the sensor disconnects; other snooze types
            // keep ringing.
            if (ESAlarmManager.getInstance().getCurrentAlarm() != null) {
                if (ESAlarmManager.getInstance().getCurrentAlarm().getSnoozeType() == ESAlarm.AlarmSnoozeType.PersistentSnooze) {
                    stoppedByUser = true;
                    ESAlarmManager.getInstance().stopAlarm();
                    RingtoneManager.getInstance(getApplicationContext()).stopSound();
                    finish();
                }
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the screen appear over the keyguard, turn the display on and keep it on while the
        // alarm rings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.activity_alarm);

        // When no alarm is ringing, the views are never looked up, and nothing is played.
        if (ESAlarmManager.getInstance().isAlarming()) {
            LoggerManager.getInstance().writeDebugDataToLog("AlarmActivity ", "Alarm activity opened");
            currentAlarm = ESAlarmManager.getInstance().getCurrentAlarm();
            availableRingtonesHashMap = RingtoneManager.getInstance(AlarmActivity.this).getAvailableRingtones();

            setUIRef();
            setListeners();
            setData();
        } else {
            LoggerManager.getInstance().writeDebugDataToLog("AlarmActivity ", "Call main activity");
            startActivity(new Intent(this, MainNavigationDrawerActivity.class));
            // Finishes this activity and the activities below it in the same task affinity,
            // leaving the newly started main screen.
            ActivityCompat.finishAffinity(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // These action strings must match the ones the sending side broadcasts, or the receivers
        // never fire.
        LocalBroadcastManager.getInstance(this).registerReceiver(stopPersistentSnoozeBroadcastReceiver, new IntentFilter("com.cynerel.sdk.ESAlarmManager.STOP_PERSISTENT_SNOOZE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(sensorDisconnectedBroadcastReceiver, new IntentFilter("com.cynerel.bluetooth.le.kBroadcastBLEDisconnectedFromSensor"));

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistered in onPause, so broadcasts sent while the screen is paused are not seen
        // here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopPersistentSnoozeBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sensorDisconnectedBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This also runs after the no-alarm branch of onCreate, where stoppedByUser is still
        // false, so stopSound is called there too.
        if (!stoppedByUser)
            RingtoneManager.getInstance(this).stopSound();
    }

    private void setData() {

        // Shows the current time, not the alarm's set time. At 7:05 in the evening the true branch
        // shows "19:05" and the other shows "07:05 PM".
        if (Utilities.getTimeFormatType()) {
            alarmTimeTextView.setText(new SimpleDateFormat("HH:mm").format(new Date()));
        } else {
            alarmTimeTextView.setText(new SimpleDateFormat("hh:mm a").format(new Date()));
        }

        RingtoneManager.getInstance(this).playSound(availableRingtonesHashMap.get(currentAlarm.getRingtone()), true);

        // Without a connected sensor only Stop is offered, whatever snooze type the alarm has.
        if (BLEManager.getInstance().getConnectedSensor() == null) {
            tapToSnoozeTextView.setVisibility(View.INVISIBLE);
            tapToSnoozeView.setClickable(false);
            persistentSnoozeTypeTextView.setVisibility(View.GONE);
            stopAlarmTextView.setVisibility(View.VISIBLE);

        } else {
            // With a sensor, smart snooze offers both tap-to-snooze and Stop. Persistent snooze
            // hides both, so the screen closes only through the two broadcasts. Any other type
            // leaves the views as the layout sets them.
            switch (currentAlarm.getSnoozeType()) {
                case SmartSnooze:
                    tapToSnoozeTextView.setVisibility(View.VISIBLE);
                    tapToSnoozeView.setClickable(true);
                    persistentSnoozeTypeTextView.setVisibility(View.GONE);
                    stopAlarmTextView.setVisibility(View.VISIBLE);
                    break;

                case PersistentSnooze:
                    tapToSnoozeTextView.setVisibility(View.GONE);
                    tapToSnoozeView.setClickable(false);
                    persistentSnoozeTypeTextView.setVisibility(View.VISIBLE);
                    stopAlarmTextView.setVisibility(View.GONE);
                    break;
            }
        }

    }

    private void setUIRef() {
        ImageView alarmTimeBackground = (ImageView) findViewById(R.id.alarm_time_gradient);

        tapToSnoozeView = findViewById(R.id.tap_to_snooze_view);
        alarmTimeLayout = findViewById(R.id.alarm_circle_layout);
        alarmTimeTextView = (TextView) findViewById(R.id.alarm_time_textView);
        stopAlarmTextView = (TextView) findViewById(R.id.alarm_stop_alarm);
        tapToSnoozeTextView = (TextView) findViewById(R.id.tap_to_snooze_text_view);
        persistentSnoozeTypeTextView = (TextView) findViewById(R.id.alarm_persistent_snooze_text_view);

        // Radial two-color gradient, 300 pixels in radius, centred horizontally and slightly above
        // the vertical middle.
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#9700c9"), Color.parseColor("#5e0098")});
        g.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        g.setGradientRadius(300f);
        g.setGradientCenter(0.5f, 0.45f);

        alarmTimeBackground.setImageDrawable(g);

    }

    private void setListeners() {
        stopAlarmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before finish so onDestroy skips its own stopSound.
                stoppedByUser = true;
                ESAlarmManager.getInstance().stopAlarm();
                RingtoneManager.getInstance(getApplicationContext()).stopSound();
                finish();
            }
        });

        tapToSnoozeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stoppedByUser = true;
                // Same exit as Stop, except the alarm manager is told to snooze instead of stop.
                ESAlarmManager.getInstance().snoozeAlarm();
                RingtoneManager.getInstance(getApplicationContext()).stopSound();
                finish();

            }
        });
    }

    /**
     * Back is ignored so the alarm can only end through the controls or the broadcasts.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so Calligraphy can apply its custom fonts to this screen.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
