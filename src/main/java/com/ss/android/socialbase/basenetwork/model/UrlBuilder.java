/*
 * Joins query parameters, URL-encoded as UTF-8, onto an optional base URL.
 */
package com.ss.android.socialbase.basenetwork.model;

import com.ss.android.socialbase.basenetwork.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class UrlBuilder {
    /**
     * A repeated key keeps only its last value, and query order follows the HashMap's iteration
     * order.
     */
    private final Map<String, String> params = new HashMap();

    private String baseUrl;

    private String charset = "UTF-8";

    public UrlBuilder() {
        baseUrl = null;
    }

    public UrlBuilder(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public UrlBuilder put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public String buildUrl() {
        String url;
        // Without parameters the base comes back unchanged, null included.
        if (params.isEmpty()) {
            url = baseUrl;
        } else {
            url = NetworkUtils.buildQuery(params, charset);
            if (baseUrl != null && baseUrl.length() != 0) {
                // Example with b=2: base "/p?a=1" gives "/p?a=1&b=2", base "/p" gives "/p?b=2",
                // and a null or empty base gives just "b=2".
                if (baseUrl.indexOf((int) '?') >= 0) {
                    url = baseUrl + "&" + url;
                } else {
                    url = baseUrl + "?" + url;
                }
            }

        }

        return url;
    }

    public String toString() {
        return buildUrl();
    }
}
