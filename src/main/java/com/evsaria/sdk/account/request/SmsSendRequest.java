/*
 * Sends a request for a mobile number to the URL from getSmsLoginUrl and delivers the parsed
 * account to a BindRequest listener. Mobile and code pass through encryptWithXor, the captcha is
 * included only when non-empty, and the wrapped params are posted with result code 1006.
 */
package com.evsaria.sdk.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.evsaria.common.utility.StringUtils;
import com.evsaria.common.utility.collection.WeakHandler;
import com.evsaria.sdk.account.api.AccountUrls;
import com.evsaria.sdk.account.api.response.DataResponse;
import com.evsaria.sdk.account.task.ResultCallback;
import com.evsaria.sdk.account.callback.BindRequest;
import com.evsaria.sdk.account.model.SmsSendParams;
import com.evsaria.sdk.account.utils.NetUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SmsSendRequest extends NetworkRequest<SmsSendParams, DataResponse<SmsSendParams>> {

    /**
     * Held weakly, so a listener that has gone away is not kept reachable by the pending request.
     */
    WeakReference<BindRequest> listener;

    public SmsSendRequest(Context context, WeakHandler handler, String mobile, String code,
                          String captcha4, BindRequest listener){
        super(context, handler, AccountUrls.MobileUrls.getSmsLoginUrl(),
                new SmsSendParams(mobile, code, captcha4));
        this.listener = new WeakReference<>(listener);

    }

    @Override
    protected Map<String, String> buildParams(SmsSendParams params) {
        Map<String, String> apiParams = new HashMap<String, String>();
        apiParams.put("mobile", StringUtils.encryptWithXor(params.mobile));
        if(!TextUtils.isEmpty(params.captcha4)){
            apiParams.put("captcha", params.captcha4);
        }
        // String.valueOf turns a null code into the text "null" before it reaches encryptWithXor.
        apiParams.put("code", StringUtils.encryptWithXor(String.valueOf(params.code)));
        apiParams.put("mix_mode", "1");
        return apiParams;
    }

    @Override
    public void onResult(DataResponse<SmsSendParams> result) {
        postResult(new ResultCallback(listener, result));
    }

    @Override
    public DataResponse<SmsSendParams> buildResult(boolean success, SmsSendParams params) {
        return new DataResponse<SmsSendParams>(success, 1006, params);
    }

    @Override
    protected void onErrorResponse(SmsSendParams params, JSONObject data, JSONObject json) {
    }

    @Override
    protected void parseResponse(JSONObject json, JSONObject data, SmsSendParams params) {
        // Because the exception is caught here, a parse failure still counts as success in
        // doRequest; the error code is stored on params and result remains null.
        try {
            params.result = ResponseParser.parseAccountInfo(json, data);
        } catch (Exception e) {
            params.errorCode = NetUtils.toErrorCode(contextRef.get(), e);
        }
    }

}
