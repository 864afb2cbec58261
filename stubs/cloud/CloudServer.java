/*
 * Stand-in for the maker's cloud and its URL broker (they can't be had), serving the SDK's calls
 * over HTTPS on this machine, with all state in memory while it runs.
 *
 * The broker (/URLBroker/getUrl.htm) answers with the base URL https://localhost/api. ".htm" calls
 * take their parameters in request headers and answer with a statusCode header and
 * {"error_code":N}; the other calls are JSON, with HTTP 401 for a missing or expired token.
 * Compressed replies carry base64 of gzip'd JSON in "data".
 *
 * Start: java -cp target/classes:<class path> cloud.CloudServer [keystore] (port 443, so as root).
 */
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CloudServer {
    public static final String BASE_URL = "https://localhost/api";
    static final long TOKEN_SECONDS = 3600;
    // Status codes of the SDK's NetworkAPIStatusCode.
    static final int SUCCESS = 0, INVALID_REQUEST = 2, WRONG_USER_PASS = 3, USER_EXISTS = 4, INVALID_SENSOR = 5,
            TOKEN_EXPIRED = 6, LOGGED_IN_ELSEWHERE = 11;
    static final String[][] TIPS = {
            {"Keep regular hours", "Go to bed and get up at the same times, weekends too."},
            {"Keep the bedroom cool", "A room of about 18 degrees helps you fall asleep."},
            {"Dim the lights", "Bright screens in the last hour before bed keep you awake."},
            {"Watch the coffee", "Caffeine in the afternoon can still keep you awake at night."}};

    /** A user's account and everything the cloud keeps for it. */
    static class Account {
        String email, password, token, phoneId, sensor, fcmToken, image, oauthCode, oauthRedirect;
        long tokenExpiry, imageModified;
        int offsetSeconds;
        final Map<String, String> profile = new LinkedHashMap<>();
        final Map<Integer, Integer> configure = new TreeMap<>();
        final Night night = new Night();
        Night.Reading lastReading;
        long smartWakeFired;
        final List<JsonObject> summaries = new ArrayList<>();
        final Map<JsonObject, Long> summaryCreated = new HashMap<>();
        final Map<Long, JsonObject> diaries = new TreeMap<>();
        final Map<Long, Long> diaryCreated = new HashMap<>();
        final Map<String, JsonObject> customRecords = new HashMap<>();
        final Set<String> followers = new LinkedHashSet<>(), followees = new LinkedHashSet<>(), subscriptions = new LinkedHashSet<>();
        final JsonArray followerNotifications = new JsonArray(), followeeNotifications = new JsonArray();
        final Map<String, JsonObject> shareData = new HashMap<>();
        JsonObject thresholds = new JsonObject();
        boolean seniorCareActive;
        final List<String> seniorCareContacts = new ArrayList<>();
        long seniorCareTime;
        final List<Integer> logSizes = new ArrayList<>();
        final List<String> passwordResets = new ArrayList<>();
    }

    final Map<String, Account> accounts = new HashMap<>();
    // Tokens of sessions that another phone's login replaced.
    private final Set<String> replacedTokens = new HashSet<>();
    private HttpsServer server;
    // The exchange being handled (one at a time): its request body, once read, and a reply body
    // that replaces {"error_code":N}.
    private byte[] requestBody;
    private byte[] replyBody;

    public static void main(String[] args) throws Exception {
        new CloudServer().start(443, args.length > 0 ? args[0] : "target/cloud/keystore.jks");
        System.out.println("Stand-in cloud at " + BASE_URL + ", broker at https://broker.example/URLBroker/getUrl.htm");
    }

    public void start(int port, String keystorePath) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystorePath)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        requestBody = null;
        replyBody = null;
        try {
            String path = ex.getRequestURI().getPath();
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("/URLBroker/")) {
                send(ex, 200, "text/plain; charset=UTF-8", BASE_URL.getBytes(StandardCharsets.UTF_8));
            } else if (endpoint.endsWith(".htm")) {
                htm(ex, endpoint.substring(0, endpoint.length() - 4));
            } else {
                json(ex, endpoint, query(ex));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- ".htm" calls

    private void htm(HttpExchange ex, String name) throws IOException {
        Map<String, String> reply = new LinkedHashMap<>();
        int status;
        if (name.equals("LoginUser")) {
            status = login(ex, reply);
        } else if (name.equals("RegisterUser")) {
            status = register(ex);
        } else if (name.equals("IsEmailExists")) {
            status = accounts.containsKey(header(ex, "email")) ? SUCCESS : INVALID_REQUEST;
        } else if (name.equals("ResetPassword")) {
            Account account = accounts.get(header(ex, "username"));
            if (account != null) {
                account.passwordResets.add(String.valueOf(System.currentTimeMillis()));
            }
            status = account != null ? SUCCESS : INVALID_REQUEST;
        } else if (name.equals("LogoutUser") && replacedTokens.remove(header(ex, "token"))) {
            // The phone whose session another phone's login replaced ends it.
            status = SUCCESS;
        } else {
            Account account = byToken(header(ex, "token"));
            status = account == null ? TOKEN_EXPIRED : authorizedHtm(ex, name, account, reply);
        }
        for (Map.Entry<String, String> header : reply.entrySet()) {
            ex.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        ex.getResponseHeaders().add("statusCode", String.valueOf(status));
        byte[] body = replyBody != null ? replyBody : ("{\"error_code\":" + status + "}").getBytes(StandardCharsets.UTF_8);
        send(ex, 200, "application/json; charset=UTF-8", body);
    }

    private int login(HttpExchange ex, Map<String, String> reply) throws IOException {
        Account account = accounts.get(header(ex, "username"));
        if (account == null || !account.password.equals(header(ex, "password"))) {
            return WRONG_USER_PASS;
        }
        String phoneId = header(ex, "phoneId");
        boolean loggedInElsewhere = account.phoneId != null && !account.phoneId.equals(phoneId) && valid(account);
        if (loggedInElsewhere && !"1".equals(header(ex, "isOverridePhone"))) {
            return LOGGED_IN_ELSEWHERE;
        }
        if (loggedInElsewhere) {
            replacedTokens.add(account.token);
        }
        account.phoneId = phoneId;
        account.token = UUID.randomUUID().toString();
        account.tokenExpiry = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
        if (header(ex, "offset") != null) {
            account.offsetSeconds = Integer.parseInt(header(ex, "offset"));
        }
        reply.put("token", account.token);
        reply.put("expireInSec", String.valueOf(TOKEN_SECONDS));
        reply.put("email", account.email);
        reply.put("name", URLEncoder.encode(account.profile.getOrDefault("name", ""), "UTF-8"));
        reply.put("hasSensor", account.sensor != null ? "1" : "0");
        // Profile values from Configure win over those given at registration.
        copy(account, reply, "birthdate", 31);
        copy(account, reply, "height", 12);
        copy(account, reply, "weight", 11);
        copy(account, reply, "peopleInBed", 9);
        copy(account, reply, "gender", 13);
        copy(account, reply, "is24HoursFormat", 65);
        copy(account, reply, "weightUnit", 63);
        return SUCCESS;
    }

    private static void copy(Account account, Map<String, String> reply, String name, int configKey) {
        Integer configured = account.configure.get(configKey);
        String value = configured != null && configured != -99 ? String.valueOf(configured) : account.profile.get(name);
        if (value != null && !value.equals("-1")) {
            reply.put(name, value);
        }
    }

    private int register(HttpExchange ex) {
        String email = header(ex, "username"), password = header(ex, "password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            return INVALID_REQUEST;
        }
        if (accounts.containsKey(email)) {
            return USER_EXISTS;
        }
        Account account = new Account();
        account.email = email;
        account.password = password;
        for (String name : new String[]{"name", "birthdate", "height", "weight", "peopleInBed", "gender"}) {
            if (header(ex, name) != null) {
                account.profile.put(name, header(ex, name));
            }
        }
        accounts.put(email, account);
        return SUCCESS;
    }

    private int authorizedHtm(HttpExchange ex, String name, Account account, Map<String, String> reply) throws IOException {
        switch (name) {
            case "LogoutUser":
                account.token = null;
                account.phoneId = null;
                return SUCCESS;
            case "ChangePassword":
                if (!account.password.equals(header(ex, "oldPassword"))) {
                    return WRONG_USER_PASS;
                }
                account.password = header(ex, "newPassword");
                return SUCCESS;
            case "Configure":
                ByteBuffer pairs = ByteBuffer.wrap(body(ex)).order(ByteOrder.LITTLE_ENDIAN);
                while (pairs.remaining() >= 8) {
                    account.configure.put(pairs.getInt(), pairs.getInt());
                }
                if (header(ex, "name") != null) {
                    account.profile.put("name", header(ex, "name"));
                }
                return SUCCESS;
            case "RegisterUserSensor":
                String sensor = header(ex, "monitorId");
                if (sensor == null || !sensor.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}") || ownerOf(sensor, account) != null) {
                    return INVALID_SENSOR;
                }
                account.sensor = sensor;
                return SUCCESS;
            case "SetRealTimeData":
                return realTimeData(ex, account);
            case "GetTipAndCategory":
                String[] tip = TIPS[Math.floorMod(Integer.parseInt(header(ex, "tipIndex")), TIPS.length)];
                reply.put("tipCategoryText", URLEncoder.encode(tip[0], "UTF-8"));
                reply.put("tipIndexText", URLEncoder.encode(tip[1], "UTF-8"));
                return SUCCESS;
            case "ActivateSeniorCare":
                account.seniorCareActive = "1".equals(header(ex, "isActive"));
                return SUCCESS;
            case "AddContactToSeniorCare":
                account.seniorCareContacts.add(header(ex, "contactName") + "##" + header(ex, "contactEmail"));
                return SUCCESS;
            case "RemoveContactFromSeniorCare":
                String contact = header(ex, "contactToRemove");
                return account.seniorCareContacts.removeIf(c -> c.endsWith("##" + contact)) ? SUCCESS : INVALID_REQUEST;
            case "SetTimeToSendSeniorCareEmail":
                account.seniorCareTime = Long.parseLong(header(ex, "timeToSend"));
                return SUCCESS;
            case "SetSeniorCareSettings":
                account.seniorCareTime = Long.parseLong(header(ex, "timeToSend"));
                account.seniorCareActive = "1".equals(header(ex, "isActive"));
                account.seniorCareContacts.clear();
                for (String item : header(ex, "contactList").split(",")) {
                    if (!item.isEmpty()) {
                        account.seniorCareContacts.add(item);
                    }
                }
                return SUCCESS;
            case "GetSeniorCareSettings":
                reply.put("emailsList", String.join(",", account.seniorCareContacts));
                reply.put("isActive", account.seniorCareActive ? "1" : "0");
                reply.put("timeToSend", String.valueOf(account.seniorCareTime));
                return SUCCESS;
            case "UpdateUserOauthPartnerCode":
                account.oauthCode = header(ex, "authorizationCode");
                account.oauthRedirect = header(ex, "redirect_uri");
                return account.oauthCode != null ? SUCCESS : INVALID_REQUEST;
            case "DeactivateUserOauthPartnerAccount":
                account.oauthCode = null;
                return SUCCESS;
            default:
                return INVALID_REQUEST;
        }
    }

    /**
     * Keeps the packets' readings (40-byte records of the algorithm stand-in) in the sensor's
     * night, and answers with 8-byte (key, value) pairs: 99 and the summary's time when a night
     * has ended, 7 when the smart-wake window is reached, and 5 with whether the sleeper is asleep.
     */
    private int realTimeData(HttpExchange ex, Account account) throws IOException {
        if (account.sensor == null || !account.sensor.equals(header(ex, "monitorId"))) {
            return INVALID_SENSOR;
        }
        ByteBuffer packets = ByteBuffer.wrap(gunzip(body(ex))).order(ByteOrder.LITTLE_ENDIAN);
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        for (int at = 0; at + 40 <= packets.limit(); at += 40) {
            Night.Reading reading = new Night.Reading(packets.getInt(at + 1) & 0xFFFFFFFFL, packets.getInt(at + 8),
                    packets.getInt(at + 12), packets.getInt(at + 16) != 0, packets.getInt(at + 20));
            account.lastReading = reading;
            JsonObject summary = account.night.add(reading, account.sensor, account.offsetSeconds, TIPS.length);
            if (summary != null) {
                addSummary(account, summary);
                pair(answer, 99, summary.getAsJsonObject("session").get("timestamp").getAsInt());
            }
            Integer wakeTime = account.configure.get(40), window = account.configure.get(41);
            long local = reading.time + account.offsetSeconds;
            if (wakeTime != null && window != null && wakeTime > 0 && account.smartWakeFired != wakeTime && reading.inBed
                    && local >= wakeTime - window * 60L && (reading.movement > 0 || local >= wakeTime)) {
                account.smartWakeFired = wakeTime;
                pair(answer, 7, 1);
            }
        }
        pair(answer, 5, account.night.asleep());
        replyBody = answer.toByteArray();
        return SUCCESS;
    }

    private static void pair(ByteArrayOutputStream out, int key, int value) {
        out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(key).putInt(value).array(), 0, 8);
    }

    private void addSummary(Account account, JsonObject summary) {
        Night.compare(summary.getAsJsonObject("sleep_params"), account.summaries);
        account.summaries.add(summary);
        account.summaryCreated.put(summary, System.currentTimeMillis() / 1000);
    }

    // ---------------------------------------------------------------- JSON calls

    private void json(HttpExchange ex, String endpoint, Map<String, String> query) throws IOException {
        Account account = byToken(header(ex, "token"));
        if (endpoint.equals("downloadImageForFCM")) {
            account = null;
            for (Account candidate : accounts.values()) {
                if (candidate.fcmToken != null && candidate.fcmToken.equals(header(ex, "token"))) {
                    account = candidate;
                }
            }
        }
        if (account == null) {
            send(ex, 401, "application/json; charset=UTF-8", "{\"error_code\":6}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Uploads of logs and of legacy data are not JSON text.
        JsonElement request = endpoint.equals("uploadLogs") || endpoint.startsWith("uploadUser") ? JsonNull.INSTANCE : parse(body(ex));
        JsonObject reply = new JsonObject();
        int error = SUCCESS;
        switch (endpoint) {
            case "getSleepSummary":
                JsonObject summary = find(account, Long.parseLong(query.get("timestamp")));
                error = compress(reply, summary) ? SUCCESS : INVALID_REQUEST;
                break;
            case "refreshSleepSummary":
                JsonObject latest = account.night.current(account.sensor, account.offsetSeconds, TIPS.length);
                if (latest == null && !account.summaries.isEmpty()) {
                    latest = account.summaries.get(account.summaries.size() - 1);
                }
                error = compress(reply, latest) ? SUCCESS : INVALID_REQUEST;
                break;
            case "getSleepSummariesDelta":
                JsonArray delta = new JsonArray();
                for (JsonObject item : account.summaries) {
                    if (account.summaryCreated.get(item) >= Long.parseLong(query.get("from"))) {
                        delta.add(item);
                    }
                }
                compress(reply, delta);
                break;
            case "getSleepSummariesBetweenTimestamps":
                JsonArray content = new JsonArray();
                for (int i = account.summaries.size() - 1; i >= 0; i--) {
                    JsonObject item = account.summaries.get(i);
                    if (inRange(item.getAsJsonObject("session").get("timestamp").getAsLong(), query)) {
                        if ("true".equals(query.get("isReduced"))) {
                            JsonObject reduced = new JsonObject();
                            reduced.add("session", item.get("session"));
                            reduced.add("sleep_params", item.get("sleep_params"));
                            item = reduced;
                        }
                        content.add(item);
                    }
                }
                compress(reply, page(content));
                break;
            case "setSleepDiary":
                JsonObject diary = diary(request.getAsJsonObject());
                long night = diary.getAsJsonObject("session").get("timestamp").getAsLong();
                account.diaries.put(night, diary);
                account.diaryCreated.put(night, System.currentTimeMillis() / 1000);
                reply.add("data", diary);
                break;
            case "getSleepDiaryRecordsBetweenTimestamps":
                JsonArray diaries = new JsonArray();
                for (Map.Entry<Long, JsonObject> entry : account.diaries.entrySet()) {
                    if (inRange(entry.getKey(), query)) {
                        diaries.add(entry.getValue());
                    }
                }
                reply.add("data", page(diaries));
                break;
            case "getSleepDiariesDelta":
                JsonArray diaryDelta = new JsonArray();
                for (Map.Entry<Long, JsonObject> entry : account.diaries.entrySet()) {
                    if (account.diaryCreated.get(entry.getKey()) >= Long.parseLong(query.get("from"))) {
                        diaryDelta.add(entry.getValue());
                    }
                }
                compress(reply, diaryDelta);
                break;
            case "uploadUserSleepSummaries":
                JsonArray uploaded = parse(gunzip(body(ex))).getAsJsonArray();
                for (JsonElement item : uploaded) {
                    // Kept as the cloud keeps nights: graph values as whole numbers.
                    JsonArray movement = new JsonArray();
                    for (JsonElement value : item.getAsJsonObject().getAsJsonArray("movement_graph")) {
                        movement.add(value.getAsInt());
                    }
                    item.getAsJsonObject().add("movement_graph", movement);
                    addSummary(account, item.getAsJsonObject());
                }
                reply.addProperty("data", uploaded.size());
                break;
            case "uploadUserSleepDiaries":
                JsonArray uploadedDiaries = parse(gunzip(body(ex))).getAsJsonArray();
                for (JsonElement item : uploadedDiaries) {
                    JsonObject legacy = diary(item.getAsJsonObject());
                    long legacyNight = legacy.getAsJsonObject("session").get("timestamp").getAsLong();
                    account.diaries.put(legacyNight, legacy);
                    account.diaryCreated.put(legacyNight, System.currentTimeMillis() / 1000);
                }
                reply.addProperty("data", uploadedDiaries.size());
                break;
            case "setApplicationCustomRecord":
                JsonObject record = request.getAsJsonObject();
                account.customRecords.put(record.get("type").getAsString(), record);
                reply.add("data", record);
                break;
            case "getApplicationCustomRecords":
                JsonArray records = new JsonArray();
                if (account.customRecords.containsKey(query.get("type"))) {
                    records.add(account.customRecords.get(query.get("type")));
                }
                reply.add("data", records);
                break;
            case "deleteApplicationCustomRecord":
                error = account.customRecords.remove(query.get("type")) != null ? SUCCESS : INVALID_REQUEST;
                break;
            case "setFCMToken":
                account.fcmToken = request.getAsJsonObject().get("fcm_token").getAsString();
                break;
            case "uploadImage":
                account.image = request.getAsJsonObject().get("img").getAsString();
                account.imageModified = System.currentTimeMillis() / 1000;
                break;
            case "deleteImage":
                account.image = null;
                break;
            case "downloadImage":
            case "downloadImageForFCM":
                Account owner = accounts.get(query.containsKey("user") ? query.get("user") : query.get("user_email"));
                if (owner == null || owner.image == null) {
                    error = INVALID_REQUEST;
                } else {
                    JsonObject image = new JsonObject();
                    image.addProperty("img", owner.image);
                    image.addProperty("modified", owner.imageModified);
                    reply.add("data", image);
                }
                break;
            case "uploadLogs":
                account.logSizes.add(body(ex).length);
                break;
            default:
                error = followees(endpoint, account, request, query, reply);
        }
        if (!reply.has("error_code")) {
            reply.addProperty("error_code", error);
        }
        send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private int followees(String endpoint, Account account, JsonElement request, Map<String, String> query, JsonObject reply) {
        JsonObject body = request.isJsonObject() ? request.getAsJsonObject() : new JsonObject();
        Account other = body.has("email") ? accounts.get(body.get("email").getAsString()) : null;
        if (body.has("user")) {
            other = accounts.get(body.getAsJsonObject("user").get("username").getAsString());
        }
        switch (endpoint) {
            case "createFollowingRequest":
                if (other == null || other == account) {
                    return INVALID_REQUEST;
                }
                other.followerNotifications.add(notification(account, null));
                return SUCCESS;
            case "respondFollowingRequest":
                if (other == null || !removeNotification(account.followerNotifications, other.email)) {
                    return INVALID_REQUEST;
                }
                String answer = body.get("request_status").getAsString();
                if (answer.equals("ACCEPTED_SENT")) {
                    account.followers.add(other.email);
                    other.followees.add(account.email);
                }
                other.followeeNotifications.add(notification(account, answer));
                return SUCCESS;
            case "getPeers":
                JsonArray peers = new JsonArray();
                Set<String> emails = new LinkedHashSet<>(account.followers);
                emails.addAll(account.followees);
                for (String email : emails) {
                    JsonObject peer = new JsonObject();
                    peer.addProperty("email", email);
                    peer.addProperty("name", accounts.get(email).profile.getOrDefault("name", ""));
                    peers.add(peer);
                }
                JsonObject peersData = new JsonObject();
                peersData.add("peers", peers);
                reply.add("data", peersData);
                return SUCCESS;
            case "getPeersNotifications":
                JsonObject notifications = new JsonObject();
                notifications.add("follower_notifications", account.followerNotifications);
                notifications.add("followee_notifications", account.followeeNotifications);
                reply.add("data", notifications);
                return SUCCESS;
            case "removeFollowee":
                if (other == null || !account.followees.remove(other.email)) {
                    return INVALID_REQUEST;
                }
                other.followers.remove(account.email);
                return SUCCESS;
            case "removeFollower":
                if (other == null || !account.followers.remove(other.email)) {
                    return INVALID_REQUEST;
                }
                other.followees.remove(account.email);
                return SUCCESS;
            case "setShareSleepData":
                body.addProperty("username", account.email);
                account.shareData.put(body.get("follower").getAsString(), body);
                return SUCCESS;
            case "getShareSleepData":
                // What the caller shares with that follower, or else what that user shares with the caller.
                String user = query.get("user");
                JsonObject share = account.shareData.get(user);
                if (share == null && accounts.containsKey(user)) {
                    share = accounts.get(user).shareData.get(account.email);
                }
                if (share == null) {
                    return INVALID_REQUEST;
                }
                reply.add("data", share);
                return SUCCESS;
            case "setShareDataThresholds":
                account.thresholds = body;
                return SUCCESS;
            case "getShareDataThresholds":
                reply.add("data", account.thresholds);
                return SUCCESS;
            case "subscribeToFolloweeRealTimeData":
            case "getFolloweeRealTimeData":
                if (other == null || !account.followees.contains(other.email)) {
                    return 22;
                }
                account.subscriptions.add(other.email);
                JsonObject data = new JsonObject();
                data.add("user", realTime(other));
                if (endpoint.startsWith("subscribe")) {
                    data.add("permissions_for_followee_data", other.shareData.get(account.email));
                }
                reply.add("data", data);
                return SUCCESS;
            case "unsubscribeToFolloweeRealTimeData":
                return other != null && account.subscriptions.remove(other.email) ? SUCCESS : INVALID_REQUEST;
            default:
                return INVALID_REQUEST;
        }
    }

    private static JsonObject realTime(Account followee) {
        Night.Reading reading = followee.lastReading;
        JsonObject user = new JsonObject();
        user.addProperty("username", followee.email);
        user.addProperty("device_id", followee.sensor);
        user.addProperty("next_sample_ms", 5000);
        user.addProperty("heart_rate", reading == null ? -1 : reading.heartRate);
        user.addProperty("resp_rate", reading == null ? -1 : reading.breathingRate);
        user.addProperty("last_heart_rate", reading == null ? -1 : reading.heartRate);
        user.addProperty("last_resp_rate", reading == null ? -1 : reading.breathingRate);
        user.addProperty("in_bed_status", reading != null && reading.inBed ? "IB_IN_BED" : "IB_OUT_OF_BED");
        user.addProperty("hrv", -1);
        user.addProperty("hrv_max", -1);
        user.addProperty("hrv_min", -1);
        user.addProperty("stress_category", -1);
        return user;
    }

    private static JsonObject notification(Account from, String status) {
        JsonObject notification = new JsonObject();
        notification.addProperty("name", from.profile.getOrDefault("name", ""));
        notification.addProperty("email", from.email);
        notification.addProperty("request_status", status);
        return notification;
    }

    private static boolean removeNotification(JsonArray notifications, String email) {
        for (int i = 0; i < notifications.size(); i++) {
            if (notifications.get(i).getAsJsonObject().get("email").getAsString().equals(email)) {
                notifications.remove(i);
                return true;
            }
        }
        return false;
    }

    /** A diary with the keys of both the SDK's Jackson and Gson readers. */
    private static JsonObject diary(JsonObject diary) {
        JsonObject copy = diary.deepCopy();
        copy.add("mStress", diary.has("stressfulDay") ? diary.get("stressfulDay") : diary.get("mStress"));
        copy.add("stressfulDay", copy.get("mStress"));
        copy.add("mMood", diary.has("currentMood") ? diary.get("currentMood") : diary.get("mMood"));
        copy.add("currentMood", copy.get("mMood"));
        JsonObject session = copy.getAsJsonObject("session");
        if (!copy.has("id") || copy.get("id").isJsonNull()) {
            copy.addProperty("id", session.get("timestamp").getAsString());
        }
        if (session.has("sensor") && session.get("sensor").isJsonObject()) {
            session.getAsJsonObject("sensor").add("mUUID", session.getAsJsonObject("sensor").get("uuid"));
        }
        return copy;
    }

    private static JsonObject find(Account account, long timestamp) {
        for (JsonObject summary : account.summaries) {
            if (summary.getAsJsonObject("session").get("timestamp").getAsLong() == timestamp) {
                return summary;
            }
        }
        return null;
    }

    private static boolean inRange(long timestamp, Map<String, String> query) {
        return timestamp >= Long.parseLong(query.get("from")) && timestamp <= Long.parseLong(query.get("to"));
    }

    private static JsonObject page(JsonArray content) {
        JsonObject page = new JsonObject();
        page.add("content", content);
        page.addProperty("last", true);
        page.addProperty("totalPages", 1);
        page.addProperty("totalElements", content.size());
        page.addProperty("number", 0);
        page.addProperty("size", 100);
        page.addProperty("numberOfElements", content.size());
        return page;
    }

    /** Puts base64 of the gzip'd JSON into "data"; false (and no data) for nothing. */
    private static boolean compress(JsonObject reply, JsonElement data) throws IOException {
        if (data == null) {
            return false;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(data.toString().getBytes(StandardCharsets.UTF_8));
        }
        reply.addProperty("data", Base64.getEncoder().encodeToString(bytes.toByteArray()));
        return true;
    }

    // ---------------------------------------------------------------- plumbing

    private Account byToken(String token) {
        for (Account account : accounts.values()) {
            if (token != null && token.equals(account.token) && valid(account)) {
                return account;
            }
        }
        return null;
    }

    private static boolean valid(Account account) {
        return account.token != null && account.tokenExpiry > System.currentTimeMillis() / 1000;
    }

    private Account ownerOf(String sensor, Account except) {
        for (Account account : accounts.values()) {
            if (account != except && sensor.equalsIgnoreCase(account.sensor)) {
                return account;
            }
        }
        return null;
    }

    private static String header(HttpExchange ex, String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    // Query values come unencoded from the SDK, so a '+' stays a '+'.
    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1).replace("+", "%2B"), "UTF-8"));
                }
            }
        }
        return query;
    }

    private byte[] body(HttpExchange ex) throws IOException {
        if (requestBody == null) {
            requestBody = ex.getRequestBody().readAllBytes();
        }
        return requestBody;
    }

    private static JsonElement parse(byte[] json) {
        return json.length == 0 ? JsonNull.INSTANCE : new JsonParser().parse(new String(json, StandardCharsets.UTF_8));
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return in.readAllBytes();
        }
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", contentType);
        ex.getResponseHeaders().add("Cache-Control", "no-cache, no-store");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

}
