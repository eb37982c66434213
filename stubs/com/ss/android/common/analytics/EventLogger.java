/*
 * Stand-in for the AppLog SDK's EventLogger (a host service, not rebuilt here): events go to the
 * AppLog stand-in, and to the listener the app registers.
 */
package com.ss.android.common.analytics;

import android.content.Context;

import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;

public class EventLogger {
    private static volatile Listener listener;

    public interface Listener {
        void onInit(Context context);

        void onEvent(Context context, String event);

        void onEvent(Context context, String event, String label);

        void onResume(Context context);

        void onPause(Context context);

        void updateValue(String value);

        void updateValue(int value);

        void updateExtraValue(String value);
    }

    public static void setListener(Listener l) {
        listener = l;
    }

    public static void setConfig(Object config) {
    }

    public static void setAppInfo(String appKey, String channel) {
    }

    public static void init(String appName, Context context, String trackingId, boolean debug) {
        if (listener != null) listener.onInit(context);
    }

    public static void onActivityStart(Context context) {
    }

    public static void onResume(Context context) {
        if (listener != null) listener.onResume(context);
    }

    public static void onPause(Context context) {
        if (listener != null) listener.onPause(context);
    }

    public static void onEvent(Context context, String category, String tag) {
        onEvent(context, category, tag, null, 0, 0, null);
    }

    public static void onEvent(Context context, String category, String tag, long value, long extValue, JSONObject ext) {
        onEvent(context, category, tag, null, value, extValue, ext);
    }

    public static void onEvent(Context context, String category, String tag, String label, long value,
                               long extValue, JSONObject ext) {
        AppLog.onEvent(category, tag, label, value, extValue, ext);
        if (listener != null) {
            if (label == null) listener.onEvent(context, tag);
            else listener.onEvent(context, tag, label);
        }
    }
}
