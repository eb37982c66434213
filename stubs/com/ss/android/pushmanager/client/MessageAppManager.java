/*
 * Stand-in for the push SDK's client manager (a host service, not rebuilt here). It keeps the
 * context and settings callback it is given, starts the app's message hub (the callback's f()),
 * registers the device with the push API host (pushmanager.a.a, served by the stand-in server
 * through HostConfig; a failed registration is tried again each second) and reports push clicks
 * there. Every second it asks that host for this
 * device's messages: a message goes to the app's MessageReceiverService (the service declared in
 * the manifest that extends it) as the SDK delivers it; one the SDK showed itself and the user
 * opened ("opened": true) goes to the app callback's a(context, 0, message, id, extra).
 */
package com.ss.android.pushmanager.client;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.common.applog.AppLog;
import com.ss.android.newmedia.message.MessageReceiverService;
import com.ss.android.pushmanager.a;
import com.ss.android.pushmanager.b;
import com.ss.android.pushmanager.c;
import com.ss.android.pushmanager.d;
import com.ss.ttnet.HostConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MessageAppManager {
    public static final String REGISTER_PATH = "/service/push/register/";
    public static final String CLICK_PATH = "/service/push/click/";
    public static final String MESSAGES_PATH = "/service/push/messages/";

    private static final MessageAppManager INSTANCE = new MessageAppManager();

    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final ScheduledExecutorService receiver = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "push-receiver");
        thread.setDaemon(true);
        return thread;
    });
    private boolean receiving;
    private volatile boolean registered;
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
        synchronized (this) {
            if (!receiving) {
                receiving = true;
                receiver.scheduleWithFixedDelay(this::receive, 1, 1, TimeUnit.SECONDS);
            }
        }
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
        if (a.a == null) {
            return;
        }
        sender.execute(() -> {
            try {
                send(REGISTER_PATH, form);
                registered = true;
            } catch (Exception e) {
                registered = false;
            }
        });
    }

    private void receive() {
        String deviceId = AppLog.getDeviceId();
        if (a.a == null || deviceId == null || deviceId.isEmpty()) {
            return;
        }
        if (!registered) {
            register();
            return;
        }
        Map<String, String> form = new LinkedHashMap<>();
        form.put("device_id", deviceId);
        try {
            JSONObject reply = new JSONObject(send(MESSAGES_PATH, form));
            JSONArray messages = reply.getJSONObject("data").optJSONArray("messages");
            for (int i = 0; messages != null && i < messages.length(); i++) {
                deliver(messages.getJSONObject(i));
            }
        } catch (Exception ignored) {
            // Asked again on the next round.
        }
    }

    private void deliver(final JSONObject message) throws PackageManager.NameNotFoundException {
        final String payload = message.optString("message");
        if (message.optBoolean("opened")) {
            new Handler(Looper.getMainLooper()).post(() -> {
                c callback = d.a();
                if (callback != null) {
                    callback.a(context, 0, payload, message.optInt("type"), message.optString("extra"));
                }
            });
            return;
        }
        ServiceInfo[] services = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo service : services == null ? new ServiceInfo[0] : services) {
            Class<?> type;
            try {
                type = Class.forName(service.name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            if (MessageReceiverService.class.isAssignableFrom(type)) {
                context.startService(new Intent(context, type)
                        .putExtra(MessageReceiverService.EXTRA_TYPE, message.optInt("type"))
                        .putExtra(MessageReceiverService.EXTRA_MESSAGE, payload)
                        .putExtra(MessageReceiverService.EXTRA_FROM, message.optInt("from"))
                        .putExtra(MessageReceiverService.EXTRA_EXTRA, message.optString("extra")));
                return;
            }
        }
    }

    private void post(final String path, final Map<String, String> form) {
        if (a.a == null) {
            return;
        }
        sender.execute(() -> {
            try {
                send(path, form);
            } catch (Exception ignored) {
                // The SDK retries on its next update; a failed report is dropped.
            }
        });
    }

    /** Posts the form to the push API host and returns the reply's text. */
    private static String send(String path, Map<String, String> form) throws Exception {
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
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
            }
            return reply.toString("UTF-8");
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
