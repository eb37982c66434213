/*
 * Caches bridge permission configs per partner domain and client id, fetching missing or stale
 * ones in the background from a config endpoint. getConfig answers from the bounded cache when it
 * can; otherwise it queues a load through the async loader and returns null. The loader runs
 * fetchConfig off the caller, then onConfigFetched stores any result with a timestamp and notifies
 * every registered listener, even with a null config when the fetch failed. Callers must therefore
 * register a listener before asking, and read null as "wait for the callback".
 */
package com.evsaria.android.web.bridge;

import android.content.Context;

import com.ss.android.socialbase.basenetwork.HttpClient;
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils;
import com.evsaria.android.utils.url.ApiUrls;
import com.evsaria.android.web.url.UrlUtils;
import com.evsaria.common.utility.StringUtils;
import com.evsaria.common.utility.collection.MaxSizeLinkedHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsConfigManager {

    /**
     * Process-wide singleton, created lazily under the class lock in getInstance.
     */
    private static JsConfigManager instance;
    public static final String CONFIG_URL = ApiUrls.buildHttpsUrl("api.host.example") + "client_auth/js_sdk/config/v1/";
    private final Context context;
    private final MaxSizeLinkedHashMap<String, JsConfig> configCache;
    private final JsConfig emptyConfig;
    private com.ss.android.download.loader.AsyncLoader<String, String, String, Void, JsConfig> fetcher;
    private List<ConfigListener> listeners;

    private com.ss.android.download.loader.AsyncLoader.LoaderProxy<String, String, String, Void, JsConfig> fetchCallback;

    public static synchronized JsConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new JsConfigManager(context);
        }
        return instance;
    }

    private JsConfigManager(Context context) {
        // Keeps only the application context, so the singleton does not hold on to the Activity
        // that first asked for it.
        this.context = context.getApplicationContext();
        configCache = new MaxSizeLinkedHashMap(16, 16);
        // Returned for requests whose key cannot be built; its lists are empty, so such callers
        // get no permitted APIs.
        emptyConfig = new JsConfig("", null, null);
        // Maps the loader's generic arguments: the first is the cache key, the second the partner
        // domain, the third the client id.
        fetchCallback = new com.ss.android.download.loader.AsyncLoader.LoaderProxy<String, String, String, Void, JsConfig>() {

            @Override
            public JsConfig doInBackground(String s, String s1, String s2) {
                return fetchConfig(s, s1, s2);
            }

            @Override
            public void onLoaded(String s, String s1, String s2, Void aVoid, JsConfig result) {
                // Passes the partner domain, not the client id, as the third argument, so
                // listeners receive it as their domain.
                onConfigFetched(s, result, s1);
            }
        };
        this.fetcher = new com.ss.android.download.loader.AsyncLoader(16, 2, fetchCallback);
    }

    /**
     * Returns the cached config, emptyConfig for an unusable key, or null when a fetch was queued
     * or nothing usable is cached.
     */
    public JsConfig getConfig(String partnerDomain, String clientId) {
        String key = JsConfig.buildKey(partnerDomain, clientId);
        if (StringUtils.isEmpty(key)) {
            return emptyConfig;
        } else {
            JsConfig config = configCache.get(key);
            long now = System.currentTimeMillis();
            boolean canNetwork = NetworkUtils.isNetworkAvailable(context);
            // Cached entries go stale after 10 minutes; without network they are kept for up to 20 minutes.
            if (config == null || now - config.lastUpdated >= 600000 && (canNetwork || now - config.lastUpdated >= 1200000)) {
                if (canNetwork) {
                    fetcher.loadData(key, partnerDomain, clientId, null);
                }
                return null;
            } else {
                return config;
            }
        }
    }

    /**
     * Runs on the loader's worker. Any exception, empty body, unsuccessful response or missing
     * data object yields null instead of throwing.
     */
    JsConfig fetchConfig(String configKey, String partnerDomain, String clientId) {
        if (StringUtils.isEmpty(partnerDomain) || StringUtils.isEmpty(clientId)) {
            return null;
        }

        try {
            Map<String, String> params = new HashMap();
            params.put("client_id", clientId);
            params.put("partner_domain", partnerDomain);
            String body = HttpClient.with(CONFIG_URL).params(params).execute();
            if (!StringUtils.isEmpty(body)) {
                JSONObject responseJson = new JSONObject(body);
                if (UrlUtils.isSuccessResponse(responseJson)) {
                    JSONObject data = responseJson.optJSONObject("data");
                    if (data != null) {
                        // Built with the key passed in, so the cache and the listeners see the
                        // same key getConfig computed.
                        JsConfig config = new JsConfig(configKey, partnerDomain, clientId);
                        parseStringArray(data.optJSONArray("call"), config.callList);
                        parseStringArray(data.optJSONArray("info"), config.infoList);
                        parseStringArray(data.optJSONArray("event"), config.eventList);
                        return config;
                    }
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Only a non-null config is cached, but listeners are told either way, so a waiting request
     * can be answered with failure.
     */
    void onConfigFetched(String configKey, JsConfig config, String partnerDomain) {
        if (configKey != null) {
            if (config != null) {
                // Stamped here rather than in fetchConfig, so freshness is measured from when the
                // result reached the cache.
                config.lastUpdated = System.currentTimeMillis();
                configCache.put(configKey, config);
            }

            if (listeners != null && !listeners.isEmpty()) {
                for (int i = 0; i < listeners.size(); ++i) {
                    ConfigListener listener = listeners.get(i);
                    if (listener != null) {
                        listener.onConfigLoaded(configKey, config, partnerDomain);
                    }
                }
            }
        }
    }


    /**
     * Skips entries that optString turns into empty text; other values are kept in their string
     * form, in array order.
     */
    private void parseStringArray(JSONArray jsonArray, List<String> target) {
        if (jsonArray != null && target != null) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                String value = jsonArray.optString(i);
                if (!StringUtils.isEmpty(value)) {
                    target.add(value);
                }
            }
        }
    }

    /**
     * Ignores null and duplicates, so a listener added twice is notified once per fetch.
     */
    public void addListener(ConfigListener listener) {
        if (listener != null) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(ConfigListener listener) {
        if (listener != null && listeners != null && !listeners.isEmpty()) {
            listeners.remove(listener);
        }
    }

    public interface ConfigListener {
        void onConfigLoaded(String key, JsConfig config, String domain);
    }
}
