package com.evsaria.frameworks.baselib.network.http.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import java.util.Map;

public class UrlUtils {

    public static Uri parseUrl(String url) {
        return Uri.parse(url);
    }

    /**
     * Splits a URL into its root (scheme and authority) and its path, and puts the query
     * parameters, still encoded, into queryOut.
     */
    public static Pair<String, String> parseUrl(String url, Map<String, String> queryOut) {
        Uri uri = Uri.parse(url);
        String query = uri.getEncodedQuery();
        if (!TextUtils.isEmpty(query)) {
            for (String param : query.split("&")) {
                int eq = param.indexOf('=');
                queryOut.put(eq < 0 ? param : param.substring(0, eq), eq < 0 ? "" : param.substring(eq + 1));
            }
        }
        String path = uri.getEncodedPath();
        return new Pair<>(uri.getScheme() + "://" + uri.getEncodedAuthority(), TextUtils.isEmpty(path) ? "/" : path);
    }
}
