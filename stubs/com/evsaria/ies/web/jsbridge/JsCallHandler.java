/*
 * Stand-in for the ies JS-bridge kit's JsCallHandler: takes the calls it claims before the
 * bridge looks for a module by name; url is the page that made the call.
 */
package com.evsaria.ies.web.jsbridge;

import org.json.JSONObject;

public interface JsCallHandler {
    boolean canHandle(JsMsg msg);

    void handleJsCall(JsMsg msg, JSONObject result, String url, JsResponseCallback callback);
}
