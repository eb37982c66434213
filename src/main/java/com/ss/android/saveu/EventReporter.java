/*
 * Declares callbacks for reporting a category's status with error details, and for logging an
 * event with a context and JSON payload.
 */
package com.ss.android.saveu;

import android.content.Context;

import org.json.JSONObject;

public interface EventReporter {
    void reportStatus(String category, int status, int errorCode, int errorType, String errorMessage);

    void onEvent(final Context context, final String value1, final String value2, final long value3, final long value4, final JSONObject obj);
}
