/*
 * Routes two broadcast actions. The alarm action opens the alarm screen in a new task. The bedtime
 * action logs the time and re-sends the same action inside the app. Only when no in-app receiver
 * matches that local broadcast does it post a system notification, which opens the splash screen
 * with a bedtime-reminder extra. No state is kept between deliveries.
 */
package com.obnomex.icon.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.obnomex.icon.R;
import com.obnomex.icon.viewcontrollers.alarm.AlarmActivity;
import com.obnomex.icon.viewcontrollers.global.SplashActivity;
import com.sdk.managers.LoggerManager;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    public static final String ALARM_ACTION = "com.cynerel.sdk.ESAlarmManager.INVOKE_ALARM";
    public static final String RECOMMENDED_GO_TO_SLEEP_ACTION = "com.cynerel.sdk.ESAlarmManager.RECOMMENDED_GO_TO_SLEEP_ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Switching on a String throws NullPointerException if the intent has no action; any other
        // action falls through and does nothing.
        switch (intent.getAction()) {

            case ALARM_ACTION: {

                Intent wakeUpIntent = new Intent(context, AlarmActivity.class);
                // The receiver's context is not an Activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                wakeUpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(wakeUpIntent);
                break;
            }
            case RECOMMENDED_GO_TO_SLEEP_ACTION: {

                LoggerManager.getInstance().writeDebugDataToLog("AlarmBroadcastReceiver ", "Bed time reminder at " + String.valueOf(System.currentTimeMillis()));
                // The local broadcast reuses the same action string, so in-app listeners must
                // register for RECOMMENDED_GO_TO_SLEEP_ACTION itself.
                Intent emittedIntent = new Intent(RECOMMENDED_GO_TO_SLEEP_ACTION);
                // sendBroadcast returns true only if at least one locally registered receiver
                // matched the intent.
                boolean result = LocalBroadcastManager.getInstance(context).sendBroadcast(emittedIntent);
                // Nobody in the app is listening: show a notification instead
                if (!result){
                    Intent notificationIntent = new Intent(context, SplashActivity.class);
                    notificationIntent.putExtra("com.obnomex.icon.receivers.BED_TIME_REMINDER_NOTIFICATION", true);

                    // Request code 1 with no flags; the splash intent carries the reminder extra
                    // that the launched screen can check.
                    PendingIntent contentIntent = PendingIntent.getActivity(context,
                            1, notificationIntent, 0);

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context);
                    mBuilder.setCategory(Notification.CATEGORY_SERVICE).setSmallIcon(R.drawable.notification_icon)
                            .setColor(ContextCompat.getColor(context, R.color.notification_icon_color)).setContentTitle(context.getString(R.string.app_name))
                            .setContentText(context.getString(R.string.time_to_go_to_sleep)).setContentIntent(contentIntent)
                            .setAutoCancel(true);

                    NotificationManager mNotifyMgr =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    Notification notification = mBuilder.build();
                    // Sound and vibration defaults are added to the built notification, and
                    // auto-cancel is set again on top of setAutoCancel.
                    notification.defaults |= Notification.DEFAULT_SOUND;
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    // Fixed id 2, so a later reminder replaces an earlier one that is still shown.
                    mNotifyMgr.notify(2, notification);
                }
                break;
            }
        }
    }
}
