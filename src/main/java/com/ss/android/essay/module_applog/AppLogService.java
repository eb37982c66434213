/*
 * Declares the analytics interface that the registry ties to AppLogModule, which supplies
 * AppLogServiceImpl. In that implementation, init configures the logging stack, onAppLaunch starts
 * it, and the event, lifecycle and device-id methods feed or read it afterwards. The two default
 * methods forward to onEventJson, so an implementation serves all three names by implementing that
 * one.
 */
package com.ss.android.essay.module_applog;

import android.content.Context;
import android.os.Bundle;

import com.ss.android.common.AppConfig;
import com.evsaria.ies.sm.service.ServiceDeclaration;

import java.util.Map;

import org.json.JSONObject;

@ServiceDeclaration(module = "com.ss.android.essay.module_applog",key = "com.ss.android.essay.module_applog.AppLogModule")
public interface AppLogService {
    String addParamsToUrl(String url, boolean enableEncoder);
    void onEventWithDuration(Context context, String category, String tag, long value, long ext_value, JSONObject extJson);
    void onEvent(Context context, String category, String tag);
    void onAppLaunch(Context context);
    void onActivityStart(Context context);
    void onEventWithLabel(Context context, String category, String tag, String label, long value, long ext_value, JSONObject extJson);
    void onEventJson(String event, JSONObject jsonObject);
    void onEventBundle(String event, Bundle bundle);
    void appendDeviceInfo(Map<String, String> params, boolean appendImei);
    /**
     * Must run before onAppLaunch in the implementation, because onAppLaunch reads the AppConfig
     * stored here.
     */
    void init(Context context, String userAgent, AppConfig callback);
    String getInstallId();
    String getDeviceId2();
    void onResume(Context context);
    void onPause(Context context);

    default void onEvent(String event, JSONObject jsonObject) {
        onEventJson(event, jsonObject);
    }

    default void sendEvent(String event, JSONObject jsonObject) {
        onEventJson(event, jsonObject);
    }
}
