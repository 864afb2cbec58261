/*
 * Calls SDK managers directly, without screens, and checks their answers from the cloud server.
 * The areas covered are account extras, following and live data, pictures, senior care, history
 * and diaries, custom records, smart wake and sensor reconnection. Three helpers turn callback
 * styles into return values: call for ResponseHandlerListener, answer for Volley's listener pair,
 * and image for ImageManager. Each one hands Host.await the condition that a callback has filled
 * its slot. Received and Keys collect what history calls and custom parsers hand over, and
 * localBroadcasts records local broadcasts for one action from the moment it is called.
 */
package com.sdk.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obnomex.icon.AppRunner;
import com.obnomex.icon.Host;
import com.obnomex.icon.NightTest;
import com.obnomex.icon.SensorTest;
import com.sdk.datamodel.ReadingRecord;
import com.sdk.datamodel.networkObjects.BaseErrorResponse;
import com.sdk.datamodel.networkObjects.followeeManagment.resp.GetShareData;
import com.sdk.datamodel.networkObjects.followeeManagment.resp.GetShareDataThresholds;
import com.sdk.datamodel.networkObjects.followeeManagment.resp.ResponseNotifications;
import com.sdk.datamodel.networkObjects.followeeManagment.resp.ResponsePeers;
import com.sdk.datamodel.networkObjects.history.Diary;
import com.sdk.datamodel.networkObjects.history.SleepSummaryGeneral;
import com.sdk.datamodel.networkObjects.realTimeData.resp.ResponseSubscribe;
import com.sdk.global.Globals;
import com.sdk.managers.BLE.BLEManager;
import com.sdk.managers.NetworkAPIManager.NetworkAPIStatusCode;
import com.sdk.managers.volley.CloudResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import sensor.BedSensor;

/** The SDK's calls that no screen makes, as a caller makes them after CyneRel.init and a login. */
@RunWith(AppRunner.class)
public class CallerTest {

    /** The status of a call that answers a ResponseHandlerListener. */
    private static CloudResponse call(Consumer<NetworkAPIManager.ResponseHandlerListener> request) throws InterruptedException {
        // A one-element array holds the answer so the anonymous listener can set it. Success and
        // server failure both fill it, so callers tell them apart by status code.
        CloudResponse[] answer = {null};
        request.accept(new NetworkAPIManager.ResponseHandlerListener() {
            public void onSuccess(CloudResponse response) {
                answer[0] = response;
            }

            public void onServerFailure(CloudResponse response) {
                answer[0] = response;
            }

            // A transport failure has no CloudResponse, so it fails the test at once.
            public void onVolleyFailure(VolleyError error) {
                throw new AssertionError(error);
            }

            public void onStart() {
            }
        });
        Host.await(() -> answer[0] != null);
        return answer[0];
    }

    /** The answer of a call that answers Volley's listeners. */
    @SuppressWarnings("unchecked")
    private static <T> T answer(BiConsumer<Response.Listener<T>, Response.ErrorListener> request) throws InterruptedException {
        // A single slot takes either the typed response or a VolleyError, and the instanceof check
        // below tells which one arrived.
        Object[] answer = {null};
        request.accept(response -> answer[0] = response, error -> answer[0] = error);
        Host.await(() -> answer[0] != null);
        if (answer[0] instanceof VolleyError) {
            throw new AssertionError(answer[0]);
        }
        // The cast is unchecked: a caller that names the wrong T gets a ClassCastException where
        // it uses the result, not here.
        return (T) answer[0];
    }

    /**
     * The receiver is registered before the list is returned, so only broadcasts sent after this
     * call are collected. The returned list keeps filling as more arrive.
     */
    private static List<Intent> localBroadcasts(String action) {
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }

    @Test
    public void accountExtrasCheckTheMailResetAndChangeThePasswordAndLinkAPartner() throws Exception {
        String email = Host.newUser();
        // An address that has an account answers Success, and an unknown one answers
        // InvalidRequestParams.
        assertEquals(NetworkAPIStatusCode.Success, call(listener -> UserManager.isMailExist(email, listener)).getStatusCode());
        assertEquals(NetworkAPIStatusCode.InvalidRequestParams, call(listener -> UserManager.isMailExist("nobody@example.com", listener)).getStatusCode());
        assertEquals(NetworkAPIStatusCode.Success, call(listener -> UserManager.restorePassword(email, listener)).getStatusCode());

        // A wrong old password is refused with WrongUserPass and the right one changes it. The
        // logout and the two logins below confirm that only the new password works.
        assertEquals(NetworkAPIStatusCode.WrongUserPass, call(listener -> UserManager.changePassword("wrong", "changed1", listener)).getStatusCode());
        assertEquals(NetworkAPIStatusCode.Success, call(listener -> UserManager.changePassword("secret123", "changed1", listener)).getStatusCode());
        assertEquals(NetworkAPIStatusCode.Success, call(listener -> UserManager.logout(listener)).getStatusCode());
        assertEquals(NetworkAPIStatusCode.WrongUserPass, call(listener -> UserManager.login(email, "secret123", null, false, listener)).getStatusCode());
        assertEquals(NetworkAPIStatusCode.Success, call(listener -> UserManager.login(email, "changed1", null, false, listener)).getStatusCode());

        // Links a partner code and return address, then unlinks them; both steps must answer
        // Success.
        assertEquals(NetworkAPIStatusCode.Success, call(listener -> UserManager.updateUserOauthPartnerCode(4711, "https://partner.example/back", listener)).getStatusCode());
        assertEquals(NetworkAPIStatusCode.Success, call(UserManager::deactivateUserOauthPartnerAccount).getStatusCode());
    }

    @Test
    public void aFollowerSeesWhatTheFolloweeSharesAndItsLiveReadingsUntilRemoved() throws Exception {
        Host.bluetoothReady();
        String followee = Host.newUser();
        String follower = Host.newUser();
        NetworkAPIManager api = NetworkAPIManager.getInstance();
        // Sent as the follower, the user made last; the test takes errorCode 0 as accepted.
        assertEquals(0, CallerTest.<BaseErrorResponse>answer((ok, error) -> api.createFollowingRequest(followee, ok, error)).getErrorCode());

        Host.logIn(followee);
        // The followee sees the pending request under the follower's address.
        ResponseNotifications requests = answer(api::getNotifications);
        assertEquals(follower, requests.getData().getFollowerNotifications().get(0).getEmail());
        assertEquals(0, CallerTest.<BaseErrorResponse>answer((ok, error) -> api.respondFollowingRequest(follower, true, ok, error)).getErrorCode());
        // Six sharing flags are set for the follower; the test later reads summary graphs as
        // shared and sleep monitoring data as permitted.
        CallerTest.<BaseErrorResponse>answer((ok, error) -> api.setShareSleepData(follower, true, true, false, false, true, true, ok, error));
        // The first and third values come back from getShareDataThresholds as the heart rate
        // threshold and the out-of-bed start hour.
        CallerTest.<BaseErrorResponse>answer((ok, error) -> api.setShareSleepDataThresholds(100, 25, 22, 6, true, ok, error));
        GetShareDataThresholds thresholds = answer(api::getShareDataThresholds);
        assertEquals(100, thresholds.getData().getHRNotificationThresholds());
        assertEquals(22, thresholds.getData().getOutOfBedFromHour());
        // The followee connects a sensor and sends data until the app sees someone in bed, so live
        // readings exist to follow. Host.pass(12) is called before switching accounts.
        BedSensor sensor = SensorTest.newSensor("1.6.0");
        SensorTest.select(sensor);
        sensor.send(30, 62, 14, true, false);
        Host.await(() -> DataParserManager.getInstance().isUserInBed());
        Host.pass(12);

        Host.logIn(follower);
        // Seen from the follower: one peer, the followee's notification, the shared data and the
        // permissions in the subscription.
        assertEquals(1, CallerTest.<ResponsePeers>answer(api::getPeers).getData().getPeers().size());
        assertEquals(followee, CallerTest.<ResponseNotifications>answer(api::getNotifications).getData().getFolloweeNotifications().get(0).getEmail());
        GetShareData shared = answer((ok, error) -> api.getShareData(followee, ok, error));
        assertEquals(followee, shared.getData().getFollowee());
        assertTrue(shared.getData().isShareSummaryGraphs());
        ResponseSubscribe subscribed = answer((ok, error) -> FolloweeManager.getInstance().subscribeToFollow(followee, ok, error));
        assertTrue(subscribed.getData().getPermissionsForFolloweeData().isShareSleepMonitoringData());

        // Registered before the session starts, so the first real-time broadcast is not missed.
        List<Intent> live = localBroadcasts(Globals.kBroadcastFolloweeRealTimeData);
        FolloweeManager.getInstance().startRealTimeDataFollowee(followee);
        Host.await(() -> !live.isEmpty());
        // Stopped once a broadcast has arrived, and the list is cleared before the next session.
        FolloweeManager.getInstance().stopRealTimeDataFollowee();
        ReadingRecord reading = (ReadingRecord) live.get(0).getSerializableExtra("intent.broadcast.global.extra_reading_record");
        // The heart rate of 62 that the sensor sent is accepted within 6, so anything from 56 to
        // 68 passes.
        assertEquals(62, reading.getHeartRate(), 6);

        // Once the followee is removed, a new real-time session still broadcasts, but with the
        // no-permission extra instead of a reading, and the peer list is empty.
        CallerTest.<BaseErrorResponse>answer((ok, error) -> api.removeFollowee(followee, ok, error));
        live.clear();
        FolloweeManager.getInstance().startRealTimeDataFollowee(followee);
        Host.await(() -> !live.isEmpty());
        FolloweeManager.getInstance().stopRealTimeDataFollowee();
        // getIntExtra falls back to 0, so a broadcast without this extra fails the check.
        assertEquals(22, live.get(0).getIntExtra("intent.broadcast.global.extra_not_permission_reading_record", 0));
        assertEquals(0, CallerTest.<ResponsePeers>answer(api::getPeers).getData().getPeers().size());
    }

    /** The picture the image manager hands over, or null when it fails. */
    private static String image(Consumer<ImageManager.ImageUserListener> request) throws InterruptedException {
        // A separate done flag is needed because null is a valid result: onFail leaves the image
        // null but still ends the wait.
        String[] image = {null};
        boolean[] done = {false};
        request.accept(new ImageManager.ImageUserListener() {
            public void onImageReceived(String image64) {
                image[0] = image64;
                done[0] = true;
            }

            public void onFail() {
                done[0] = true;
            }
        });
        Host.await(() -> done[0]);
        return image[0];
    }

    @Test
    public void aPictureIsUploadedCachedForADayAndFetchedForAPushToken() throws Exception {
        String email = Host.newUser();
        NetworkAPIManager api = NetworkAPIManager.getInstance();
        // A new user has no picture yet, so the helper returns null.
        assertEquals(null, image(listener -> ImageManager.getUserImage(email, false, listener)));
        CallerTest.<BaseErrorResponse>answer((ok, error) -> api.uploadImage("Zmlyc3Q=", ok, error));
        assertEquals("Zmlyc3Q=", image(listener -> ImageManager.getUserImage(email, false, listener)));
        // After a second upload, getUserImage still returns the first picture, served again from
        // the manager's cache.
        CallerTest.<BaseErrorResponse>answer((ok, error) -> api.uploadImage("c2Vjb25k", ok, error));
        assertEquals("Zmlyc3Q=", image(listener -> ImageManager.getUserImage(email, false, listener)));

        // Clearing the cached copy for this address makes the push-token lookup below return the
        // latest upload.
        ImageManager.deleteUserPicFromCash(email);
        CallerTest.<BaseErrorResponse>answer((ok, error) -> api.registerFcmToken("push-token-1", ok, error));
        assertEquals("c2Vjb25k", image(listener -> ImageManager.getUserImageForFcm(email, "push-token-1", listener)));
        // A token that was never registered gets no picture.
        assertEquals(null, image(listener -> ImageManager.getUserImageForFcm(email, "other-token", listener)));
    }

    @Test
    public void seniorCareKeepsItsContactsTimeAndState() throws Exception {
        Host.newUser();
        NetworkAPIManager api = NetworkAPIManager.getInstance();
        // The setup calls do not check their status; only the removal and the read-back below are
        // asserted.
        call(listener -> api.activateSeniorCare(true, listener));
        call(listener -> api.addContactToSeniorEmailList("ann@example.com", "Ann", listener));
        call(listener -> api.addContactToSeniorEmailList("bob@example.com", "Bob", listener));
        assertEquals(NetworkAPIStatusCode.Success, call(listener -> api.removeContactFromEmailList("ann@example.com", listener)).getStatusCode());
        call(listener -> api.setTimeToSendSeniorCareEmail(20, listener));
        CloudResponse settings = call(api::getSeniorCareSettings);
        // The contact list comes back as name##address, and removing Ann leaves only Bob. The 20
        // passed as the sending time reads back as 72000, which is twenty times 3600.
        assertEquals("Bob##bob@example.com", settings.getRawResponseHeaders().get("emailsList"));
        assertEquals("1", settings.getRawResponseHeaders().get("isActive"));
        assertEquals("72000", settings.getRawResponseHeaders().get("timeToSend"));

        // setSeniorCareSettings replaces the whole state in one call: the active flag, the time,
        // and the list in the same name##address form.
        call(listener -> api.setSeniorCareSettings(false, 3600, "Cy##cy@example.com", listener));
        settings = call(api::getSeniorCareSettings);
        assertEquals("Cy##cy@example.com", settings.getRawResponseHeaders().get("emailsList"));
        assertEquals("0", settings.getRawResponseHeaders().get("isActive"));
    }

    /** Collects what a history call hands over; its errors fail the test. */
    @SuppressWarnings("unchecked")
    private static class Received<T> implements HistoryManager.UserSleepParamsListener, HistoryManager.UserDiaryListener,
            HistoryManager.UserSetDiaryListener {
        /**
         * Filled by whichever callback the history call uses. The raw casts in the methods put
         * items in unchecked, so T must match what the call delivers.
         */
        final List<T> items = new ArrayList<>();

        public void onUserSleepParamsReceived(List<SleepSummaryGeneral> sleepSummaries) {
            items.addAll((List<T>) (List<?>) sleepSummaries);
        }

        public void onUserDiaryReceived(List<Diary> diaries) {
            items.addAll((List<T>) (List<?>) diaries);
        }

        public void onSuccess(Diary diary) {
            items.add((T) diary);
        }

        /**
         * An empty answer adds nothing and is not treated as an error.
         */
        public void onContentEmpty() {
        }

        public void onNetworkError(VolleyError error) {
            throw new AssertionError(error);
        }

        public void onServerError(int resCode) {
            throw new AssertionError(resCode);
        }

        /**
         * A date in the future fails the test, as network and server errors do.
         */
        public void onFutureDate() {
            throw new AssertionError("future");
        }
    }

    @Test
    public void historyQueriesAnswerFromTheCloudThenFromTheStoreUntilTheDayStartChanges() throws Exception {
        String email = NightTest.userWithTwoNights();
        Calendar today = Calendar.getInstance();
        Received<SleepSummaryGeneral> listener = new Received<>();
        List<SleepSummaryGeneral> week = listener.items;
        // Seven days starting five days back, so today falls inside the range. MONTH from
        // java.util.Calendar is zero-based and is passed as it is.
        HistoryManager.getInstance().getHistoryForPeriod(email, today.get(Calendar.DAY_OF_MONTH) - 5, today.get(Calendar.MONTH), today.get(Calendar.YEAR), 7, false, listener);
        Host.await(() -> !week.isEmpty());
        // Both nights lie in today's sleep day, which keeps its longest.
        assertEquals(1, week.stream().filter(summary -> !summary.isEmpty()).count());
        // Kept to check that the stored answer covers the same number of days.
        int days = week.size();
        // With the cloud stopped, the repeat query must answer from the local store. No wait
        // follows, so the list must already be filled when the call returns.
        Host.stopCloud();
        week.clear();
        HistoryManager.getInstance().getHistoryForPeriod(email, today.get(Calendar.DAY_OF_MONTH) - 5, today.get(Calendar.MONTH), today.get(Calendar.YEAR), 7, false, listener);
        assertEquals(days, week.size());
        assertEquals(1, week.stream().filter(summary -> !summary.isEmpty()).count());
        // The cloud is started again for the steps below.
        Host.startCloud();

        // Moving the day start to 6 leaves no stored summaries and none in the history range. The
        // range used is the widest span of seconds that still fits in a long once counted in
        // milliseconds. The start is then set back to 8.
        HistoryManager.initialize(6);
        assertTrue(RealmController.getInstance().getGeneralSummaryBetween(0, Long.MAX_VALUE / 1000, email).isEmpty());
        assertEquals(0, HistoryManager.getInstance().getSummariesInRangeFrom(0, Long.MAX_VALUE / 1000, email).size());
        HistoryManager.initialize(8);
    }

    @Test
    public void aDiaryOfADayIsFetchedAndACustomRecordDeleted() throws Exception {
        String email = Host.newUser();
        // The start of the current sleep day in seconds; it is passed as the diary's last two
        // arguments, as a number and as a string.
        long day = HistoryManager.getBeginningOfSleepDay(System.currentTimeMillis() / 1000);
        // The date of the sleep day under way: yesterday's before 08:00 GMT.
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        today.setTimeInMillis(day * 1000);
        // Separate collectors keep the saved diary apart from the fetched ones.
        Received<Diary> saved = new Received<>();
        Received<Diary> listener = new Received<>();
        List<Diary> diaries = listener.items;
        HistoryManager.getInstance().saveDiary(new Diary(1, 2, 0, 1, 0, "late dinner", email, null, day, String.valueOf(day)), saved);
        Host.await(() -> !saved.items.isEmpty());
        // Zero-based MONTH from the GMT calendar, matching the GMT day start above.
        HistoryManager.getInstance().getDiariesForDay(email, today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH), today.get(Calendar.YEAR), true, listener);
        Host.await(() -> !diaries.isEmpty());
        assertEquals("late dinner", diaries.get(0).getOther());

        NetworkAPIManager api = NetworkAPIManager.getInstance();
        // A Notes record is set, read back as one item, deleted with errorCode 0, and then none
        // remain.
        CallerTest.<com.sdk.datamodel.networkObjects.CustomRecordResponse>answer((ok, error) -> api.setCustomRecord(email, "Notes", "[\"a\"]", ok, error));
        assertEquals(1, CallerTest.<com.sdk.datamodel.networkObjects.CustomRecordArrayResponse>answer((ok, error) -> api.getCustomRecord(email, "Notes", ok, error)).getData().size());
        assertEquals(0, CallerTest.<BaseErrorResponse>answer((ok, error) -> api.deleteCustomRecord("Notes", ok, error)).getErrorCode());
        assertTrue(CallerTest.<com.sdk.datamodel.networkObjects.CustomRecordArrayResponse>answer((ok, error) -> api.getCustomRecord(email, "Notes", ok, error)).getData().isEmpty());
    }

    @Test
    public void freshWakeAndTheSensorCallsReachTheAlgorithmsAndTheSensor() throws Exception {
        Host.bluetoothReady();
        Host.newUser();
        BedSensor sensor = SensorTest.newSensor("1.6.0");
        SensorTest.select(sensor);
        // After select has connected the sensor, the manager must report an earlier connection.
        assertTrue(BLEManager.getInstance().wasConnectedToSensor());
        // restartAlgorithms answers through a ResponseHandlerListener, so call can wait on it.
        assertEquals(NetworkAPIStatusCode.Success, call(DataParserManager.getInstance()::restartAlgorithms).getStatusCode());

        // A caller's parsers get the keys that the SDK does not handle: the sleeper moved, asleep or awake.
        Keys realTime = new Keys(), cloud = new Keys();
        DataParserManager.getInstance().addCustomRealTimeParser(realTime);
        DataParserManager.getInstance().addCustomCloudParser(cloud);
        List<Intent> smartWake = localBroadcasts(DataParserManager.kBroadcastCloudAlarmClockInvoked);
        assertEquals(NetworkAPIStatusCode.Success,
                call(listener -> FreshWakeManager.getInstance().setNextAlarm(new Date(System.currentTimeMillis() + 60_000), 30, listener)).getStatusCode());
        // At most three rounds, ending early once the smart wake broadcast arrives. The last flag
        // of send is true only in the second round, and every round is followed by Host.pass(6).
        for (int minute = 0; minute < 3 && smartWake.isEmpty(); minute++) {
            sensor.send(60, 60, 14, true, minute == 1);
            Host.pass(6);
        }
        assertFalse(smartWake.isEmpty());
        assertTrue(realTime.keys.contains(3) && cloud.keys.contains(5));

        // After an explicit disconnect, autoConnectToLastDevice must connect to the same sensor
        // again without a new pick.
        BLEManager.getInstance().disconnectFromSensor();
        Host.await(() -> !sensor.isConnected());
        BLEManager.getInstance().autoConnectToLastDevice();
        Host.await(sensor::isConnected);
        assertNotNull(BLEManager.getInstance().getConnectedSensor());
    }

    private static class Keys extends CustomDataParser {
        /**
         * A CopyOnWriteArrayList lets parser callbacks add keys on one thread while the test reads
         * them on another.
         */
        final List<Integer> keys = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Override
        public void parseKey(double key, double value) {
            // Keys arrive as doubles and are stored truncated to int, so 3.0 is kept as 3.
            keys.add((int) key);
        }
    }
}
