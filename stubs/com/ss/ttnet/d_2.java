/*
 * Stand-in for the ttnet SDK's entry point. Starting it keeps the app's request hook (it adds
 * the app's common params to each URL) and a cookie handler that shares cookies with WebView's
 * CookieManager; the Retrofit stand-in uses both for every request.
 */
package com.ss.ttnet;

import android.content.Context;
import android.webkit.CookieManager;

import com.evsaria.frameworks.baselib.network.http.e;
import com.evsaria.frameworks.baselib.network.http.impl.SsCookieHandler;

import java.net.CookieHandler;

public class d_2 {
    private static volatile e.a<com.ss.ttnet.c.b> requestHook;
    private static volatile CookieHandler cookieHandler;

    /**
     * The SDK asks nothing of the host here.
     */
    public static void a(c_2 host) {
    }

    public static void a(Context context, Object initParam, e.a<com.ss.ttnet.c.b> hook, Object initCallback,
                         Object initExtra, boolean mainProcess) {
        requestHook = hook;
        cookieHandler = new SsCookieHandler(context, CookieManager.getInstance(), null);
    }

    public static e.a<com.ss.ttnet.c.b> getRequestHook() {
        return requestHook;
    }

    public static CookieHandler getCookieHandler() {
        return cookieHandler;
    }
}
