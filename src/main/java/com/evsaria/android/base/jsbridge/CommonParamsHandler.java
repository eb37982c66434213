/*
 * Copies the app's common parameters from AppInfo into the bridge response as top-level fields,
 * then marks the response successful. A null or empty map leaves only the success marker.
 */
package com.evsaria.android.base.jsbridge;

import android.content.Context;

import com.evsaria.android.shell.appinfo.AppInfo;
import com.evsaria.android.web.bridge.JsPlugin;
import com.evsaria.ies.web.jsbridge.JsBridge;
import com.evsaria.ies.web.jsbridge.JsRequest;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CommonParamsHandler implements JsPlugin {
    @Override
    public void attach(WeakReference<Context> context, JsBridge jsBridge) {

    }

    @Override
    public void handle(JsRequest request, JSONObject response) throws Exception {
        Map<String, String> commonParamMap = AppInfo.getInstance().getCommonParams();
        if (commonParamMap != null && commonParamMap.size() > 0) {
            Set<String> keys = commonParamMap.keySet();
            for (String key : keys) {
                // Each value goes in as a string, and put overwrites any field already present
                // under the same key.
                response.put(key, commonParamMap.get(key));
            }
        }
        JsResponseHelper.markSuccess(response);

    }
}
