/*
 * Forwards an analytics event from the page to AppLogHolder. It needs a non-empty eventName and a
 * params object, and marks the response pending when either is missing.
 */
package com.evsaria.android.base.jsbridge;

import android.content.Context;
import android.text.TextUtils;

import com.evsaria.android.shell.analytics.AppLogHolder;
import com.evsaria.android.web.bridge.JsPlugin;
import com.evsaria.ies.web.jsbridge.JsBridge;
import com.evsaria.ies.web.jsbridge.JsRequest;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LogEventHandler implements JsPlugin {

    private WeakReference<Context> contextRef;

    @Override
    public void attach(WeakReference<Context> context, JsBridge jsBridge) {

        contextRef = context;
    }

    @Override
    public void handle(JsRequest request, JSONObject response) throws Exception {
        String eventName = request.data.optString("eventName");
        JSONObject params = request.data.optJSONObject("params");
        // An empty params object still passes. Only a missing params, or one that is not an
        // object, is rejected.
        if (!TextUtils.isEmpty(eventName) && params != null) {
            AppLogHolder.getInstance().onEventJson(eventName, params);
            JsResponseHelper.markSuccess(response);
        } else {
            JsResponseHelper.markPending(response);
        }
    }

}
