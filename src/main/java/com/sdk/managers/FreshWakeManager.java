package com.sdk.managers;

import com.cynerel.escore.services.AlgInterface;
import com.sdk.utils.TimeUtils;

import java.util.Date;

public class FreshWakeManager
{
    private static final String TAG = "FreshWakeManager";

    private static class InstanceHolder
    {
        static final FreshWakeManager INSTANCE = new FreshWakeManager();
    }

    public static FreshWakeManager getInstance()
    {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Will set the alarm time for FreshWake.
     * @param alarm the resolution is seconds, if the Date contains a greater resolution then the difference has no impact. If null, no alarm is set.
     * @param freshWakeWindow the FreshWake window passed to the algorithms.
     */
    public void setNextAlarm(Date alarm,
                             int freshWakeWindow,
                             NetworkAPIManager.ResponseHandlerListener listener)
    {
        // 0 means no alarm. It is logged as "No alarms" and still passed to the algorithms.
        int alarmTime = 0;
        if(alarm !=null) {
            int _timeZoneDiff = TimeUtils.getGmtTimeZoneOffset();

            // With getTime() 1,000,000,500 ms, integer division gives 1,000,000 s and drops the
            // sub-second part. The time-zone offset is then added.
            alarmTime = (int)(alarm.getTime() / 1000 + _timeZoneDiff); // epoch seconds shifted by the GMT time-zone offset
        }

        LoggerManager.getInstance().writeDebugDataToLog(TAG, "Alarm Configured for: " + (alarmTime == 0 ? "No alarms" : alarmTime));

        DataParserManager.getInstance().setAlgConfigurationParam(AlgInterface.ConfigType.ParamSmartWake_Time.getId(), alarmTime);
        DataParserManager.getInstance().setAlgConfigurationParam(AlgInterface.ConfigType.ParamSmartWake_Window.getId(), freshWakeWindow);
        // The algorithms are configured only after both parameters are set, and the listener
        // receives the result.
        DataParserManager.getInstance().configureAlgs(false, listener);
    }
}
