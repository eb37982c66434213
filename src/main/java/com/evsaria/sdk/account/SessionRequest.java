/*
 * A signed request whose result ends as a session key, handed back through a weakly held callback.
 * Parsing stores the JSON session_key in the token of the shared ResponseBase. createResult then
 * turns that base into a SessionResponse, which carries the key on success or the error code and
 * description on failure. onResult casts the response and passes it on through deliverResult.
 */
package com.evsaria.sdk.account;

import android.content.Context;
import android.os.Handler;

import com.evsaria.sdk.account.api.AccountUrls;
import com.evsaria.sdk.account.api.response.ApiResponse;
import com.evsaria.sdk.account.api.response.ResponseCallback;
import com.evsaria.sdk.account.api.response.SessionResponse;
import com.evsaria.sdk.account.net.ResponseBase;
import com.evsaria.sdk.account.net.SignedRequest;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public class SessionRequest extends SignedRequest {
    @Override
    protected void onError(ResponseBase result, JSONObject data) {
    }

    @Override
    protected Map<String, String> buildParams(ResponseBase entity) {
        return null;
    }

    @Override
    protected void parseResponse(JSONObject json, JSONObject data, ResponseBase result) throws Exception {
        // optString yields an empty string rather than throwing when session_key is absent.
        result.token = json.optString("session_key");
    }

    @Override
    public ApiResponse createResult(boolean success, ResponseBase result) {
        return buildResponse(success, result);
    }

    Handler handler;
    /**
     * Held weakly, so this request does not keep the caller's callback reachable.
     */
    WeakReference<ResponseCallback<SessionResponse>> callback;

    public SessionRequest(Handler handler, Context context, ResponseCallback<SessionResponse> callback) {
        super(context, new ResponseBase());
        this.handler = handler;
        this.callback = new WeakReference<>(callback);
    }

    public void notifyCallback(SessionResponse response) {
        deliverResult(callback, response);
    }

    public SessionResponse buildResponse(boolean success, ResponseBase result) {
        // Every SessionResponse built here carries the same fixed request code, whether or not it
        // succeeded.
        SessionResponse response = new SessionResponse(success, 10001);
        if (success) {
            response.setSessionKey(result.token);
        } else {
            response.errorCode = result.errorCode;
            response.errorMessage = result.description;
        }

        return response;
    }

    @Override
    public String getUrl() {
        return AccountUrls.AuthUrls.getLogoutUrl();
    }

    @Override
    public void onResult(ApiResponse response) {
        notifyCallback((SessionResponse)response);
    }
}
