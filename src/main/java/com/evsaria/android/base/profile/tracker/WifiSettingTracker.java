package com.evsaria.android.base.profile.tracker;

import com.evsaria.android.shell.analytics.AnalyticsEvent;

public final class WifiSettingTracker {
    public static final WifiSettingTracker INSTANCE = new WifiSettingTracker();
    private WifiSettingTracker(){

    }

    /**
     * Posts the Wi-Fi auto setting on the settings page as status "auto" or "not_auto".
     */
    public final void trackAutoWifi(boolean isAutoWifi) {
        AnalyticsEvent.EventBuilder.newBuilder("wifi_auto_click")
                .setCategory("cell_view")
                .setPage("settings")
                .setAction("show")
                .setModule("function")
                .addParam("status", isAutoWifi ? "auto" : "not_auto")
                .post();
    }
}
