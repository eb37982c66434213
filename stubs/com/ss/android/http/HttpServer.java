package com.ss.android.http;

import android.content.Context;

/**
 * Stand-in for the HTTP monitor's server (outside code, not rebuilt here): the monitor server on
 * the configured port. It names no pages: every request is counted,
 * reported to the listeners and answered 404.
 */
public class HttpServer extends NanoHTTPD {

    private final Context context;
    private int requestCount;

    public HttpServer(Context context, int port) {
        super(port);
        this.context = context.getApplicationContext();
    }

    @Override
    protected synchronized Object[] serve(String method, String uri) {
        requestCount++;
        return new Object[]{"404 Not Found", "no page " + uri};
    }

    public synchronized int getRequestCount() {
        return requestCount;
    }
}
