/*
 * Answers identity queries for the network stack by overriding methods of com.ss.ttnet.b.a. Ids
 * come from AppLog static calls, and the string getters read the cached app config, falling back
 * to "" when it is null. Monitor logs are forwarded to the NetworkAdapter as JSON. All state is
 * static: init builds the instance and caches the adapter and its config, then registerAdapter
 * hands that instance to the adapter's loader. Calling registerAdapter before init throws a
 * NullPointerException, because networkAdapter is still null.
 */
package com.ss.android.socialbase.basenetwork_ttnet.core;

import com.ss.android.common.a_2;
import com.ss.android.common.applog.AppLog;
import com.ss.android.socialbase.basenetwork.depend.IDependLoader;
import com.ss.android.socialbase.basenetwork_ttnet.adapter.NetworkAdapter;
import com.evsaria.common.utility.Logger;
import com.evsaria.common.utility.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>Description: Cronet depend adapter.
 */
public class CronetDependAdapter extends com.ss.ttnet.b.a {

    /**
     * Each init replaces this. After a successful load, a later init's instance is never
     * registered, because initialized stays true.
     */
    private static CronetDependAdapter instance;

    /**
     * Turns true only when the loader reports success, so a failed load lets the next
     * registerAdapter call try again.
     */
    private static boolean initialized = false;

    private static NetworkAdapter networkAdapter;

    private static a_2 appConfig;

    /**
     * init
     * <p>
     * Description: 初始化Adapter
     */
    public static void init(NetworkAdapter application) {
        instance = new CronetDependAdapter(application);
    }

    /**
     * <p>
     * Description: CronetDependAdapter Constructor.
     */
    private CronetDependAdapter(NetworkAdapter application) {
        // Sets static fields from the constructor. With a null adapter, appConfig keeps whatever
        // an earlier init left there.
        networkAdapter = application;
        // getAppConfig is read only here, so a different config it returns later is not picked up.
        if (this.networkAdapter != null)
            this.appConfig = networkAdapter.getAppConfig();
    }

    /**
     * registerAdapter
     * <p>
     * Description: 注册Adapter，只执行一次
     */
    public static void registerAdapter() {
        if (initialized) {
            return;
        }
        // A null loader leaves initialized false and registers nothing.
        IDependLoader loader = networkAdapter.getDependLoader();
        if (loader != null) {
            initialized = loader.load(instance);
        }
    }

    /**
     * The json must parse as a JSON object; a parse error, or any failure in sendLog, is caught
     * and printed, so the caller never sees it.
     */
    @Override
    public void sendAppMonitorEvent(String json, String logType) {
        try {
            if (Logger.debug()) {
                Logger.d("CronetDependAdapter", "Get monitor json = " + json + " logType = " + logType);
            }
            if (networkAdapter != null) {
                networkAdapter.sendLog(logType, new JSONObject(json));
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public boolean loggerDebug() {
        // Also true when appConfig.d(), the same value getChannel returns, equals "local_test";
        // with no config and debug off it is false.
        return Logger.debug() ? true : (appConfig != null ? "local_test".equals(appConfig.d()) : false);
    }

    @Override
    public String getIId() {
        return AppLog.h();
    }

    @Override
    public String getDeviceId() {
        return AppLog.l();
    }

    @Override
    public String getUserId() {
        return AppLog.k();
    }

    @Override
    public String getAppId() {
        // The app id from AppLog.j() is turned into text with String.valueOf, so 13 becomes "13".
        return String.valueOf(AppLog.j());
    }

    @Override
    public String getAppName() {
        // These getters return "" rather than null when init received no config, so callers need
        // no null check.
        return appConfig != null ? appConfig.b() : "";
    }

    @Override
    public String getChannel() {
        return appConfig != null ? appConfig.d() : "";
    }

    @Override
    public String getVersionCode() {
        // Numeric config values are turned into text the same way, so 123 becomes "123".
        return appConfig != null ? String.valueOf(appConfig.f()) : "";
    }

    @Override
    public String getVersionName() {
        return appConfig != null ? appConfig.c() : "";
    }

    @Override
    public String getUpdateVersionCode() {
        return appConfig != null ? String.valueOf(appConfig.h()) : "";
    }

    @Override
    public String getManifestVersionCode() {
        return appConfig != null ? String.valueOf(appConfig.i()) : "";
    }

    @Override
    public String getAbVersion() {
        return appConfig != null ? appConfig.m() : "";
    }

    @Override
    public String getAbClient() {
        return appConfig != null ? appConfig.k() : "";
    }

    @Override
    public String getAbFlag() {
        return appConfig != null ? String.valueOf(appConfig.l()) : "";
    }

    @Override
    public String getAbFeature() {
        return appConfig != null ? appConfig.o() : "";
    }

    @Override
    public String getUUID() {
        return appConfig != null ? appConfig.g() : "";
    }

    @Override
    public String getOpenUdid() {
        Map<String, String> headers = new HashMap<>();
        // A fresh map is handed to AppLog.a and then read only for "openudid"; a missing or empty
        // entry becomes "".
        AppLog.a(headers);
        String result = headers.get("openudid");
        return (StringUtils.isEmpty(result)) ? "" : result;
    }
}
