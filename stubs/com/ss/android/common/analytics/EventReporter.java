/*
 * Stand-in for the AppLog SDK's EventReporter (a host service): events go to the AppLog
 * stand-in.
 */
package com.ss.android.common.analytics;

import android.os.Bundle;

import com.ss.android.common.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {
    public static void onEvent(String tag, JSONObject params) {
        AppLog.onEvent("event_v3", tag, null, 0, 0, params);
    }

    public static void onEvent(String tag, Bundle params) {
        JSONObject json = new JSONObject();
        if (params != null) {
            for (String key : params.keySet()) {
                try {
                    json.put(key, params.get(key));
                } catch (JSONException ignored) {
                }
            }
        }
        onEvent(tag, json);
    }
}
