/*
 * Stand-in for the verify-applog debugging tool (a host SDK, not rebuilt here): once started
 * with init it hears every event the AppLog SDK logs, and start shows them, newest first, in a
 * dialog over the given activity (only the events whose name contains the filter, if one is
 * given).
 */
package com.ss.android.module.verify_applog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLogDebug {
    private static final List<String> events = new CopyOnWriteArrayList<>();
    private static volatile String appId;

    public static synchronized void init(String id, Object config) {
        if (appId == null) {
            AppLog.addSessionListener(new AppLog.SessionListener() {
                @Override
                public void onSessionIdChanged(long sessionId) {
                }

                @Override
                public void onEventSent(long eventId, String name, JSONObject event) {
                }

                @Override
                public void onEventLogged(long eventId, String name, JSONObject event) {
                    events.add(0, name);
                }
            });
        }
        appId = id;
    }

    public static void start(Activity activity, String filter) {
        List<String> shown = new ArrayList<>();
        for (String event : events) {
            if (TextUtils.isEmpty(filter) || (event != null && event.contains(filter))) {
                shown.add(event);
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle("AppLog " + appId)
                .setItems(shown.toArray(new String[0]), null)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
