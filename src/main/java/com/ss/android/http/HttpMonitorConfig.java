/*
 * Reads the HTTP monitor's port and on/off flag from the push SDK's multi-process settings
 * provider. Each getter queries the provider anew, so a changed setting is seen on the next call.
 */
package com.ss.android.http;

import android.content.Context;

import com.ss.android.pushmanager.setting.PushMultiProcessSharedProvider;

/**
 * The monitor's port and switch, read from the push multi-process settings.
 */
public class HttpMonitorConfig {

    public static final String KEY_PORT = "http_monitor_port";
    public static final String KEY_ENABLED = "allow_http_monitor";

    private final Context context;

    private HttpMonitorConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HttpMonitorConfig of(Context context) {
        return new HttpMonitorConfig(context);
    }

    /**
     * Returns 0 when no port is stored, as isEnabled returns false when no flag is stored.
     */
    public int getPort() {
        return PushMultiProcessSharedProvider.getInt(context, KEY_PORT, 0);
    }

    public boolean isEnabled() {
        return PushMultiProcessSharedProvider.getBoolean(context, KEY_ENABLED, false);
    }
}
