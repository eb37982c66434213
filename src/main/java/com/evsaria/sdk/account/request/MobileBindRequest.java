/*
 * Binds a mobile number and reports the parsed account to a UserInfoRequest listener. The
 * constructor picks the endpoint by whether a password is given. buildParams passes the fields
 * through encryptWithXor, parseResponse fills params.result, and the result is posted with code
 * 1013.
 */
package com.evsaria.sdk.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.evsaria.common.utility.StringUtils;
import com.evsaria.common.utility.collection.WeakHandler;
import com.evsaria.sdk.account.api.AccountUrls;
import com.evsaria.sdk.account.api.response.DataResponse;
import com.evsaria.sdk.account.task.ResultCallback;
import com.evsaria.sdk.account.callback.UserInfoRequest;
import com.evsaria.sdk.account.model.MobileBindParams;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MobileBindRequest extends NetworkRequest<MobileBindParams, DataResponse<MobileBindParams>> {

    WeakReference<UserInfoRequest> listener;

    public MobileBindRequest(Context context, WeakHandler handler, String mobile,
                             String code, String password, String captcha2, int unbindExist,
                             UserInfoRequest listener){
        // An empty or null password selects the v1 bind URL; any other password selects v2.
        super(context, handler, TextUtils.isEmpty(password)? AccountUrls.MobileUrls.getBindV1Url() :
                    AccountUrls.MobileUrls.getBindV2Url(),
                new MobileBindParams(mobile, code, password, captcha2, unbindExist));
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected Map<String, String> buildParams(MobileBindParams params) {
        Map<String, String> apiParams = new HashMap<String, String>();
        // The captcha is sent only when present and, unlike the other fields, is passed as it is.
        if(!TextUtils.isEmpty(params.captcha2)){
            apiParams.put("captcha", params.captcha2);
        }
        apiParams.put("code", StringUtils.encryptWithXor(params.code));
        apiParams.put("mobile", StringUtils.encryptWithXor(params.mobile));
        apiParams.put("password", StringUtils.encryptWithXor(params.password));
        // unbindExist is turned into text first, so 0 reaches encryptWithXor as "0".
        apiParams.put("unbind_exist", StringUtils.encryptWithXor(String.valueOf(params.unbindExist)));
        apiParams.put("mix_mode", "1");
        return apiParams;
    }

    @Override
    public void onResult(DataResponse<MobileBindParams> result) {
        postResult(new ResultCallback(listener, result));
    }

    @Override
    public DataResponse<MobileBindParams> buildResult(boolean success, MobileBindParams params) {
        return new DataResponse<MobileBindParams>(success, 1013, params);
    }

    @Override
    protected void onErrorResponse(MobileBindParams params, JSONObject data, JSONObject json) {

    }

    @Override
    protected void parseResponse(JSONObject json, JSONObject data, MobileBindParams params) throws Exception {
        // Parse failures are not caught here. They propagate through doRequest to execute, which
        // maps them to an error code and reports failure.
        params.result = ResponseParser.parseAccountInfo(json, data);
    }

}
