/*
 * Implements SettingService by storing values through the shared LocalSettingManager singleton and
 * fetching from the server through a SettingsUpdater. initialize must run first. It records the
 * context that loadNecessary and loadAsync read, and it sets the fetch base URL. It also enables
 * fetchSettings, save and setSetting, which silently do nothing before it runs.
 */
package com.ss.android.socialbase.module.settings;

import android.content.Context;

import com.ss.android.socialbase.mi.settings.SettingService;
import com.ss.android.socialbase.mi.settings.SettingsLoadListener;
import com.ss.android.socialbase.module.settings.impl.LocalSettingManager;
import com.ss.android.socialbase.module.settings.impl.SettingsFetchThread;
import com.ss.android.socialbase.module.settings.impl.SettingsUpdater;

public class SettingServiceImpl implements SettingService {
    private Context context;

    private final SettingsUpdater settingsUpdater = new SettingsUpdater();
    private final LocalSettingManager settingManager = LocalSettingManager.INSTANCE;

    private boolean initialized = false;

    @Override
    public void initialize(Context context, String baseUrl) {
        this.context = context;
        initialized = true;
        // The URL is static and is read when the next SettingsFetchThread is constructed, so it
        // must be set before any fetch.
        SettingsFetchThread.baseUrl = baseUrl;
    }

    @Override
    public void loadNecessary() {
        settingManager.loadNecessarySettings(context);
    }

    @Override
    public void loadAsync() {
        settingManager.loadAsyncSettings(context);
    }

    @Override
    public void addSyncKey(String key) {
        settingManager.addSyncSettingKey(key);
    }

    @Override
    public void addLocalKey(String key) {
        settingManager.addLocalSettingKey(key);
    }

    @Override
    public void fetchSettings(Context context, SettingsLoadListener listener) {
        // Before initialize the request is dropped and the listener is never called.
        if (initialized) {
            settingsUpdater.requestSettings(context, listener);
        }
    }

    @Override
    public void save(Context context) {
        // saveAsync writes only when a change is pending, so calling this with nothing changed
        // does nothing.
        if (initialized)
            settingManager.saveAsync(context);
    }

    @Override
    public <T> T getSetting(String key, T def, String... parent) {
        try {
            // Null when the key or any parent group is absent, in which case def is returned.
            Object val = settingManager.getValue(key, parent);
            // The stored value replaces def only if def is null or the value is an instance of
            // def's runtime class; e.g. def 5 (an Integer) with a stored string "5" returns 5, and
            // def null returns whatever is stored.
            if (val != null && (def == null || def.getClass().isInstance(val))) {
                def = (T) val;
            }
        } catch (ClassCastException e) {
        }
        return def;
    }

    @Override
    public <T> void setSetting(String key, T value, String... parent) {
        if (initialized)
            settingManager.setValue(key, value, parent);
    }
}
