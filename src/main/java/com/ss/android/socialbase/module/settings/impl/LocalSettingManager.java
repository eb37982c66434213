/*
 * Holds settings in two in-memory JSON stores, each persisted as one string in its own
 * SharedPreferences file: a general cache and a necessary store. Keys registered as necessary are
 * written to both stores and read from the necessary one. Keys registered as local survive
 * clearAntiLocalSettings, which drops every other entry. setValue marks the stores dirty only when
 * a value changes, and save writes both stores only while that flag is set. Until the load methods
 * run both stores are null, so writes are lost and clearAntiLocalSettings throws.
 */
package com.ss.android.socialbase.module.settings.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evsaria.common.utility.Logger;
import com.evsaria.common.utility.concurrent.ThreadPlus;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public enum LocalSettingManager {
    INSTANCE;

    private static final String TAG = "LocalSettingManager";
    private static final String SP_APP_SETTING = "app_setting";
    private static final String SP_NECESSARY_APP_SETTING = "necessary_app_setting";

    private static final String KEY_SETTING = "settings";
    /**
     * Process-wide key registries; duplicates collapse and no shown code removes entries.
     */
    private static final HashSet<String> NECESSARY_SETTING_KEYS = new HashSet<>();
    private static final HashSet<String> LOCAL_SETTING_KEYS = new HashSet<>();

    /**
     * Null until loadAsyncSettings runs.
     */
    private JSONObject mCacheJson;
    /**
     * Null until loadNecessarySettings runs.
     */
    private JSONObject mNecessarySettings;

    /**
     * Dirty flag, set by a setValue that changes something and cleared by save.
     */
    private AtomicBoolean mNeedSave = new AtomicBoolean(false);

    /**
     * 同步加载必要的网关配置
     *
     * @param context 上下文
     */
    public void loadNecessarySettings(Context context) {
        String cache = context.getSharedPreferences(SP_NECESSARY_APP_SETTING, Context.MODE_PRIVATE).getString(KEY_SETTING, "");
        try {
            // A missing or unparsable entry leaves an empty store rather than null.
            mNecessarySettings = new JSONObject(cache);
        } catch (JSONException e) {
            mNecessarySettings = new JSONObject();
        }
        Logger.i(TAG, "loadSyncSettings: cache = " + mNecessarySettings.toString());
    }

    /**
     * 加载本地缓存的普通网关配置
     *
     * @param context 上下文
     */
    public void loadAsyncSettings(Context context) {
        String cache = context.getSharedPreferences(SP_APP_SETTING, Context.MODE_PRIVATE).getString(KEY_SETTING, "");
        try {
            mCacheJson = new JSONObject(cache);
        } catch (JSONException e) {
            mCacheJson = new JSONObject();
        }
        Logger.i(TAG, "loadLocalSettings: cache = " + mCacheJson.toString());
    }

    /**
     * 增加必要配置Key
     * 这些配置同时保存在必要配置中
     *
     * @param key key
     */
    public void addSyncSettingKey(String key) {
        // Registering does not copy values already cached; later reads come from the necessary
        // store, so a key registered after being set reads null until set again.
        NECESSARY_SETTING_KEYS.add(key);
    }

    /**
     * 增加本地配置Key
     * 本地的配置不会和服务器端互通
     *
     * @param key key
     */
    public void addLocalSettingKey(String key) {
        LOCAL_SETTING_KEYS.add(key);
    }

    /**
     * 清理服务端返回的配置，只保留本地的配置
     */
    public void clearAntiLocalSettings() {
        // Only local keys are kept in either store. Pruning does not set the dirty flag, so it is
        // persisted only when a later setValue changes something.
        for (Iterator<String> iter = mCacheJson.keys(); iter.hasNext(); ) {
            String key = iter.next();
            if (!LOCAL_SETTING_KEYS.contains(key)) {
                iter.remove();
            }
        }
        for (Iterator<String> iter = mNecessarySettings.keys(); iter.hasNext(); ) {
            String key = iter.next();
            if (!LOCAL_SETTING_KEYS.contains(key)) {
                iter.remove();
            }
        }
    }

    /**
     * 异步保存配置信息
     *
     * @param context 上下文
     */
    public void saveAsync(final Context context) {
        // With no pending change nothing happens; otherwise save runs on a new thread, which
        // rechecks and clears the flag.
        if (mNeedSave.get()) {
            ThreadPlus thread = new ThreadPlus(new Runnable() {
                @Override
                public void run() {
                    save(context);
                }

            }, "LocalSettingManagerSaveThread", true);
            thread.start();
        }
    }

    /**
     * 同步保存配置信息
     * ！！！不建议在主线程使用
     *
     * @param context 上下文
     */
    public void save(Context context) {
        // The flag is cleared before the stores are serialized, so a change made meanwhile marks
        // them dirty again for the next save.
        if (mNeedSave.getAndSet(false)) {
            // A store that was never loaded is skipped rather than written.
            if (mCacheJson != null) {
                SharedPreferences.Editor editor = context.getSharedPreferences(SP_APP_SETTING, Context.MODE_PRIVATE).edit();
                editor.putString(KEY_SETTING, mCacheJson.toString());
                editor.apply();
                Logger.i(TAG, "save: cache = " + mCacheJson.toString());
            }
            if (mNecessarySettings != null) {
                SharedPreferences.Editor editor = context.getSharedPreferences(SP_NECESSARY_APP_SETTING, Context.MODE_PRIVATE).edit();
                editor.putString(KEY_SETTING, mNecessarySettings.toString());
                editor.apply();
                Logger.i(TAG, "save: necessary cache = " + mNecessarySettings.toString());
            }
        }
    }

    /**
     * 设置配置信息
     *
     * @param key    配置的key
     * @param val    配置值
     * @param parent 父节点
     */
    public <T> void setValue(String key, T val, String... parent) {
        // An equal value leaves both stores and the dirty flag untouched, so storing unchanged
        // server data triggers no save.
        if (!equalsCachedValue(key, val, parent)) {
            setValue(mCacheJson, key, val, parent);
            // Necessary keys are mirrored so they are available after loadNecessarySettings alone.
            if (NECESSARY_SETTING_KEYS.contains(key)) {
                setValue(mNecessarySettings, key, val, parent);
            }
            mNeedSave.set(true);
        }
    }

    /**
     * 比较配置值与缓存中的是否相等
     */
    private <T> boolean equalsCachedValue(String key, T val, String... parent) {
        Object cachedVal = getValue(key, parent);
        if (val instanceof JSONObject) {
            // JSONObject values are compared by their serialized text.
            return TextUtils.equals(val.toString(), cachedVal == null ? null : cachedVal.toString());
        } else {
            // Other values use equals, so a stored Integer 1 and a new Long 1L compare unequal and
            // the value is rewritten.
            return val == null ? cachedVal == null : val.equals(cachedVal);
        }
    }

    /**
     * 设置配置信息
     *
     * @param target JSON对象
     * @param key    配置的key
     * @param val    配置值
     * @param parent 父节点
     */
    private static <T> void setValue(JSONObject target, String key, T val, String... parent) {
        try {
            // Missing or non-object parent nodes are replaced by new empty objects; e.g. key k
            // with parents a, b yields {"a":{"b":{"k":val}}}.
            if (parent != null) {
                for (String p : parent) {
                    JSONObject pt = target.optJSONObject(p);
                    if (pt == null) {
                        target.put(p, pt = new JSONObject());
                    }
                    target = pt;
                }
            }
            // Per org.json, a null val removes the key.
            target.put(key, val);
        } catch (Exception e) {
            // Failures such as a null store are only printed; the caller still marks the stores
            // dirty.
            e.printStackTrace();
        }
    }

    /**
     * 获取配置
     *
     * @param key    配置的Key
     * @param parent 父节点
     * @return 返回对应key的值
     */
    public <T> T getValue(String key, String... parent) {
        JSONObject target;
        // The store is chosen by key alone, even when parent groups are given.
        if (NECESSARY_SETTING_KEYS.contains(key)) {
            target = mNecessarySettings;
        } else {
            target = mCacheJson;
        }

        // Any missing or non-object parent makes the result null.
        if (parent != null) {
            for (String p : parent) {
                target = target.optJSONObject(p);
                if (target == null) {
                    return null;
                }
            }
        }
        return (T) (target != null ? target.opt(key) : null);
    }
}
