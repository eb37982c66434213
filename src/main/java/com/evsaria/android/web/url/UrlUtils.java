package com.evsaria.android.web.url;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * URL and reply checks of the web pages and the web config.
 */
public class UrlUtils {

    /**
     * True for an http or https URL with a host.
     */
    public static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && !TextUtils.isEmpty(uri.getHost());
    }

    /**
     * True for the server's envelope with status_code 0.
     */
    public static boolean isSuccessResponse(JSONObject json) {
        return json != null && json.optInt("status_code", -1) == 0;
    }
}
