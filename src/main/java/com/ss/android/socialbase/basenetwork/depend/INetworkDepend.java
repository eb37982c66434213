/*
 * As a NetworkConfig, it can be passed to HttpClient.init. An implementation must supply the five
 * abstract members; every other member either forwards to one of them or returns a fixed empty
 * answer.
 */
package com.ss.android.socialbase.basenetwork.depend;

import android.content.Context;
import android.location.Address;

import com.ss.android.common.a_2;
import com.ss.android.essay.module_applog.EventLogger;
import com.ss.android.socialbase.basenetwork.base.NetworkConfig;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * What the network layer asks of the app. The defaults below answer "nothing configured"; the
 * bridges hand on to the members NetworkAdapter declares under other names.
 */
public interface INetworkDepend extends NetworkConfig {
    void init(Context context);

    a_2 getAppConfig();

    Address getLocation(Context context);

    String[] getDomains();

    /**
     * With Map<String, ?>, an implementation can read entries but can put only null unless it
     * casts the map.
     */
    void putCommonParams(Context context, Map<String, ?> params);

    default a_2 getAppContextProvider() {
        return getAppConfig();
    }

    default Address getLocationAddress(Context context) {
        return getLocation(context);
    }

    default String[] getTtnetHosts() {
        return getDomains();
    }

    default void updateParams(Context context, Map<String, ?> params) {
        putCommonParams(context, params);
    }

    /**
     * Returns null, not an empty list, so a reader must check for null.
     */
    default List<String> getCookieDomains() {
        return null;
    }

    default String getCookieUrl() {
        return null;
    }

    default EventLogger getEventLogger() {
        return null;
    }

    default boolean isCronetPluginInstalled() {
        return false;
    }

    default void onEvent(String event, JSONObject params) {
    }

    default String executeAction(Context context, String action, String json) {
        // The one default that answers with an empty string rather than null.
        return "";
    }

    default String getTtnetDomain() {
        return null;
    }

    default String getTtnetExtraDomain() {
        return null;
    }

    default Object getTtnetInitParam() {
        return null;
    }

    default Object getTtnetInitExtra() {
        return null;
    }
}
