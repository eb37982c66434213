/*
 * Stand-in for the AppLog analytics SDK (a host service, not rebuilt here). On init it makes a
 * device id and an install id once, keeps them in the app's preferences, then tells its config
 * listeners that AppLog is ready. Events it is given are sent to the report URL through the
 * app's NetworkClient, and kept while sending fails. Single-letter members are the SDK's names
 * as the app calls them.
 */
package com.ss.android.common.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.evsaria.common.utility.Logger;
import com.evsaria.common.utility.NetworkClient;
import com.ss.android.common.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppLog {
    private static final String PREFS = "applog_stats";
    private static final List<ConfigUpdateListener> configListeners = new CopyOnWriteArrayList<>();
    private static final List<SessionListener> sessionListeners = new CopyOnWriteArrayList<>();
    private static final java.util.concurrent.atomic.AtomicLong eventIds = new java.util.concurrent.atomic.AtomicLong();
    private static final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private static final Executor sender = Executors.newSingleThreadExecutor();

    private static volatile Context context;
    private static volatile AppConfig appConfig;
    private static volatile UrlConfig urlConfig;
    private static volatile String logHost, monitorHost, baseHost, version, userAgent;
    private static volatile String deviceId = "", installId = "", openUdid = "";
    private static volatile long userId;
    private static volatile String sessionKey;

    public interface ConfigUpdateListener {
        void onConfigUpdated(JSONObject config);

        void onAppLogReady();

        void onSettingChanged(boolean supportSslOld);
    }

    public interface SessionListener {
        void onSessionIdChanged(long sessionId);

        void onEventSent(long eventId, String tag, JSONObject json);

        void onEventLogged(long eventId, String tag, JSONObject json);
    }

    public static void addConfigUpdateListener(ConfigUpdateListener listener) {
        if (listener != null && !configListeners.contains(listener)) {
            configListeners.add(listener);
        }
    }

    /**
     * Told of each new session (one per init), of each event kept and of each event sent.
     */
    public static void addSessionListener(SessionListener listener) {
        if (listener != null && !sessionListeners.contains(listener)) {
            sessionListeners.add(listener);
        }
    }

    public static void setLogHost(String host) {
        logHost = host;
    }

    public static void setMonitorHost(String host) {
        monitorHost = host;
    }

    public static void setBaseHost(String host) {
        baseHost = host;
    }

    public static void setAppConfig(AppConfig config) {
        appConfig = config;
    }

    public static void setVersion(String v) {
        version = v;
    }

    public static void setUserAgent(String ua) {
        userAgent = ua;
    }

    public static void init(Context ctx) {
        init(ctx, false, urlConfig);
    }

    public static void init(Context ctx, boolean mainProcess, UrlConfig config) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (config != null) {
            urlConfig = config;
        }
        registerDevice();
        long sessionId = System.currentTimeMillis();
        for (SessionListener listener : sessionListeners) {
            listener.onSessionIdChanged(sessionId);
        }
        for (ConfigUpdateListener listener : configListeners) {
            listener.onAppLogReady();
        }
    }

    /**
     * Makes the ids on first use and keeps them; each later call reads them back.
     */
    private static synchronized void registerDevice() {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(deviceId)) {
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            deviceId = sp.getString("device_id", "");
            installId = sp.getString("install_id", "");
            openUdid = sp.getString("openudid", "");
            if (TextUtils.isEmpty(deviceId)) {
                SecureRandom random = new SecureRandom();
                deviceId = String.valueOf(10000000000L + (random.nextLong() & Long.MAX_VALUE) % 90000000000L);
                installId = String.valueOf(10000000000L + (random.nextLong() & Long.MAX_VALUE) % 90000000000L);
                openUdid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                sp.edit().putString("device_id", deviceId).putString("install_id", installId)
                        .putString("openudid", openUdid).apply();
            }
        }
    }

    public static void onAppStart(Context ctx) {
        if (context == null && ctx != null) {
            init(ctx);
        }
    }

    public static String getServerDeviceId() {
        return deviceId;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getInstallId() {
        return installId;
    }

    /**
     * Adds the device and app parameters the SDK sends with its own requests; values already in
     * the URL are kept.
     */
    public static String addCommonParams(String url, boolean encode) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        Map<String, String> params = new java.util.LinkedHashMap<>();
        a(params);
        if (appConfig != null) {
            params.put("aid", String.valueOf(appConfig.getAid()));
            params.put("app_name", appConfig.getAppName());
            params.put("version_code", String.valueOf(appConfig.getVersionCode()));
            params.put("channel", appConfig.getChannel());
        }
        params.put("device_platform", "android");
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null && uri.getQueryParameter(e.getKey()) == null) {
                builder.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        return builder.build().toString();
    }

    /**
     * Puts the device ids into the given map.
     */
    public static void a(Map<String, String> params) {
        if (params == null) {
            return;
        }
        if (!TextUtils.isEmpty(deviceId)) params.put("device_id", deviceId);
        if (!TextUtils.isEmpty(installId)) params.put("install_id", installId);
        if (!TextUtils.isEmpty(openUdid)) params.put("openudid", openUdid);
    }

    /** Keeps the signed-in user's id (0: none). */
    public static void a(long id) {
        userId = id;
    }

    /** Keeps the signed-in user's session key. */
    public static void d(String key) {
        sessionKey = key;
    }

    /** The install id. */
    public static String h() {
        return installId;
    }

    /** The open udid. */
    public static String i() {
        return openUdid;
    }

    /** The app id. */
    public static int j() {
        return appConfig != null ? appConfig.getAid() : 0;
    }

    /** The signed-in user's id, as text. */
    public static String k() {
        return String.valueOf(userId);
    }

    /** The device id. */
    public static String l() {
        return deviceId;
    }

    /** Registers the device if that has not happened yet. */
    public static void q() {
        registerDevice();
    }

    /**
     * Keeps one event, as the SDK would queue it for its report.
     */
    public static void onEvent(String category, String tag, String label, long value, long extValue, JSONObject ext) {
        JSONObject event = new JSONObject();
        try {
            event.put("category", category).put("tag", tag).put("label", label).put("value", value)
                    .put("ext_value", extValue).put("params", ext).put("device_id", deviceId)
                    .put("event_id", eventIds.incrementAndGet());
        } catch (org.json.JSONException ignored) {
        }
        events.add(event);
        for (SessionListener listener : sessionListeners) {
            listener.onEventLogged(event.optLong("event_id"), tag, event);
        }
        sender.execute(AppLog::send);
    }

    /**
     * Keeps one log record of the given type (the app's video play logs, "video_playq"), sent with
     * the events.
     */
    public static void recordLog(Context ctx, String logType, JSONObject data) {
        JSONObject record = new JSONObject();
        try {
            record.put("log_type", logType).put("params", data).put("device_id", deviceId);
        } catch (org.json.JSONException ignored) {
        }
        events.add(record);
        sender.execute(AppLog::send);
    }

    /** The SDK's short name for recordLog. */
    public static void a(Context ctx, String logType, JSONObject data) {
        recordLog(ctx, logType, data);
    }

    /**
     * The network error class of a failure, for the app's diagnostics: 2 host not found,
     * 3 connection refused, 4 timed out, 5 TLS failure, 6 bad URL or protocol, 7 other I/O error,
     * 1 anything else; 0 for none.
     */
    public static int a(Throwable throwable, String[] remoteAddress) {
        if (throwable == null) {
            return 0;
        }
        if (throwable instanceof java.net.UnknownHostException) return 2;
        if (throwable instanceof java.net.ConnectException) return 3;
        if (throwable instanceof java.net.SocketTimeoutException) return 4;
        if (throwable instanceof javax.net.ssl.SSLException) return 5;
        if (throwable instanceof java.net.MalformedURLException || throwable instanceof java.net.ProtocolException) return 6;
        if (throwable instanceof java.io.IOException) return 7;
        return 1;
    }

    /**
     * Sends the kept events to the report URL through the app's NetworkClient; what fails to go
     * is kept for the next send.
     */
    private static void send() {
        NetworkClient client = NetworkClient.getDefault();
        if (client == null || urlConfig == null || events.isEmpty()) {
            return;
        }
        List<JSONObject> batch = new ArrayList<>(events);
        events.removeAll(batch);
        try {
            Map<String, String> ids = new java.util.HashMap<>();
            a(ids);
            byte[] body = new JSONObject().put("header", new JSONObject(ids)).put("event", new JSONArray(batch))
                    .toString().getBytes(StandardCharsets.UTF_8);
            client.post(urlConfig.appLogUrl, body, Collections.singletonMap("Content-Type", "application/json"), null);
            for (JSONObject event : batch) {
                for (SessionListener listener : sessionListeners) {
                    listener.onEventSent(event.optLong("event_id"), event.optString("tag"), event);
                }
            }
        } catch (Exception e) {
            events.addAll(0, batch);
            Logger.w("AppLog", "send failed: " + e);
        }
    }
}
