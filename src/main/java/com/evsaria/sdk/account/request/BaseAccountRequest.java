/*
 * Runs one account API call and turns it into a typed result for a listener. run calls execute,
 * which checks the context and network, sends the map from buildParams through sendRequest, and
 * parses the JSON reply: a "success" message goes to parseResponse, and any other message goes to
 * handleErrorResponse. Failures, including thrown errors, are recorded on the shared params
 * object, which buildResult wraps and onResult delivers.
 */
package com.evsaria.sdk.account.request;

import android.content.Context;

import com.evsaria.common.utility.StringUtils;
import com.evsaria.common.utility.collection.WeakHandler;
import com.evsaria.sdk.account.api.response.ApiResponse;
import com.evsaria.sdk.account.task.AsyncTaskBase;
import com.evsaria.sdk.account.model.BaseParams;
import com.evsaria.sdk.account.model.LoginParams;
import com.evsaria.sdk.account.utils.NetUtils;
import com.evsaria.sdk.account.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base class for account requests.
 */
public abstract class BaseAccountRequest<T extends BaseParams, R extends ApiResponse> extends AsyncTaskBase {

    /**
     * A cleared Context makes doRequest fail with -18 before any network call.
     */
    protected WeakReference<Context> contextRef;
    private WeakHandler handler;
    private T params;
    private String url;

    private boolean succeeded;

    public BaseAccountRequest(Context context, WeakHandler handler, String url, T params) {
        this.contextRef = new WeakReference<>(context);
        this.handler = handler;
        this.params = params;
        this.url = url;
    }

    @Override
    public final void run(){
        // A null from buildResult skips delivery.
        R result = execute();
        if(result != null){
            onResult(result);
        }
    }

    protected void handleErrorResponse(String message, JSONObject json, JSONObject data) {
        // message == error
        if("error".equals(message)) {
            if (data != null) {
                String errorName = data.optString("name");
                if ("session_expired".equals(errorName)) {
                }
                // The hook runs before the fields below are copied, so it sees the earlier
                // errorCode.
                onErrorResponse(params, data, json);
                // error_code wins over code; if neither gives a usable number, errorCode keeps its
                // old value. Example: data {"code":1101,"captcha":"x"} gives errorCode 1101 and
                // needsCaptcha() true.
                if(data.has("error_code")){
                    params.errorCode = data.optInt("error_code", params.errorCode);
                }else if(data.has("code")){
                    params.errorCode = data.optInt("code", params.errorCode);
                }
                // optString yields an empty string for absent keys, so earlier values are
                // overwritten.
                params.errorDescription = data.optString("description");
                params.captcha = data.optString("captcha");
                params.alertText = data.optString("alert_text");
                if(params.errorCode == 1001 && params instanceof LoginParams){
                    ((LoginParams) params).dialogTips = data.optString("dialog_tips");
                }
            }
        }
    }

    public R execute(){
        this.succeeded = false;
        // Any Throwable, such as a JSONException from a malformed reply, becomes an error code and
        // a failed result instead of escaping run.
        try {
           succeeded = doRequest();
        } catch (Throwable e){
            // 在任何情况下也要合理的处理网络异常
            params.errorCode = NetUtils.toErrorCode(contextRef.get(), e);
            succeeded = false;
        }
        return buildResult(succeeded, params);
    }

    private boolean doRequest() throws Exception {
        boolean success = false;

        final Context context = contextRef.get();
        if (context == null) {
            params.errorCode = -18;
            return false;
        }

        if (NetworkUtils.getNetworkType(context) == NetworkUtils.NetworkType.NONE) {
            params.errorCode = -12;
            return false;
        }

        String result = sendRequest(url, buildParams(params));

        if (!StringUtils.isEmpty(result)) {
            JSONObject json = new JSONObject(result);
            JSONObject data = json.optJSONObject("data");
            // getString throws when message is absent, and execute catches that.
            String message = json.getString("message");
            if ("success".equals(message)) {
                // parse response
                if (data != null) {
                    // A success reply without data still succeeds, but parseResponse is skipped.
                    parseResponse(json, data, params);
                }
                success = true;
            } else {
                handleErrorResponse(message, json, data);
            }
        } else {
            params.errorCode = -18;
        }

        return success;
    }

    public abstract R buildResult(boolean success, T params);

    protected abstract String sendRequest(String url, Map<String, String> params) throws Exception;
    protected abstract Map<String, String> buildParams(T params);
    public abstract void onResult(R result);

    protected abstract void onErrorResponse(T params, JSONObject data, JSONObject json);
    protected abstract void parseResponse(JSONObject json, JSONObject data, T params) throws Exception;
}
