/*
 * Abstracts network access: fetching a URL as a string, sending a typed, optionally compressed
 * body, and judging whether a JSON response succeeded.
 */
package com.ss.android.saveu;

import com.evsaria.common.utility.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public interface RequestHandler {
    String fetchString(String url, boolean switchHost);

    String sendRequest(int type, String url, byte[] content, NetworkUtils.CompressType ct, String contentType) throws Exception;

    boolean checkResponse(JSONObject obj) throws JSONException;
}
