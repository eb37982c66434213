/*
 * Stand-in for the ies JS-bridge kit's JsResponseCallback: how a JsCallHandler answers a call.
 * The functions in allowedCalls (when not null) become callable by the page that made it.
 */
package com.evsaria.ies.web.jsbridge;

import org.json.JSONObject;

import java.util.List;

public interface JsResponseCallback {
    void onResponse(List<String> allowedCalls, JsMsg msg, JSONObject result);
}
