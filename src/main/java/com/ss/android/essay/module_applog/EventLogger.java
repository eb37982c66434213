package com.ss.android.essay.module_applog;

import android.content.Context;

import org.json.JSONObject;

/**
 * Event sink the network layer reports SDK events to.
 */
public interface EventLogger {
    void onEvent(Context context, String category, String tag);

    void onEvent(Context context, String category, String tag, String label, long value, long extValue, JSONObject extJson);
}
