/*
 * Opens any non-empty schema string sent by the page through the app Router and marks success,
 * with no check of the scheme itself. An empty schema marks the response pending.
 */
package com.evsaria.android.base.jsbridge;

import android.content.Context;
import android.text.TextUtils;

import com.evsaria.android.web.bridge.JsPlugin;
import com.evsaria.ies.web.jsbridge.JsBridge;
import com.evsaria.ies.web.jsbridge.JsRequest;
import com.evsaria.router.Router;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class OpenSchemaHandler implements JsPlugin {

    private WeakReference<Context> contextRef;

    @Override
    public void attach(WeakReference<Context> context, JsBridge jsBridge) {

        contextRef = context;
    }

    @Override
    public void handle(JsRequest request, JSONObject response) throws Exception {
        // When the context has been cleared, the response is left untouched.
        if (contextRef.get() != null) {
            String schema = request.data.optString("schema");
            if (!TextUtils.isEmpty(schema)) {
                Router.open(contextRef.get(), schema).navigate();
                JsResponseHelper.markSuccess(response);
            } else {
                JsResponseHelper.markPending(response);
            }
        }
    }

}
