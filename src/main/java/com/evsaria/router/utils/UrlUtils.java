package com.evsaria.router.utils;

import android.net.Uri;
import android.text.TextUtils;

public class UrlUtils {

    /**
     * The route key of a URL: "//" + host + path, without scheme and query, so that
     * "bds://user/login?source=x" and "//user/login" give "//user/login". Null for an empty URL.
     */
    public static String extractKey(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getAuthority();
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        String path = uri.getPath();
        return "//" + host + (path == null ? "" : path);
    }
}
