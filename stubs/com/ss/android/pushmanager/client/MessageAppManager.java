/*
 * Stand-in for the push SDK's client manager (a host service, not rebuilt here). It keeps the
 * context and settings callback it is given, starts the app's message hub (the callback's f()),
 * registers the device with the push API host (pushmanager.a.a, served by the stand-in server
 * through HostConfig) and reports push clicks there.
 */
package com.ss.android.pushmanager.client;

import android.content.Context;
import android.net.Uri;

import com.ss.android.common.applog.AppLog;
import com.ss.android.pushmanager.a;
import com.ss.android.pushmanager.b;
import com.ss.android.pushmanager.c;
import com.ss.android.pushmanager.d;
import com.ss.ttnet.HostConfig;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageAppManager {
    public static final String REGISTER_PATH = "/service/push/register/";
    public static final String CLICK_PATH = "/service/push/click/";

    private static final MessageAppManager INSTANCE = new MessageAppManager();

    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final Map<String, String> appLogParams = new LinkedHashMap<>();
    private volatile Context context;
    private volatile b settings;

    public static MessageAppManager inst() {
        return INSTANCE;
    }

    public void initOnApplication(Context context, b settings) {
        this.context = context;
        this.settings = settings;
        c callback = d.a();
        if (callback != null && callback.f() != null) {
            callback.f().a(context);
        }
        register();
    }

    public void handleAppLogUpdate(Context context, Map<String, String> params) {
        synchronized (appLogParams) {
            appLogParams.putAll(params);
        }
        if (this.context != null) {
            register();
        }
    }

    public void trackClickPush(Context context, long id, boolean isClick, String event, JSONObject json) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("rule_id", String.valueOf(id));
        form.put("click", isClick ? "1" : "0");
        form.put("event", event == null ? "" : event);
        form.put("extra", json == null ? "{}" : json.toString());
        post(CLICK_PATH, form);
    }

    public Context getContext() {
        return context;
    }

    public b getSettings() {
        return settings;
    }

    private void register() {
        Map<String, String> form = new LinkedHashMap<>();
        synchronized (appLogParams) {
            form.putAll(appLogParams);
        }
        if (!form.containsKey("device_id") && AppLog.getDeviceId() != null) {
            form.put("device_id", AppLog.getDeviceId());
        }
        c callback = d.a();
        if (callback != null && callback.b() != null) {
            form.put("app_id", String.valueOf(callback.b().first));
            form.put("app_key", String.valueOf(callback.b().second));
        }
        if (context != null) {
            form.put("package", context.getPackageName());
        }
        post(REGISTER_PATH, form);
    }

    private void post(final String path, final Map<String, String> form) {
        if (a.a == null) {
            return;
        }
        sender.execute(() -> {
            HttpURLConnection conn = null;
            try {
                String url = HostConfig.resolve(Uri.parse(a.a + path).toString());
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> e : form.entrySet()) {
                    if (body.length() > 0) body.append('&');
                    body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
                conn.getResponseCode();
            } catch (Exception ignored) {
                // The SDK retries on its next update; a failed report is dropped.
            } finally {
                if (conn != null) conn.disconnect();
            }
        });
    }
}
