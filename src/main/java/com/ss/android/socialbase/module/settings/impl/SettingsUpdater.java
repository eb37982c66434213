/*
 * Throttles server fetches and applies their results to LocalSettingManager. requestSettings
 * starts a SettingsFetchThread only when no fetch is running, the network is up, the last success
 * is over an hour old and the last attempt over two minutes old. The thread replies through a
 * WeakHandler on the main looper, so handleMsg runs on the main thread. A success prunes non-local
 * settings, stores the default and then the app section, saves if anything arrived and passes the
 * app section to the listener. A failure passes null.
 */
package com.ss.android.socialbase.module.settings.impl;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.ss.android.socialbase.basenetwork.utils.NetworkUtils;
import com.ss.android.socialbase.mi.settings.SettingsLoadListener;
import com.evsaria.common.utility.collection.WeakHandler;

import java.util.Iterator;

import org.json.JSONObject;

public class SettingsUpdater implements WeakHandler.IHandler {
    private final LocalSettingManager settingManager;
    private WeakHandler handler;
    private SettingsLoadListener callback;
    /**
     * Stays 0 until a fetch succeeds, so the first request passes the one-hour check.
     */
    private long lastSyncTime = 0;
    private long lastAttemptTime = 0;
    /**
     * True from submission until a reply arrives; while set, new requests are ignored and keep the
     * old listener.
     */
    private boolean fetching = false;
    private boolean ready = false;
    private Context context;

    public SettingsUpdater() {
        this.handler = new WeakHandler(Looper.getMainLooper(), this);
        this.settingManager = LocalSettingManager.INSTANCE;
    }

    /**
     * 请求获取服务器端的配置
     *
     * @param context  上下文
     * @param callback 回调
     */
    public void requestSettings(Context context, SettingsLoadListener callback) {
        long now = System.currentTimeMillis();
        if (!fetching) {
            // The listener is replaced even when throttling then skips the fetch, and in that case
            // it is never called.
            this.callback = callback;
            this.context = context.getApplicationContext();
            // 距上次成功同步超过1小时，且距上次请求超过2分钟
            if ((now - lastSyncTime > 3600000L) &&
                    NetworkUtils.isNetworkAvailable(context)) {
                // The attempt time is recorded before the outcome is known; e.g. after a failure
                // at 0 s, a request at 60 s is skipped (60000 ≤ 120000) and one at 150 s runs.
                if (now - lastAttemptTime > 120000L) {
                    lastAttemptTime = now;
                    fetching = true;
                    new SettingsFetchThread(this.context, handler).submit();
                }
            }
        }
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 0:
                fetching = false;
                ready = true;
                // A success message without a FetchResult clears fetching but notifies no one.
                if (msg.obj instanceof SettingsFetchThread.FetchResult) {
                    SettingsFetchThread.FetchResult result = (SettingsFetchThread.FetchResult) msg.obj;
                    handleResult(result);
                }
                break;
            case 1:
                fetching = false;
                ready = true;
                notifyFailure();
                break;
        }
    }

    void applyResult(SettingsFetchThread.FetchResult result) {
        lastSyncTime = System.currentTimeMillis();

        // Pruning first drops server keys missing from this response, while local keys survive.
        settingManager.clearAntiLocalSettings();
        boolean needSave = false;
        if (result.defaultSettings != null) {
            // The default section is stored before the app section, so an app value overwrites a
            // default with the same key.
            needSave = storeJson(result.defaultSettings);
        }
        if (result.appSettings != null) {
            // The non-short-circuit |= still stores app settings when needSave is already true.
            needSave |= storeJson(result.appSettings);
        }
        if (needSave) {
            // The write happens only if some setValue changed a value, since saveAsync checks the
            // dirty flag.
            LocalSettingManager.INSTANCE.saveAsync(context);
        }
    }

    private boolean storeJson(JSONObject json) {
        boolean hasData = false;
        for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
            // True for any key, even one whose value equals the stored value.
            hasData = true;
            String key = iter.next();
            Object val = json.opt(key);
            // Stored at top level with no parent; nested server objects stay as JSONObject values.
            settingManager.setValue(key, val);
        }
        return hasData;
    }

    private void handleResult(SettingsFetchThread.FetchResult result) {
        applyResult(result);
        if (callback != null) {
            // Only the app section reaches the listener, after storage, and it is null when
            // absent.
            callback.onSettingsLoaded(result.appSettings);
        }
    }

    private void notifyFailure() {
        if (callback != null) {
            callback.onSettingsLoaded(null);
        }
    }
}
