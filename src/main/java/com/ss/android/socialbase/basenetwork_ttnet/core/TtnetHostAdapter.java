/*
 * Forwards the callbacks of the interface implemented here to the app's NetworkAdapter: context,
 * location, host list, domains, the plugin-installed flag, events, actions and parameter updates.
 * Config and its two helpers, the context provider and the event logger, are captured once at
 * construction. Methods that use them check for null first and then fall back to null, false, an
 * empty string or no action. Error classification goes to a static helper instead and needs no
 * config.
 */
package com.ss.android.socialbase.basenetwork_ttnet.core;

import android.content.Context;
import android.location.Address;

import com.ss.android.common.a_2;
import com.ss.android.essay.module_applog.EventLogger;
import com.ss.android.socialbase.basenetwork_ttnet.adapter.NetworkAdapter;
import com.ss.ttnet.c_2;
import com.evsaria.common.utility.Logger;

import java.util.Map;

import org.json.JSONObject;

/**
 * 提供CronetPlugin模块依赖的接口。
 */
public class TtnetHostAdapter implements c_2 {
    // 日志Tag
    private static final String TAG = TtnetHostAdapter.class.getSimpleName();

    private a_2 appContextProvider;
    private EventLogger eventLogger;
    private NetworkAdapter config;

    public TtnetHostAdapter(NetworkAdapter config) {
        this.config = config;

        // The helpers are fetched only here, so their getters are not called again on later
        // callbacks.
        if (config != null) {
            appContextProvider = config.getAppContextProvider();
            eventLogger = config.getEventLogger();
        }

    }

    /**
     * 插件模块对应的上下文
     */
    @Override
    public Context a() {
        return appContextProvider != null ? appContextProvider.a() : null;
    }

    /**
     * 判断 Cronet 插件是否已安装。
     */
    @Override
    public boolean b() {
        boolean result = false;

        if (config != null) {
            result = config.isCronetPluginInstalled();
        }

        Logger.d(TAG, "isCronetPluginInstalled:" + result);
        return result;
    }

    @Override
    public void a(Context context, String category, String tag, JSONObject extParams) {
        if (context != null && eventLogger != null) {
            // Without extra parameters the short three-argument onEvent is used; otherwise the
            // seven-argument form carries the JSON, with a fixed first label and zero for both
            // numeric arguments.
            if (extParams == null) {
                eventLogger.onEvent(context, category, tag);

            } else {
                eventLogger.onEvent(context, "umeng", category, tag, 0L, 0L, extParams);
            }
        }

        // Logged even when nothing was sent because the context or logger was null.
        Logger.d(TAG, "mobOnEvent called.");
    }

    @Override
    public void a(Context context, JSONObject extraData) {
        Logger.d(TAG, "onAppConfigUpdated called.");
    }

    @Override
    public Address a(Context context) {
        return config != null ? config.getLocationAddress(context) : null;
    }

    @Override
    public String a(int reqType, String queryParams) throws Exception {
        return "";
    }

    @Override
    public int a(Throwable t, String[] ipAddrAndPort) {
        // The Throwable and the address array go straight to a static helper, so this works even
        // with a null config.
        return com.ss.android.common.applog.t.a(t, ipAddrAndPort);
    }

    @Override
    public void a(String eventName, JSONObject params) {
        if (config != null) {
            config.onEvent(eventName, params);
        }
        Logger.d(TAG, "mobOnEvent called.");
    }

    @Override
    public String a(Context context, String action, String jsonText) {
        // Falls back to an empty string, not null, unlike the host and domain getters below.
        return config != null ? config.executeAction(context, action, jsonText) : "";
    }

    @Override
    public int a(Context context, String action, int defaultValue) {
        return 0;
    }

    @Override
    public void a(Context context, Map<String, ?> indexKey) {
        if (config != null) {
            config.updateParams(context, indexKey);
        }
    }

    @Override
    public String[] c() {
        return config != null ? config.getTtnetHosts() : null;
    }

    @Override
    public String d() {
        return config != null ? config.getTtnetDomain() : null;
    }

    @Override
    public String e() {
        return config != null ? config.getTtnetExtraDomain() : null;
    }
}
