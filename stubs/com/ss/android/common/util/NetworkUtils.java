/*
 * Stand-in for NetworkUtils of the app SDK "common" library, read from ConnectivityManager.
 */
package com.ss.android.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;

public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() ? info : null;
    }

    /**
     * "wifi", "2g", "3g", "4g" or "mobile"; "" without a connection.
     */
    public static String getNetworkAccessType(Context context) {
        NetworkInfo info = context != null ? activeNetwork(context) : null;
        if (info == null) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            default:
                return "mobile";
        }
    }

    public enum NetworkType {
        NONE, MOBILE, MOBILE_2G, MOBILE_3G, MOBILE_4G, WIFI
    }

    public static NetworkType getNetworkType(Context context) {
        switch (getNetworkAccessType(context)) {
            case "":
                return NetworkType.NONE;
            case "wifi":
                return NetworkType.WIFI;
            case "2g":
                return NetworkType.MOBILE_2G;
            case "3g":
                return NetworkType.MOBILE_3G;
            case "4g":
                return NetworkType.MOBILE_4G;
            default:
                return NetworkType.MOBILE;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return activeNetwork(context) != null;
    }

    public static boolean isMobile(Context context) {
        NetworkInfo info = context != null ? activeNetwork(context) : null;
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static String d(Context context) {
        return getNetworkAccessType(context);
    }

    /**
     * The name of the mobile operator; "" without one.
     */
    public static String e(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm != null ? tm.getNetworkOperatorName() : null;
        return name != null ? name : "";
    }

    /**
     * GETs the URL and gives at most maxLength bytes of the body as text. Every caller passes false
     * for both flags, so nothing is added to the plain request.
     */
    public static String a(int maxLength, String url, boolean addCommonParams, boolean compress) throws IOException {
        try (Response response = Client.INSTANCE.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            BufferedSource source = response.body().source();
            source.request(maxLength);
            return source.buffer().readUtf8(Math.min(maxLength, source.buffer().size()));
        }
    }

    private static final class Client {
        static final OkHttpClient INSTANCE = new OkHttpClient();
    }
}
