/*
 * Asks the server for a fresh captcha of a given type and hands the new value to a listener. The
 * type goes out as the only parameter. A success reply's data.captcha lands in captcha5, and the
 * wrapped params are posted with result code 1000.
 */
package com.evsaria.sdk.account.request;

import android.content.Context;

import com.evsaria.common.utility.collection.WeakHandler;
import com.evsaria.sdk.account.api.AccountUrls;
import com.evsaria.sdk.account.api.response.DataResponse;
import com.evsaria.sdk.account.task.ResultCallback;
import com.evsaria.sdk.account.callback.LogoutRequest;
import com.evsaria.sdk.account.model.CaptchaParams;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CaptchaRequest extends NetworkRequest<CaptchaParams, DataResponse<CaptchaParams>> {

    /**
     * Held weakly, so a pending request does not keep the listener reachable; ResultCallback
     * receives the reference itself.
     */
    WeakReference<LogoutRequest> listener;

    public CaptchaRequest(Context context, WeakHandler handler, int type, LogoutRequest listener){
        super(context, handler, AccountUrls.MobileUrls.getRefreshCaptchaUrl(),
                new CaptchaParams(type));
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected Map<String, String> buildParams(CaptchaParams params) {
        Map<String, String> apiParams = new HashMap<String, String>();
        apiParams.put("type", String.valueOf(params.type));
        return apiParams;
    }

    @Override
    public void onResult(DataResponse<CaptchaParams> result) {
        postResult(new ResultCallback(listener, result));
    }

    @Override
    public DataResponse<CaptchaParams> buildResult(boolean success, CaptchaParams params) {
        // Success state and params travel unchanged inside the response.
        return new DataResponse<CaptchaParams>(success, 1000, params);
    }

    @Override
    protected void onErrorResponse(CaptchaParams params, JSONObject data, JSONObject json) {

    }

    @Override
    protected void parseResponse(JSONObject json, JSONObject data, CaptchaParams params) {
        // A missing captcha gives an empty string rather than null.
        params.captcha5 = data.optString("captcha");
    }

}
