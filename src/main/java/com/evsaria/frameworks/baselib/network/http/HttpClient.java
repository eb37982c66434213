package com.evsaria.frameworks.baselib.network.http;

import android.webkit.CookieManager;

import com.evsaria.frameworks.baselib.network.http.impl.DelegateCookieStore;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Process-wide cookie rules of the network layer, read by SsCookieHandler.
 */
public class HttpClient {

    public interface CookieProvider {
        List<String> getCookies(CookieManager cookieManager, DelegateCookieStore delegateCookieStore, URI uri);

        List<String> getMatchedDomains(String url);

        default List<String> getCookieDomains(String host) {
            return getMatchedDomains(host);
        }
    }

    public interface HttpCookieHandler {
        Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException;

        void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException;
    }

    private static volatile CookieProvider cookieProvider;
    private static volatile HttpCookieHandler cookieHandler;

    public static void setCookieProvider(CookieProvider provider) {
        cookieProvider = provider;
    }

    public static CookieProvider getCookieProvider() {
        return cookieProvider;
    }

    public static void setCookieHandler(HttpCookieHandler handler) {
        cookieHandler = handler;
    }

    public static HttpCookieHandler getCookieHandler() {
        return cookieHandler;
    }
}
