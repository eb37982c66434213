/*
 * Declares a pluggable HTTP client: one call sets up its engine with protocol, compression,
 * host-cache, cache-path and executor options, and another opens HttpURLConnections through it.
 * The client can also recognise its own connections and report request metrics. The string
 * constants are fixed key names shared by callers and implementations.
 */
package com.evsaria.frameworks.baselib.network.http.cronet;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.Executor;

public interface ICronetClient {

    String KEY_REMOTE_IP = "remote_ip";
    String KEY_TTFB = "ttfb";
    String KEY_DNS_TIME = "dns_time";
    String KEY_SSL_TIME = "ssl_time";
    String KEY_CONNECT_TIME = "connect_time";
    String KEY_SEND_TIME = "send_time";
    String KEY_RECEIVE_TIME = "receive_time";
    String KEY_PUSH_TIME = "push_time";
    String KEY_TOTAL_TIME = "total_time";
    String KEY_SEND_BYTE_COUNT = "send_byte_count";
    String KEY_RECEIVED_BYTE_COUNT = "received_byte_count";
    String KEY_SOCKET_REUSED = "socket_reused";

    String getCronetVersion();

    void setCronetEngine(Context context, boolean enableQuic, boolean enableHttp2,
                         boolean enableBrotli, boolean hostCache,
                         String cachePath, Executor httpExecutor);

    boolean isCronetHttpURLConnection(HttpURLConnection httpURLConnection);

    /**
     * Returns nothing, so any metrics reach the caller only through the map it passes in.
     */
    void getRequestMetrics(HttpURLConnection connection, Map<String, Object> metricsInfo);

    HttpURLConnection openConnection(Context context, String urlString, boolean useHttp,
                                     String scheme, Executor httpExecutor) throws IOException;
}
