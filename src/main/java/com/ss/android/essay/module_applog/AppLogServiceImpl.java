/*
 * Wires up the app's analytics. init stores the AppConfig, points AppLog at its hosts, routes
 * EventLogger callbacks to MobclickAgent and installs AppLogNetworkClient as the default network
 * client. onAppLaunch then starts EventLogger and, in the main process, AppLog. A static started
 * flag gates the event, resume/pause, device-info and id methods: before start-up they do nothing,
 * return null or return the url unchanged. While the server device id is empty or "0", IMEI,
 * Android ID and build serial are added to parameters and URLs.
 */
package com.ss.android.essay.module_applog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ss.android.common.AppConfig;
import com.ss.android.common.analytics.EventLogger;
import com.ss.android.common.analytics.EventReporter;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.CommonParams;
import com.ss.android.common.applog.UrlConfig;
import com.ss.android.common.util.ProcessUtils;
import com.evsaria.common.utility.NetworkClient;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import u.aly.h;

public class AppLogServiceImpl implements AppLogService {
    private AppConfig callback;
    /**
     * Sends EventLogger events and resume/pause calls to MobclickAgent, and passes value updates
     * on to h. onInit does nothing.
     */
    private EventLogger.Listener logListener = new EventLogger.Listener() {
        @Override
        public void onInit(Context context) {
        }

        @Override
        public void onEvent(Context context, String str) {
            MobclickAgent.onEvent(context, str);
        }

        @Override
        public void onEvent(Context context, String str, String str2) {
            MobclickAgent.onEvent(context, str, str2);
        }

        @Override
        public void onResume(Context context) {
            MobclickAgent.onResume(context);
        }

        @Override
        public void onPause(Context context) {
            MobclickAgent.onPause(context);
        }

        @Override
        public void updateValue(String str) {
            h.a(str);
        }

        @Override
        public void updateValue(int i) {
            h.a(i);
        }

        @Override
        public void updateExtraValue(String str) {
            h.b(str);
        }
    };
    /**
     * Static, so it is shared by all instances. It is set only after AppLog is initialised in the
     * main process, and nothing resets it.
     */
    private static boolean started = false;

    /**
     * Millisecond time of the last online-config refresh. Starting at 0 makes the first
     * onAppLaunch refresh.
     */
    private static long lastOnlineConfigTime = 0;


    AppLogServiceImpl() {
    }

    @Override
    public void init(Context context, String userAgent, AppConfig callback) {
        this.callback = callback;
        AppLog.setLogHost("logapi.analytics.example");
        AppLog.setMonitorHost("monapi.analytics.example");
        AppLog.setBaseHost("baseapi.analytics.example");
        // callback's getters are called directly, so a null AppConfig throws NullPointerException
        // here.
        AppLog.setAppConfig(callback);
        AppLog.setVersion(callback.getVersion());
        AppLog.setMonitorHost(callback.getMonitorHost());
        AppLog.setUserAgent(userAgent);
        EventLogger.setListener(this.logListener);
        EventLogger.setConfig(callback.getEventConfig());
        EventLogger.setAppInfo(callback.getAppKey(), callback.getChannel());
        NetworkClient.setDefault(new AppLogNetworkClient());
        // Non-main processes initialise AppLog here with the one-argument form. The main process
        // waits for onAppLaunch, which passes the full UrlConfig.
        if (!ProcessUtils.isMainProcess(context)) {
            AppLog.init(context);
        }
    }

    @Override
    public void onActivityStart(Context context) {
        if (started) {
            EventLogger.onActivityStart(context);
        }
    }

    @Override
    public void onResume(Context context) {
        if (started) {
            EventLogger.onResume(context);
        }
    }

    @Override
    public void onPause(Context context) {
        if (started) {
            EventLogger.onPause(context);
        }
    }

    @Override
    public void onAppLaunch(Context context) {
        // In a non-main process started stays false, so EventLogger.init runs again on each launch
        // and the gated methods stay inert there.
        if (!started) {
            EventLogger.init(this.callback.getAppName(), context, "UA-00000000-0", false);
            if (ProcessUtils.isMainProcess(context)) {
                AppLog.init(context, true, new UrlConfig("https://logapi.analytics.example/service/2/app_log/", "https://rtlog.analytics.example/service/2/app_log/", "https://logapi.analytics.example/service/2/device_register/", "http://ichannel.analytics.example/service/2/app_alert_check/", "https://logapi.analytics.example/service/2/log_settings/", "http://logapi.analytics.example/service/2/app_log/", "http://logapi.analytics.example/service/2/device_register/", "http://logapi.analytics.example/service/2/log_settings/"));
                started = true;
            }
        }
        // Runs on every launch, whether or not start-up happened above.
        AppLog.onAppStart(context);

        long now = System.currentTimeMillis();
        // A launch 5,400,000 ms (90 minutes) after the last refresh skips it. One at 7,260,000 ms
        // refreshes and restamps the time.
        if (now - lastOnlineConfigTime > 7200 * 1000) {//2小时更新一次
            MobclickAgent.updateOnlineConfig(context);
            lastOnlineConfigTime = now;
        }
    }

    @Override
    public void onEventWithLabel(Context context, String category, String tag,
                                 String label, long value, long ext_value, JSONObject extJson) {
        if (started) {
            EventLogger.onEvent(context, category, tag, label, value, ext_value, extJson);
        }
    }

    @Override
    public void onEventWithDuration(Context context, String category, String tag,
                                    long value, long ext_value, JSONObject extJson) {
        if (started) {
            EventLogger.onEvent(context, category, tag, value, ext_value, extJson);
        }
    }

    @Override
    public void onEvent(Context context, String category, String tag) {
        if (started) {
            EventLogger.onEvent(context, category, tag);
        }
    }

    @Override
    public void onEventJson(String tag, JSONObject extJson) {
        if (started) {
            EventReporter.onEvent(tag, extJson);
        }
    }

    @Override
    public void onEventBundle(String tag, Bundle extra) {
        if (started) {
            EventReporter.onEvent(tag, extra);
        }
    }

    @Override
    public String getDeviceId2() {
        return started ? AppLog.getServerDeviceId() : null;
    }

    @Override
    public void appendDeviceInfo(Map<String, String> params, boolean append_imei) {
        // Common parameters are added on every call once started. Identifiers are added only while
        // the server device id is missing.
        if (started) {
            CommonParams.putCommonParams(params, append_imei);
            if (isDeviceIdEmpty()) {
                addDeviceIdentifiers(params);
            }
        }
    }

    /**
     * A device id that is null, empty or "0" counts as not yet assigned.
     */
    private boolean isDeviceIdEmpty() {
        String deviceId = AppLog.getServerDeviceId();
        return TextUtils.isEmpty(deviceId) || "0".equals(deviceId);
    }

    /**
     * Puts the IMEI, Android ID and build serial into the map while no device id is known.
     */
    private void addDeviceIdentifiers(Map<String, String> params) {
        Context context = callback.getContext();
        // The id is checked again here, so a caller that skipped the check still gets no
        // identifiers once an id exists.
        if (!isDeviceIdEmpty()){
            return;
        }
        TelephonyManager tm = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE));
        String dev = tm.getDeviceId();
        String androidId = Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String serial = Build.SERIAL;
        // A null value is put as it is, and addParamsToUrl then appends it as the text null.
        params.put("imei", dev);
        params.put("android_id", androidId);
        params.put("build_serial", serial);
    }

    @Override
    public String addParamsToUrl(String url, boolean enableEncoder) {
        if (started) {
            if (isDeviceIdEmpty()) {
                // AppLog adds the common parameters first. The identifiers are then appended
                // unencoded as &key=value pairs in HashMap order, for example
                // &imei=<value>&android_id=<value>&build_serial=<value> in some order.
                StringBuilder urlWithParams = new StringBuilder(AppLog.addCommonParams(url, enableEncoder));
                Map<String, String> params = new HashMap<String, String>(3);
                addDeviceIdentifiers(params);
                for (Map.Entry<String, String> e : params.entrySet()) {
                    urlWithParams.append("&").append(e.getKey()).append("=").append(e.getValue());
                }
                url = urlWithParams.toString();
            } else {
                url = AppLog.addCommonParams(url, enableEncoder);
            }
        }
        // Before start-up the url comes back unchanged.
        return url;
    }
    @Override
    public String getInstallId() {
        return started ? AppLog.getInstallId() : null;
    }
}
