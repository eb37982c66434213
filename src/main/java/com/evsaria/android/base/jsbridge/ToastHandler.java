/*
 * Shows a toast with the message sent by the page and marks success. An empty message marks the
 * response pending, and a missing or cleared context returns without touching the response.
 */
package com.evsaria.android.base.jsbridge;

import android.content.Context;
import android.text.TextUtils;

import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.android.web.bridge.JsPlugin;
import com.evsaria.ies.web.jsbridge.JsBridge;
import com.evsaria.ies.web.jsbridge.JsRequest;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ToastHandler implements JsPlugin {

    private WeakReference<Context> contextRef;

    @Override
    public void attach(WeakReference<Context> context, JsBridge jsBridge) {

        contextRef = context;
    }

    @Override
    public void handle(JsRequest request, JSONObject response) throws Exception {
        if (contextRef == null || contextRef.get() == null) {
            return;
        }

        // optString yields an empty string for a missing key, which the check below treats like an
        // empty message.
        String message = request.data.optString("message");
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showText(contextRef.get(), message);
            JsResponseHelper.markSuccess(response);
        } else {
            JsResponseHelper.markPending(response);
        }
    }

}
