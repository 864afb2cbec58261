package com.sdk.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the SDK's alarm broadcasts and dispatches them by {@link #ALARM_TYPE}.
 */
public class ESAlarmBroadcastReceiver extends BroadcastReceiver
{
    /**
     * Intent extra key holding the alarm type.
     */
    public static final String ALARM_TYPE = "com.cynerel.sdk.ESAlarmBroadcastReceiver.ALARM_TYPE";

    /**
     * Used to invoke the alarm when its given time arrives.
     */
    public static final int TYPE_ALARM = 1111111;

    /**
     * Used after a snooze to check the snooze state of the alarm.
     */
    public static final int TYPE_SNOOZE = 2222222;

    /**
     * Used to stop the ringing alarm.
     */
    public static final int TYPE_PERSISTENT_SNOOZE = 5555555;

    /**
     * Used to send the recommended-go-to-sleep broadcast.
     */
    public static final int TYPE_RECOMMENDED_GO_TO_SLEEP = 66666666;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A missing extra gives -1, which matches no case and is ignored.
        int type = intent.getIntExtra(ALARM_TYPE, -1);
        switch (type)
        {
            case TYPE_SNOOZE:
                // Each alarm case initializes ESAlarmManager with the received context before
                // calling getInstance. The go-to-sleep case only rebroadcasts and does not touch
                // the manager.
                ESAlarmManager.initialize(context, false);
                ESAlarmManager.getInstance().checkSnooze();
                break;

            case TYPE_ALARM:
                ESAlarmManager.initialize(context, false);
                Log.d("Alarm", "Receiver invoke alarm");
                ESAlarmManager.getInstance().invokeAlarm();
                break;

            case TYPE_PERSISTENT_SNOOZE:
                ESAlarmManager.initialize(context, false);
                ESAlarmManager.getInstance().stopAlarm();
                break;
            case TYPE_RECOMMENDED_GO_TO_SLEEP:
                Intent recommendedGoToSleepIntent = new Intent("com.cynerel.sdk.ESAlarmManager.RECOMMENDED_GO_TO_SLEEP_ACTION");
                // This is a global sendBroadcast, not the LocalBroadcastManager used by the other
                // managers.
                context.sendBroadcast(recommendedGoToSleepIntent);
                break;
        }
    }
}
