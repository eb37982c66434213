/*
 * Stand-in for the push SDK's red-badge settings (a host service, not rebuilt here): one
 * instance per application, kept in SharedPreferences: enabled, the config JSON, the
 * multi-process switch, the device id, and the current badge count.
 */
package com.ss.android.newmedia.redbadge.b;

import android.content.Context;
import android.content.SharedPreferences;

public class a {
    private static final String PREFS = "push_red_badge";
    private static a instance;

    private final SharedPreferences prefs;

    private a(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized a a(Context context) {
        if (instance == null) {
            instance = new a(context);
        }
        return instance;
    }

    public void a(boolean enabled) {
        prefs.edit().putBoolean("enabled", enabled).apply();
    }

    public void a(String config) {
        prefs.edit().putString("config", config).apply();
    }

    public void b(boolean multiProcess) {
        prefs.edit().putBoolean("multi_process", multiProcess).apply();
    }

    public void d(String deviceId) {
        prefs.edit().putString("device_id", deviceId).apply();
    }

    public boolean isEnabled() {
        return prefs.getBoolean("enabled", false);
    }

    public String getDeviceId() {
        return prefs.getString("device_id", null);
    }

    public void setBadgeCount(int count) {
        prefs.edit().putInt("badge_count", isEnabled() ? count : 0).apply();
    }

    public int getBadgeCount() {
        return prefs.getInt("badge_count", 0);
    }
}
