/*
 * Stand-in for the ies JS-bridge kit's BridgeModule: one function a page may call by name. It
 * reads the call's data and writes its answer into the response the bridge hands it.
 */
package com.evsaria.ies.web.jsbridge;

import org.json.JSONObject;

public interface BridgeModule {
    void handle(JsRequest request, JSONObject response) throws Exception;
}
