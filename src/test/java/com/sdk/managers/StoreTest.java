/*
 * Checks three parts of SDK storage under the app's test runner: the queue of average-reading
 * records not yet sent, the alarm manager's ids and its on and past lists, and Utils.decompress on
 * base64 text of gzip'd JSON. The first two tests work through singletons, so one starts by
 * clearing the queue and the other starts from Host.newUser().
 */
package com.sdk.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obnomex.icon.Host;
import com.sdk.datamodel.realmObjects.ESAlarm;
import com.sdk.datamodel.realmObjects.ReadingAverageRecord;
import com.sdk.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.obnomex.icon.AppRunner;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/** The stored readings and alarms the SDK keeps after CyneRel.init, and the cloud's compressed data. */
@RunWith(AppRunner.class)
public class StoreTest {

    @Test
    public void unsentReadingsAreKeptUntilSentOrCleared() {
        RealmController store = RealmController.getInstance();
        // The controller is a singleton, so the queue is emptied first; records left from earlier
        // tests would otherwise change the counts below.
        store.clearUnsentAverageRecords();
        store.saveAverageReadingRecord(new byte[]{1}, 100, false, "AA:BB:CC:DD:EE:FF");
        // Going by the assertions, a true third argument keeps this record out of the unsent list,
        // so only the records at 100 and 300 come back, in saving order.
        store.saveAverageReadingRecord(new byte[]{2}, 200, true, "AA:BB:CC:DD:EE:FF");
        store.saveAverageReadingRecord(new byte[]{3}, 300, false, "AA:BB:CC:DD:EE:FF");

        List<ReadingAverageRecord> unsent = store.getUnsentAverageRecords();
        assertEquals(2, unsent.size());
        assertEquals(100, unsent.get(0).getTimestamp());
        assertEquals(300, unsent.get(1).getTimestamp());

        // Records are deleted by timestamp: removing 100 leaves only the one at 300.
        store.deleteAverageReadingRecord(100);
        assertEquals(1, store.getUnsentAverageRecords().size());
        store.clearUnsentAverageRecords();
        // An empty queue reads as null rather than as an empty list, and UploadTest waits on that
        // null too.
        assertNull(store.getUnsentAverageRecords());
    }

    @Test
    public void alarmsGetIdsInTurnAndOnlyOnAlarmsCount() throws Exception {
        Host.newUser();
        ESAlarmManager alarms = ESAlarmManager.getInstance();
        // Ids come in order of creation starting at 1, and of these two alarms only one counts as
        // on at first.
        ESAlarm first = alarms.createAlarm("a", 6 * 3600L, 7 * 3600L, ESAlarm.AlarmSnoozeType.SmartSnooze, "r", false, new int[]{}, true, null, false);
        ESAlarm second = alarms.createAlarm("b", 5 * 3600L, 6 * 3600L, ESAlarm.AlarmSnoozeType.PersistentSnooze, "r", true, new int[]{1, 3}, false, null, false);
        assertEquals(1L, (long) first.getId());
        assertEquals(2L, (long) second.getId());
        assertEquals(1, alarms.getOnAlarms().size());

        // The change is written back with updateAlarm before the lists are read again.
        second.setOn(true);
        alarms.updateAlarm(second);
        List<ESAlarm> all = alarms.getAllAlarms();
        assertEquals(2, all.size());
        // getAllAlarms is expected to be ordered by next alarm time, earliest first.
        assertTrue(all.get(0).getNextAlarmTime() <= all.get(1).getNextAlarmTime());
        assertEquals(2, alarms.getOnAlarms().size());
        assertEquals("b", alarms.getAlarm(2).getTitle());

        // deleteAlarm reports success with true, and the count drops from 2 to 1.
        assertTrue(alarms.deleteAlarm(first));
        assertEquals(1, alarms.getAllAlarms().size());
        assertFalse(alarms.getAlarmsInPast().contains(second));
    }

    @Test
    public void compressedCloudDataIsRead() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The try block closes the gzip stream before the bytes are read, so the gzip trailer is
        // written; reading them earlier would give incomplete data.
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write("[{\"id\":\"1\"}]".getBytes("UTF-8"));
        }
        // This is the same form CloudServer puts in its "data" field, and it must decode back to
        // the exact JSON text.
        assertEquals("[{\"id\":\"1\"}]", Utils.decompress(Base64.getEncoder().encodeToString(bytes.toByteArray())));
    }
}
