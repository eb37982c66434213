package com.evsaria.frameworks.baselib.network.http;

import android.webkit.CookieManager;

import com.evsaria.frameworks.baselib.network.http.impl.DelegateCookieStore;

import com.ss.ttnet.d_2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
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

    /**
     * The URL after the request hook ttnet was started with has rewritten it; unchanged when no
     * hook is set.
     */
    public static String filterUrl(String url) {
        e.a<?> hook = d_2.getRequestHook();
        return hook == null ? url : hook.a(url, false);
    }

    /**
     * Same filter as filterUrl; the options add nothing to it.
     */
    public static String filterUrlWithOptions(String url, RequestOptions options) {
        return filterUrl(url);
    }

    /**
     * The URL with the app's common params added by the request hook (the body, when given, is
     * handed to it too); unchanged when no hook is set.
     */
    public static String addCommonParams(String url, boolean needCache, Object body) {
        e.a<?> hook = d_2.getRequestHook();
        return hook == null ? url : hook.a(url, needCache, body);
    }

    /**
     * Percent-encodes (UTF-8) every character a URL may not hold as is, such as spaces and
     * non-ASCII letters. With keepEscapes, "%XX" sequences already in the URL stay as they are;
     * otherwise "%" is encoded too.
     */
    public static String encodeUrl(String url, boolean keepEscapes) throws UnsupportedEncodingException {
        if (url == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(url.length());
        for (int i = 0; i < url.length(); i++) {
            char ch = url.charAt(i);
            boolean escape = ch == '%' && keepEscapes && i + 2 < url.length()
                    && Character.digit(url.charAt(i + 1), 16) >= 0 && Character.digit(url.charAt(i + 2), 16) >= 0;
            if (escape || (ch != '%' && ch > ' ' && ch < 127 && "\"<>\\^`{|}".indexOf(ch) < 0)) {
                out.append(ch);
            } else {
                int end = Character.isHighSurrogate(ch) && i + 1 < url.length() ? i + 2 : i + 1;
                out.append(URLEncoder.encode(url.substring(i, end), "UTF-8").replace("+", "%20"));
                i = end - 1;
            }
        }
        return out.toString();
    }
}
