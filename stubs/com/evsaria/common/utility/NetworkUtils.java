/*
 * Stand-in for the common utility library's NetworkUtils; the connection state is read as the app
 * SDK's NetworkUtils reads it.
 */
package com.evsaria.common.utility;

import android.content.Context;

public class NetworkUtils extends com.ss.android.common.util.NetworkUtils {
    public static boolean isWifi(Context context) {
        return getNetworkType(context) == NetworkType.WIFI;
    }

    /**
     * How a request body is compressed before it is sent.
     */
    public enum CompressType {
        NONE, GZIP, DEFLATER
    }
}
