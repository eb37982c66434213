/*
 * Stand-in for the ies JS-bridge kit's JsRequest: one page call as a module sees it. While
 * pending, the bridge answers with the module's response as soon as the module returns; a module
 * that answers later itself clears it, and the bridge then sends only what it already wrote.
 */
package com.evsaria.ies.web.jsbridge;

import org.json.JSONObject;

public class JsRequest {
    public final JSONObject data;
    public final String callbackId;
    public boolean pending = true;

    public JsRequest(JSONObject data, String callbackId) {
        this.data = data;
        this.callbackId = callbackId;
    }
}
