/*
 * Carries a post's HTTP status code and parsed JSON body back to UploaderImpl.
 */
package com.evsaria.frameworks.core.monitor;

import org.json.JSONObject;

public class HttpResponse {
    public int code;
    public JSONObject body;
}
