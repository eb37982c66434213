/*
 * Static helpers: getNetworkType reads the active connection from ConnectivityManager, and the
 * fetch methods send requests through the ErrorMapper of the current AccountConfig instance.
 */
package com.evsaria.sdk.account.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evsaria.sdk.account.ErrorMapper;
import com.ss.android.account.AccountConfig;

import java.util.Map;

/**
 * The account SDK's network access: requests go through the transport of the registered account
 * config (its ErrorMapper: getErrorMessage is a GET, formatErrorMessage a form POST).
 */
public class NetworkUtils {
    public enum NetworkType {
        NONE, WIFI, MOBILE
    }

    public static NetworkType getNetworkType(Context context) {
        try {
            // Any exception here, such as a SecurityException for a missing permission, is caught
            // below and reported as NONE.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isAvailable()) {
                return NetworkType.NONE;
            }
            // Every available connection that is not Wi-Fi, such as Ethernet, is reported as
            // MOBILE.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.MOBILE;
        } catch (Exception e) {
            return NetworkType.NONE;
        }
    }

    public static boolean isNetworkUnavailable(Context context) {
        return getNetworkType(context) == NetworkType.NONE;
    }

    /**
     * maxLength is handed to the mapper unchanged.
     */
    public static String fetch(int maxLength, String url) throws Exception {
        return network().getErrorMessage(maxLength, url);
    }

    public static String fetch(int maxLength, String url, Map<String, String> params) throws Exception {
        return executeRequest(maxLength, url, params);
    }

    public static String executeRequest(int maxLength, String url, Map<String, String> params) throws Exception {
        return network().formatErrorMessage(maxLength, url, params);
    }

    /**
     * Looked up on every call, so a config or mapper replaced later is used by the next request.
     */
    private static ErrorMapper network() {
        return AccountConfig.getInstance().getErrorMapper();
    }
}
