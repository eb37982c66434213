/*
 * Stand-in for the common utility library's NetworkClient: the transport an SDK (AppLog) sends
 * through, set by the app with setDefault.
 */
package com.evsaria.common.utility;

import android.util.Pair;

import java.util.List;
import java.util.Map;

public abstract class NetworkClient {
    private static volatile NetworkClient defaultClient;

    public static class ReqContext {
    }

    public static void setDefault(NetworkClient client) {
        defaultClient = client;
    }

    public static NetworkClient getDefault() {
        return defaultClient;
    }

    public abstract String get(String url, Map<String, String> headers, ReqContext reqContext) throws Exception;

    public abstract String post(String url, List<Pair<String, String>> body, Map<String, String> headers,
                                ReqContext reqContext) throws Exception;

    public abstract String post(String url, byte[] data, Map<String, String> headers, ReqContext reqContext)
            throws Exception;
}
