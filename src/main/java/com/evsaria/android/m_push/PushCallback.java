/*
 * Callback through which the push library reaches into the app. Event logging goes to
 * AppLogHolder, notifier events go to the shared PushNotifierHub, push dialogs go to the
 * PushUIService found at call time, and update checks go to the UpdateService. It also answers
 * configuration queries: the app id comes back unchanged, one pair returns fixed strings and three
 * other pairs return null.
 */
package com.evsaria.android.m_push;

import android.content.Context;
import android.util.Pair;

import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.t;
import com.ss.android.message.d;
import com.evsaria.android.i_push.PushUIService;
import com.evsaria.android.shell.analytics.AppLogHolder;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.ies.uikit.base.UpdateServiceHolder;

import org.json.JSONObject;

public class PushCallback implements com.ss.android.pushmanager.c {

    @Override
    public String a(Context context, String appID) {
        return appID;
    }

    @Override
    public void a(Context context, String event, String label, String category, long id, long ext_value, JSONObject ext_json) {
        AppLogHolder.getInstance().onEventWithLabel(context, event, label, category, id, ext_value, ext_json);
    }

    @Override
    public d f() {
        return PushNotifierHub.getInstance();
    }

    @Override
    public void a(Context context, int action, String message, int type, String json) {
        PushUIService pushUIService = ServiceLocator.create(PushUIService.class);
        if(pushUIService != null) {
            pushUIService.showPushDialog(context, action, message, type, json);
        }
    }

    @Override
    public void a(Context context, String event, JSONObject ext_json) {
    }

    @Override
    public void a(String event, JSONObject ext_json) {
        AppLogHolder.getInstance().onEventJson(event, ext_json);
    }

    @Override
    public String a() {
        return AppLog.i();
    }

    @Override
    public Pair<String, String> b() {
        // Returns a fixed pair of strings; c, d and e return null.
        return new Pair<>("PUSH_APP_ID", "PUSH_APP_KEY");
    }

    @Override
    public Pair<String, String> c() {
        return null;
    }

    @Override
    public Pair<String, String> d() {
        return null;
    }

    @Override
    public Pair<String, String> e() {
        return null;
    }

    @Override
    public int a(Throwable e, String[] strings) {
        return t.a(e, strings);
    }

    @Override
    public void a(Context context) {
        try {
            UpdateServiceHolder.UpdateService updateService = UpdateServiceHolder.getUpdateService();
            if(updateService != null) {
                updateService.checkUpdate(context);
            }
        } catch (Throwable ignored) {

        }
    }
}
