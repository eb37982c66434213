/*
 * Verifies a mobile number with a code at the URL from getChangeUrl and delivers the parsed
 * account to a LoginRequest listener. Mobile and code pass through encryptWithXor, the captcha is
 * added only when non-empty, and the response is wrapped with result code 1011.
 */
package com.evsaria.sdk.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.evsaria.common.utility.StringUtils;
import com.evsaria.common.utility.collection.WeakHandler;
import com.evsaria.sdk.account.api.AccountUrls;
import com.evsaria.sdk.account.api.response.DataResponse;
import com.evsaria.sdk.account.task.ResultCallback;
import com.evsaria.sdk.account.callback.LoginRequest;
import com.evsaria.sdk.account.model.MobileVerifyParams;
import com.evsaria.sdk.account.utils.NetUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MobileVerifyRequest extends NetworkRequest<MobileVerifyParams, DataResponse<MobileVerifyParams>> {

    WeakReference<LoginRequest> listener;

    public MobileVerifyRequest(Context context, WeakHandler handler, String mobile,
                               String code, String captcha3, LoginRequest listener){
        super(context, handler, AccountUrls.MobileUrls.getChangeUrl(),
                new MobileVerifyParams(mobile, code, captcha3));
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected Map<String, String> buildParams(MobileVerifyParams params) {
        Map<String, String> apiParams = new HashMap<String, String>();
        apiParams.put("mobile", StringUtils.encryptWithXor(params.mobile));
        // Skipping an empty captcha keeps the key out of the map entirely; sendRequest would also
        // drop it.
        if(!TextUtils.isEmpty(params.captcha3)){
            apiParams.put("captcha", params.captcha3);
        }
        apiParams.put("code", StringUtils.encryptWithXor(params.code));
        apiParams.put("mix_mode", "1");
        return apiParams;
    }

    @Override
    public void onResult(DataResponse<MobileVerifyParams> result) {
        postResult(new ResultCallback(listener, result));
    }

    @Override
    public DataResponse<MobileVerifyParams> buildResult(boolean success, MobileVerifyParams params) {
        return new DataResponse<MobileVerifyParams>(success, 1011, params);
    }

    @Override
    protected void onErrorResponse(MobileVerifyParams params, JSONObject data, JSONObject json) {

    }

    @Override
    protected void parseResponse(JSONObject json, JSONObject data, MobileVerifyParams params) {
        // A parse failure is caught here, so doRequest still returns success. The code from
        // NetUtils.toErrorCode is left in params.errorCode, and result stays null.
        try {
            params.result = ResponseParser.parseAccountInfo(json, data);
        } catch (Exception e) {
            params.errorCode = NetUtils.toErrorCode(contextRef.get(), e);
        }
    }
}
