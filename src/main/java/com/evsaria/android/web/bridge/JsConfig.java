/*
 * Holds one partner's permitted bridge names in call, info and event lists, with the cache key and
 * the time it was stored, which drives staleness checks.
 */
package com.evsaria.android.web.bridge;

import com.evsaria.common.utility.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class JsConfig {
    public final List<String> callList = new ArrayList();
    public final List<String> infoList = new ArrayList();
    public final List<String> eventList = new ArrayList();
    public final String partnerDomain;
    public final String clientId;
    public String key;
    public long lastUpdated;

    public JsConfig(String key, String partnerDomain, String clientId) {
        this.partnerDomain = partnerDomain == null ? "" : partnerDomain;
        this.clientId = clientId == null ? "" : clientId;
        this.key = key == null ? "" : key;
    }

    /**
     * Both parts must be non-empty: "a.com" and "c1" give "a.com_c1", anything else gives the
     * empty key, which callers treat as no config.
     */
    public static String buildKey(String partnerDomain, String clientId) {
        return !StringUtils.isEmpty(partnerDomain) && !StringUtils.isEmpty(clientId) ? partnerDomain + "_" + clientId : "";
    }
}
