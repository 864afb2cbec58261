/*
 * Writes a night summary, a diary record and an alarm straight into the app's local database as
 * data kept on the phone. It then starts the main screen and waits until the app has sent them to
 * the cloud, removed them locally and read them back into its history and alarm list.
 */
package com.obnomex.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.obnomex.icon.datamodel.orm.Alarm;
import com.obnomex.icon.datamodel.orm.DaoMaster;
import com.obnomex.icon.datamodel.orm.DaoSession;
import com.obnomex.icon.datamodel.orm.DiaryRecord;
import com.obnomex.icon.datamodel.orm.Summary;
import com.obnomex.icon.managers.DBManager;
import com.obnomex.icon.viewcontrollers.global.MainNavigationDrawerActivity;
import com.sdk.datamodel.SleepParams;
import com.sdk.managers.ESAlarmManager;
import com.sdk.managers.HistoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Nights, diaries and alarms kept on the phone by the app's earlier version go to the cloud once. */
@RunWith(AppRunner.class)
public class LegacyDataTest {

    @Test
    public void theOldLocalDataIsUploadedOnceAndComesBackFromTheCloud() throws Exception {
        String email = Host.newUser();
        // Whole days since the epoch, less two, turned back into seconds, plus 22 hours: 22:00 GMT
        // two days before today's GMT date.
        long night = (System.currentTimeMillis() / 1000 / 86400 - 2) * 86400 + 22 * 3600;
        // Opens the database under the name the app's DBManager reads, since the checks below
        // expect its tables to empty.
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "SleepSense-DB", null).getWritableDatabase();
        DaoSession old = new DaoMaster(db).newSession();
        Summary summary = new Summary();
        summary.setTimestamp(night);
        summary.setTimestampFrom(night);
        summary.setHypnogramLength(4.0);
        summary.setHypnogramData(new byte[]{(byte) 200, 120, 60, 2});
        summary.setHypnogramDataExtra(new byte[]{1, 3, 4, 2});
        summary.setHrData(new byte[]{60, 58, 57, 62});
        summary.setRrData(new byte[]{14, 13, 13, 15});
        summary.setMovementData(new byte[]{0, 0, 1, 0});
        summary.setSleep(77);
        // This -1 must come back unchanged from the cloud, as checked further down.
        summary.setUnusualSleepLatency(-1);
        summary.setUnusualSleepLatencyChange(12);
        summary.setUnusualREMChange(8);
        summary.setUnusualMovementChange(3);
        summary.setSleepBriefLowerBound(70);
        summary.setSleepBriefUpperBound(85);
        old.getSummaryDao().insert(summary);
        old.getDiaryRecordDao().insert(new DiaryRecord(night, 1, 0, 1, 0, "wine"));
        old.getAlarmDao().insert(new Alarm(null, "Work", 6 * 3600L, 7 * 3600L, 0, "Awakening", "12345", null, true, true, null, false));

        // Starting the main screen is what sets off the upload; the controller itself is not kept.
        Robolectric.buildActivity(MainNavigationDrawerActivity.class).setup();
        // Sent, and no longer kept on the phone; then fetched back from the cloud.
        Host.await(() -> DBManager.getInstance().loadAllSummaries().isEmpty() && DBManager.getInstance().loadAllDiaries().isEmpty()
                && HistoryManager.getInstance().getSummariesInRangeFrom(night - 1, night + 1, email).size() == 1
                && HistoryManager.getInstance().getDiariesInRangeFrom(night - 1, night + 1, email).size() == 1);
        // The ±1 s window around the night's timestamp picks out exactly this summary and diary;
        // alarms leave the local table too and are read back through ESAlarmManager.
        assertTrue(DBManager.getInstance().loadAllAlarms().isEmpty());
        assertEquals("Work", ESAlarmManager.getInstance().getAllAlarms().get(0).getTitle());
        // Sleep parameters make the round trip field by field, the negative latency included.
        SleepParams params = HistoryManager.getInstance().getSummariesInRangeFrom(night - 1, night + 1, email).get(0).getSleepParams();
        assertEquals(-1, params.getUnusualSleepLatency());
        assertEquals(8, params.getUnusualREMChange());
        assertEquals(70, params.getSleepBriefLowerBound());
        assertEquals("wine", HistoryManager.getInstance().getDiariesInRangeFrom(night - 1, night + 1, email).get(0).getOther());
    }
}
