/*
 * Builds and reads the passport request that sends a login SMS code: buildParams turns the
 * LoginParams into form fields, parseResponse copies the server's retry delay back into the same
 * params object, and onResult hands the finished DataResponse to the weakly held listener.
 */
package com.evsaria.sdk.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.evsaria.common.utility.StringUtils;
import com.evsaria.common.utility.collection.WeakHandler;
import com.evsaria.sdk.account.api.AccountUrls;
import com.evsaria.sdk.account.api.response.DataResponse;
import com.evsaria.sdk.account.callback.ProfileRequest;
import com.evsaria.sdk.account.model.LoginParams;
import com.evsaria.sdk.account.task.ResultCallback;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the passport to send an SMS code to a number; the reply's retry_time becomes the
 * countdown. A captcha asked for comes back in the params' error fields.
 */
public class SendCodeRequest extends NetworkRequest<LoginParams, DataResponse<LoginParams>> {
    /**
     * Held weakly, so the request does not keep the caller alive; once it is collected,
     * ResultCallback drops the result.
     */
    WeakReference<ProfileRequest> listener;

    public SendCodeRequest(Context context, WeakHandler handler, String mobile, String captcha, int type,
                           ProfileRequest listener) {
        super(context, handler, AccountUrls.MobileUrls.getSendCodeUrl(),
                new LoginParams(mobile, captcha, type, 0, 0));
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected Map<String, String> buildParams(LoginParams params) {
        Map<String, String> apiParams = new HashMap<String, String>();
        // The number goes through StringUtils.encryptWithXor rather than as plain text, and
        // mix_mode is always "1" next to it.
        apiParams.put("mobile", StringUtils.encryptWithXor(params.account));
        // A null or empty captcha leaves the field out, so a first request goes out without one.
        if (!TextUtils.isEmpty(params.password)) {
            apiParams.put("captcha", params.password);
        }
        apiParams.put("type", String.valueOf(params.type));
        apiParams.put("mix_mode", "1");
        return apiParams;
    }

    @Override
    public void onResult(DataResponse<LoginParams> result) {
        // ResultCallback delivers the result only if the listener has not been collected by then.
        postResult(new ResultCallback(listener, result));
    }

    @Override
    public DataResponse<LoginParams> buildResult(boolean success, LoginParams params) {
        return new DataResponse<LoginParams>(success, 1002, params);
    }

    @Override
    protected void onErrorResponse(LoginParams params, JSONObject data, JSONObject json) {
    }

    @Override
    protected void parseResponse(JSONObject json, JSONObject data, LoginParams params) {
        // retry_time replaces timeout only when the reply has it, e.g. a reply with retry_time 60
        // sets timeout to 60; without it the earlier value stays.
        params.timeout = data.optInt("retry_time", params.timeout);
    }
}
