/*
 * Singleton that sends one analytics event recording the new state of the auto Wi-Fi setting.
 */
package com.evsaria.android.base.profile.tracker;

import com.evsaria.android.shell.analytics.AnalyticsEvent;

public final class WifiSettingTracker {
    public static final WifiSettingTracker INSTANCE = new WifiSettingTracker();
    private WifiSettingTracker(){

    }

    public final void trackAutoWifi(boolean isAutoWifi) {
        // The status field is "auto" for true and "not_auto" for false.
        AnalyticsEvent.EventBuilder.newBuilder("wifi_auto_click")
                .setEventBelong("cell_view")
                .setEventPage("settings")
                .setEventType("show")
                .setEventModule("function")
                .put("status", isAutoWifi ? "auto" : "not_auto")
                .send();
    }
}
