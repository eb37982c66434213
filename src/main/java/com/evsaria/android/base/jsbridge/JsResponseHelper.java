/*
 * Builds the JSON payloads returned to JavaScript bridge calls, always putting an integer under
 * the "code" key. The send methods pass the object to JsBridge.respond for the given call id. The
 * mark methods only set the code on an object the caller owns and sends later.
 */
package com.evsaria.android.base.jsbridge;

import android.text.TextUtils;

import com.evsaria.common.utility.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import com.evsaria.ies.web.jsbridge.JsBridge;

public class JsResponseHelper {

    private static final String TAG = JsResponseHelper.class.getSimpleName();

    /**
     * 向JS返回一个状态码
     */
    public static void sendCode(JsBridge bridge, String switchId, int code) {
        // Nothing is sent when the bridge is null or the call id is null or empty, so the
        // JavaScript side gets no reply at all.
        if (bridge != null && !TextUtils.isEmpty(switchId)) {
            JSONObject result = new JSONObject();
            try {
                result.put("code", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bridge.respond(switchId, result);
        }
    }

    /**
     * 向JS返回一个状态码和数据
     */
    public static void sendCodeWithData(JsBridge bridge, String switchId, int code, JSONObject data) {
        // data must be non-null. The code is written into the caller's own object and overwrites
        // any existing "code" key in it.
        if (bridge != null && !TextUtils.isEmpty(switchId) && data != null) {
            try {
                data.put("code", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bridge.respond(switchId, data);
        }
    }

    /**
     * Sets code 0, where markFailure sets 1 and markPending sets 2. On a JSONException the error
     * is logged and the object keeps its previous code.
     */
    public static void markSuccess(JSONObject m) {
        try {
            m.put("code", 0);
        } catch (JSONException e) {
            Logger.e(TAG, "success", e);
        }
    }

    public static void markFailure(JSONObject m) {
        try {
            m.put("code", 1);
        } catch (JSONException e) {
            Logger.e(TAG, "success", e);
        }
    }

    public static void markPending(JSONObject m) {
        try {
            m.put("code", 2);
        } catch (JSONException e) {
            Logger.e(TAG, "success", e);
        }
    }
}
