/*
 * Uploads the sleep summaries and diary records stored on the device to a cloud service, and hands
 * stored alarms to the SDK alarm manager. Each public send method stores the caller's listener in
 * a field and starts an AsyncTask. The task reads every record from DBManager on a background
 * thread and builds a JsonArray. Back on the main thread, it gzip-compresses the JSON text and
 * posts it through NetworkAPIManager. Local records are deleted only in the upload's success
 * callback, so a failed or skipped upload leaves them in place for a later attempt.
 */
package com.obnomex.icon.managers;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.android.volley.VolleyError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obnomex.icon.datamodel.orm.Alarm;
import com.obnomex.icon.datamodel.orm.DiaryRecord;
import com.obnomex.icon.datamodel.orm.Summary;
import com.obnomex.icon.utils.AlarmUtils;
import com.sdk.datamodel.realmObjects.ESAlarm;
import com.sdk.managers.ESAlarmManager;
import com.sdk.managers.NetworkAPIManager;
import com.sdk.managers.UserManager;
import com.sdk.managers.volley.CloudResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Process-wide singleton; the two listener fields are overwritten by every send call and read by
 * the tasks that call starts.
 */
public class UploadDataManager {
    /**
     * Written only inside the lock in getInstance; volatile makes the written reference visible to
     * threads that read it after the lock is released.
     */
    private static volatile UploadDataManager instance = null;
    private static final Object instanceSyncObj = new Object();
    private DiarySenderListener diaryListener;
    private SummariesSenderListener summaryListener;
    private Context context;

    /**
     * The Context from the first call is kept for the life of the process, and Contexts passed on
     * later calls are ignored. The null check runs under instanceSyncObj, so two threads racing on
     * the first call still create just one instance.
     */
    public static UploadDataManager getInstance(Context context) {
        synchronized (instanceSyncObj) {
            if (instance == null) {
                instance = new UploadDataManager(context);
            }
        }
        return instance;
    }

    private UploadDataManager(Context context) {
        this.context = context;
    }

    /**
     * The listener is stored in a shared field, and each task copies it when created. A second
     * call does not change the listener that an earlier task reports to.
     */
    public void sendSummariesAsync(SummariesSenderListener listener) {
        summaryListener = listener;
        new SendSummariesAsync().execute();
    }

    /**
     * The listener goes into the shared field, and SendDiaryAsync reads that field only when it
     * finishes. A second call made before an earlier task finishes therefore makes the earlier
     * task report to the newer listener.
     */
    public void sendDiaryAsync(DiarySenderListener listener) {
        diaryListener = listener;
        new SendDiaryAsync().execute();
    }

    /**
     * Calls listener.onStart synchronously, then posts the gzip-compressed UTF-8 JSON text with a
     * JSON content type. If compression or the send throws, the exception is only printed, and no
     * callback after onStart reaches the listener.
     */
    private void sendSummariesHistory(final JsonArray jsonElements, @Nullable final ResponseHandlerListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        try {
            NetworkAPIManager.getInstance().sendCommandToPath("uploadUserSleepSummaries", 1, null, "application/json", compress(jsonElements.toString()), new NetworkAPIManager.ResponseHandlerListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(CloudResponse response) {
                    // A null body fails this check. A two-character body such as "OK" goes to
                    // onServerFailure, while a 17-character body goes to onSuccess.
                    if (listener != null) {
                        // Responses of 16 characters or fewer are treated as a failure
                        if (response.getDataAsString() != null && response.getDataAsString().length() > 16) {
                            listener.onSuccess(response);
                        } else {
                            listener.onServerFailure(response);
                        }
                    }
                }

                @Override
                public void onServerFailure(CloudResponse resCode) {
                    // A server failure from the network layer reaches the caller as
                    // onVolleyFailure with a null error, so the caller cannot tell it apart from a
                    // transport failure by method alone.
                    if (listener != null) {
                        listener.onVolleyFailure(null);
                    }
                }

                @Override
                public void onVolleyFailure(VolleyError error) {
                    if (listener != null) {
                        listener.onVolleyFailure(error);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works the same way as sendSummariesHistory, including the 16-character body check and the
     * null-error mapping, but posts to the diaries path.
     */
    private void sendDiariesHistory(final JsonArray jsonElements, @Nullable final ResponseHandlerListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        try {
            NetworkAPIManager.getInstance().sendCommandToPath("uploadUserSleepDiaries", 1, null, "application/json", compress(jsonElements.toString()), new NetworkAPIManager.ResponseHandlerListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(CloudResponse response) {
                    if (listener != null) {
                        // Responses of 16 characters or fewer are treated as a failure
                        if (response.getDataAsString() != null && response.getDataAsString().length() > 16) {
                            listener.onSuccess(response);
                        } else {
                            listener.onServerFailure(response);
                        }
                    }
                }

                @Override
                public void onServerFailure(CloudResponse resCode) {
                    if (listener != null) {
                        listener.onVolleyFailure(null);
                    }
                }

                @Override
                public void onVolleyFailure(VolleyError error) {
                    if (listener != null) {
                        listener.onVolleyFailure(error);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the caller's thread. Each stored alarm is recreated through ESAlarmManager, and
     * afterwards every local alarm row is deleted. A stored snooze type of 0 maps to SmartSnooze,
     * and any other value maps to PersistentSnooze. When the list is null or empty, nothing is
     * created or deleted.
     */
    public void sendAllAlarms() {
        List<Alarm> alarms = DBManager.getInstance().loadAllAlarms();
        if (alarms != null && alarms.size() > 0) {
            for (Alarm alarm : alarms) {
                ESAlarmManager.getInstance().createAlarm(alarm.getName(), alarm.getTimeStart(), alarm.getTimeEnd(), alarm.getSnoozeType() == 0 ? ESAlarm.AlarmSnoozeType.SmartSnooze : ESAlarm.AlarmSnoozeType.PersistentSnooze, alarm.getRingtone(), true, AlarmUtils.getIntArrayFromString(alarm.getRepeatingDays()), alarm.getIsOn(), alarm.getBedTimeReminder(), alarm.getBedTimeIsOn());
            }
            DBManager.getInstance().deleteAllAlarams();
        }
    }

    /**
     * The output buffer starts at the input length as its initial capacity and grows as needed.
     * The GZIP stream must be closed before toByteArray, because closing finishes the deflate data
     * and writes the gzip trailer.
     */
    private byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream(data.length);
        GZIPOutputStream gos = new GZIPOutputStream(os);
        gos.write(data);
        gos.close();
        byte[] compressed = os.toByteArray();
        os.close();
        return compressed;
    }

    /**
     * Text is encoded as UTF-8 by the writer. Closing the writer also closes the GZIP stream,
     * which flushes the last compressed block and the trailer into bos. Reading bos before that
     * close would return a truncated gzip payload.
     */
    private byte[] compress(String text) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        OutputStreamWriter osw = new OutputStreamWriter(gzip, "UTF-8");

        osw.write(text);
        osw.close();

        return bos.toByteArray();
    }

    /**
     * Builds the summaries payload on a background thread, then uploads it from onPostExecute on
     * the main thread. The listener it reports to is fixed when the task is constructed.
     */
    private class SendSummariesAsync extends AsyncTask<Void, Void, JsonArray> {

        private final SummariesSenderListener summaryListener = UploadDataManager.this.summaryListener;
        /**
         * Filled in doInBackground and returned as the task result. It stays empty when no stored
         * summary passes the data check.
         */
        JsonArray summeriesArray = new JsonArray();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before any database read, so onStart is always the first
            // callback this task makes.
            summaryListener.onStart();
        }

        @Override
        protected JsonArray doInBackground(Void... params) {

            List<Summary> summaryList = DBManager.getInstance().loadAllSummaries();

            for (Summary summary : summaryList) {
                JsonObject summaryJsonObject = new JsonObject();
                JsonObject sessionJsonObject = new JsonObject();
                // Worked example: with a timestamp of 1000 and a timestampFrom of 1300,
                // offset_in_sec is 300.
                sessionJsonObject.addProperty("offset_in_sec", summary.getTimestampFrom() - summary.getTimestamp());
                JsonObject sensorJsonObject = new JsonObject();
                sensorJsonObject.addProperty("uuid", "");
                sessionJsonObject.add("sensor", sensorJsonObject);
                sessionJsonObject.addProperty("timestamp", summary.getTimestamp());
                JsonObject userJsonObject = new JsonObject();
                // UserManager.getUser() must return a user here, because its email is dereferenced
                // for every summary.
                userJsonObject.addProperty("uuid", (UserManager.getUser().getEmail()));
                sessionJsonObject.add("user", userJsonObject);
                summaryJsonObject.add("session", sessionJsonObject);
                JsonArray hrGraphArray = new JsonArray();
                JsonArray rrGraphArray = new JsonArray();
                JsonArray movGraphArray = new JsonArray();
                byte[] hypnoByteData = summary.getHypnogramData();
                JsonArray hypnoGraphArray = new JsonArray();
                ArrayList<Integer> hypnoArray = new ArrayList<>();

                // The hypnogram array is read before the null check below, so every summary must
                // carry one. Masking with 0xFF makes each byte unsigned: byte -1 becomes 255 and
                // byte 0x7F stays 127.
                for (int i = 0; i < hypnoByteData.length; i++) {
                    hypnoGraphArray.add(hypnoByteData[i] & 0xFF);
                    hypnoArray.add(hypnoByteData[i] & 0xFF);
                }

                // A summary missing any of heart-rate, respiration or movement data is left out of
                // the payload entirely, not even with partial fields.
                if (summary.getHrData() != null && summary.getRrData() != null && summary.getMovementData() != null) {
                    byte[] rrByteData = summary.getRrData();
                    byte[] hrByteData = summary.getHrData();
                    byte[] movByteData = summary.getMovementData();

                    // Samples are 16-bit little-endian values. The bytes 0x48, 0x00 read as 72,
                    // and the bytes 0x00, 0x01 read as 256.
                    ByteBuffer hrBuffer = ByteBuffer.wrap(hrByteData).order(ByteOrder.LITTLE_ENDIAN);
                    ByteBuffer rrBuffer = ByteBuffer.wrap(rrByteData).order(ByteOrder.LITTLE_ENDIAN);
                    ByteBuffer movBuffer = ByteBuffer.wrap(movByteData).order(ByteOrder.LITTLE_ENDIAN);

                    // The sample count comes from the heart-rate array alone: 10 bytes give 5
                    // samples, and an odd trailing byte is not read. The respiration buffer is
                    // read the same number of times, so it must hold at least as many bytes or
                    // getShort throws.
                    for (int i = 0; i < hrByteData.length / 2; i++) {
                        short hrShort = hrBuffer.getShort();
                        hrGraphArray.add(hrShort);
                        short rrShort = rrBuffer.getShort();
                        rrGraphArray.add(rrShort);
                    }

                    for (int i = 0; i < movByteData.length; i++) {
                        byte tempByte = movBuffer.get();
                        // Movement is reduced to two levels using a signed comparison. Byte 7
                        // becomes 5.0, byte 4 becomes 0.0, and byte 0x80 (-128) also becomes 0.0.
                        if (tempByte >= 5) {
                            movGraphArray.add(5.0);
                        } else {
                            movGraphArray.add(0.0);
                        }
                    }

                    byte[] hypnoExtra = summary.getHypnogramDataExtra();
                    JsonArray hypnoExtraGraphArray = new JsonArray();

                    // The loop is bounded by the hypnogram length, so the extra array must be at
                    // least that long. Unlike the depth graph, these values are added as signed
                    // bytes.
                    for (int i = 0; i < hypnoByteData.length; i++) {
                        hypnoExtraGraphArray.add(hypnoExtra[i]);
                    }

                    summaryJsonObject.add("hr_graph", hrGraphArray);
                    summaryJsonObject.add("hypno_depth_graph", hypnoGraphArray);
                    summaryJsonObject.add("hypno_type_graph", hypnoExtraGraphArray);
                    summaryJsonObject.add("movement_graph", movGraphArray);
                    summaryJsonObject.add("rr_graph", rrGraphArray);

                    // Parameters are keyed by numeric strings, and each value comes straight from
                    // the getter beside it.
                    JsonObject sleepParamsObject = new JsonObject();
                    sleepParamsObject.addProperty("4", summary.getTotalInBed());
                    sleepParamsObject.addProperty("9", summary.getHr());
                    sleepParamsObject.addProperty("10", summary.getRr());
                    sleepParamsObject.addProperty("11", summary.getSleep());
                    sleepParamsObject.addProperty("12", summary.getWentToBed());
                    sleepParamsObject.addProperty("13", summary.getTimesAwakened());
                    sleepParamsObject.addProperty("14", summary.getTimeToFallAsleep());
                    sleepParamsObject.addProperty("15", summary.getActualSleepTime());
                    sleepParamsObject.addProperty("16", summary.getTimestampFrom());
                    sleepParamsObject.addProperty("17", summary.getTotalInBed());
                    sleepParamsObject.addProperty("27", summary.getHypnogramLength());
                    sleepParamsObject.addProperty("28", summary.getEfficiency());
                    sleepParamsObject.addProperty("29", summary.getTipCategory());
                    sleepParamsObject.addProperty("30", summary.getTipIndex());
                    sleepParamsObject.addProperty("31", summary.getPercentageWake());
                    sleepParamsObject.addProperty("32", summary.getPercentageREM());
                    sleepParamsObject.addProperty("33", summary.getPercentageLightSleep());
                    sleepParamsObject.addProperty("34", summary.getPercentageDeepSleep());
                    sleepParamsObject.addProperty("35", summary.getPercentageOutOfBed());
                    sleepParamsObject.addProperty("36", summary.getScoreTimeToFallAsleep());
                    sleepParamsObject.addProperty("37", summary.getScoreBedExits());
                    sleepParamsObject.addProperty("38", summary.getScoreNumberOfAwakenings());
                    sleepParamsObject.addProperty("39", summary.getScoreDeepSleep());
                    sleepParamsObject.addProperty("40", summary.getScoreREM());
                    sleepParamsObject.addProperty("41", summary.getScoreSleepEfficiency());
                    sleepParamsObject.addProperty("42", summary.getScoreTotalSleepTime());
                    sleepParamsObject.addProperty("43", summary.getScoreBonus());
                    sleepParamsObject.addProperty("46", summary.getUnusualHRChange());
                    sleepParamsObject.addProperty("47", summary.getUnusualRRChange());
                    sleepParamsObject.addProperty("49", summary.getUnusualSleepScoreChange());
                    sleepParamsObject.addProperty("50", summary.getUnusualSleepLatencyChange());
                    sleepParamsObject.addProperty("51", summary.getUnusualBedExitsChange());
                    sleepParamsObject.addProperty("52", summary.getUnusualWakeChange());
                    sleepParamsObject.addProperty("53", summary.getUnusualDeepChange());
                    sleepParamsObject.addProperty("54", summary.getUnusualREMChange());
                    sleepParamsObject.addProperty("55", summary.getUnusualSleepEfficiencyChange());
                    sleepParamsObject.addProperty("56", summary.getUnusualTotalSleepTimeChange());
                    sleepParamsObject.addProperty("57", summary.getSuggestSleepStudy());
                    sleepParamsObject.addProperty("58", summary.getMinutesAwake());
                    sleepParamsObject.addProperty("59", summary.getMinutesREM());
                    sleepParamsObject.addProperty("60", summary.getMinutesLightSleep());
                    sleepParamsObject.addProperty("61", summary.getMinutesDeepSleep());
                    sleepParamsObject.addProperty("62", summary.getMinutesOutOfBed());
                    sleepParamsObject.addProperty("63", summary.getBarsScoreLatency());
                    sleepParamsObject.addProperty("64", summary.getBarsBedExits());
                    sleepParamsObject.addProperty("65", summary.getBarsAwake());
                    sleepParamsObject.addProperty("66", summary.getBarsDeepSleep());
                    sleepParamsObject.addProperty("67", summary.getBarsREM());
                    sleepParamsObject.addProperty("68", summary.getBarsSleepScore());
                    sleepParamsObject.addProperty("69", summary.getBarsSleepLatency());
                    sleepParamsObject.addProperty("69", summary.getBarsSleepLatency());
                    sleepParamsObject.addProperty("70", summary.getUnusualHR());
                    sleepParamsObject.addProperty("71", summary.getUnusualRR());
                    sleepParamsObject.addProperty("72", summary.getUnusualMovement());
                    sleepParamsObject.addProperty("73", summary.getUnusualSleepScore());
                    sleepParamsObject.addProperty("74", summary.getUnusualSleepLatency());
                    sleepParamsObject.addProperty("75", summary.getUnusualBedExits());
                    sleepParamsObject.addProperty("76", summary.getUnusualWake());
                    sleepParamsObject.addProperty("77", summary.getUnusualDeep());
                    sleepParamsObject.addProperty("78", summary.getUnusualREM());
                    sleepParamsObject.addProperty("79", summary.getUnusualSleepEfficiency());
                    sleepParamsObject.addProperty("80", summary.getUnusualTotalSleepTime());
                    sleepParamsObject.addProperty("83", summary.getBedExits());
                    sleepParamsObject.addProperty("87", summary.getMinutesAwakeAfterSleep());
                    sleepParamsObject.addProperty("89", summary.getAvgHistoryHR());
                    sleepParamsObject.addProperty("90", summary.getAvgHistoryRR());
                    sleepParamsObject.addProperty("91", summary.getAvgHistoryLatency());
                    sleepParamsObject.addProperty("92", summary.getAvgHistoryTimesAwake());
                    sleepParamsObject.addProperty("93", summary.getAvgHistoryTimeInBed());
                    sleepParamsObject.addProperty("94", summary.getSleepBriefLowerBound());
                    sleepParamsObject.addProperty("95", summary.getSleepBriefUpperBound());
                    sleepParamsObject.addProperty("96", summary.getSleepBriefAverageScore());


                    summaryJsonObject.add("sleep_params", sleepParamsObject);
                    // Carries the same getSleep value that is also stored under key "11" in
                    // sleep_params.
                    summaryJsonObject.addProperty("target_sleep_score", summary.getSleep());

                    summeriesArray.add(summaryJsonObject);
                }
            }
            return summeriesArray;
        }

        @Override
        protected void onPostExecute(JsonArray jsonArray) {
            super.onPostExecute(jsonArray);
            // When no summary qualified, no request is sent and the listener gets onError. Callers
            // therefore see an empty or filtered-out history as an error.
            if (jsonArray.size() > 0) {
                sendSummariesHistory(jsonArray, new ResponseHandlerListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(CloudResponse response) {
                        // deleteAllSummaries clears every stored summary, including any left out
                        // of the payload by the data check above. The deletion happens before the
                        // listener is notified.
                        DBManager.getInstance().deleteAllSummaries();
                        summaryListener.onSuccess();
                    }

                    @Override
                    public void onServerFailure(CloudResponse resCode) {
                        // Both failure routes end in onError, and the stored summaries are kept.
                        summaryListener.onError();
                    }

                    @Override
                    public void onVolleyFailure(VolleyError error) {
                        summaryListener.onError();
                    }
                });
            } else {
                summaryListener.onError();
            }
        }
    }

    /**
     * Builds and uploads the diary payload the same way as SendSummariesAsync. It keeps no copy of
     * the listener and uses the outer diaryListener field at callback time.
     */
    private class SendDiaryAsync extends AsyncTask<Void, Void, JsonArray> {
        private JsonArray diaryArray = new JsonArray();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JsonArray doInBackground(Void... params) {
            // Unlike summaries, every diary record is added to the payload with no filtering.
            List<DiaryRecord> diaryList = DBManager.getInstance().loadAllDiaries();
            for (DiaryRecord diaryRecord : diaryList) {
                JsonObject diaryJsonObject = new JsonObject();
                diaryJsonObject.addProperty("alcohol", diaryRecord.getAlcoholic());
                diaryJsonObject.addProperty("caffeine", diaryRecord.getCoffee());
                diaryJsonObject.addProperty("fitness", diaryRecord.getFitness());
                diaryJsonObject.addProperty("meal", diaryRecord.getMeal());
                diaryJsonObject.addProperty("other", diaryRecord.getExtra());

                // Same session shape as in the summary payload, but without offset_in_sec.
                JsonObject sessionJsonObject = new JsonObject();
                JsonObject sensorJsonObject = new JsonObject();
                sensorJsonObject.addProperty("uuid", "");
                sessionJsonObject.add("sensor", sensorJsonObject);
                sessionJsonObject.addProperty("timestamp", diaryRecord.getTimestamp());
                JsonObject userJsonObject = new JsonObject();
                userJsonObject.addProperty("uuid", (UserManager.getUser().getEmail()));
                sessionJsonObject.add("user", userJsonObject);
                diaryJsonObject.add("session", sessionJsonObject);

                diaryArray.add(diaryJsonObject);
            }

            return diaryArray;
        }

        @Override
        protected void onPostExecute(JsonArray jsonElements) {
            super.onPostExecute(jsonElements);
            // With no diary records, no request is made and onFinish is called at once.
            if (jsonElements.size() > 0) {
                sendDiariesHistory(jsonElements, new ResponseHandlerListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(CloudResponse response) {
                        // Stored diaries are removed only after an accepted upload. Every outcome,
                        // including failure, ends in onFinish, so the listener cannot tell whether
                        // the upload succeeded.
                        DBManager.getInstance().deleteAllDiaryRecord();
                        diaryListener.onFinish();
                    }

                    @Override
                    public void onServerFailure(CloudResponse resCode) {
                        diaryListener.onFinish();
                    }

                    @Override
                    public void onVolleyFailure(VolleyError error) {
                        diaryListener.onFinish();
                    }
                });
            } else {
                diaryListener.onFinish();
            }
        }
    }

    /**
     * Internal result contract for the two upload helpers. onServerFailure carries a response
     * whose body is null or 16 characters or fewer, and onVolleyFailure covers transport failures
     * and server failures passed on with a null error.
     */
    public interface ResponseHandlerListener {

        void onStart();

        void onSuccess(CloudResponse response);

        void onServerFailure(CloudResponse resCode);

        void onVolleyFailure(VolleyError error);
    }

    /**
     * onStart is called once from onPreExecute, followed by at most one call to onSuccess or
     * onError.
     */
    public interface SummariesSenderListener {
        void onStart();

        void onSuccess();

        void onError();
    }

    /**
     * onFinish is the only signal, and it is given for success, failure and an empty diary list
     * alike.
     */
    public interface DiarySenderListener {
        void onFinish();
    }
}
