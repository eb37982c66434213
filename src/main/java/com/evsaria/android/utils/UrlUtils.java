package com.evsaria.android.utils;

import android.text.TextUtils;

/**
 * Checks on the addresses the video player is given: a network URL or a local path.
 */
public class UrlUtils {
    /**
     * Any non-empty address, local or remote.
     */
    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url);
    }

    public static boolean isRemoteUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
