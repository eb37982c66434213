/*
 * Shared driver for account requests that fetch JSON text and turn it into an ApiResponse. execute
 * calls doRequest, which checks connectivity, asks the subclass for url and parameters, fetches
 * through signUrl, and splits on the "message" field. Subclasses fill the shared result object in
 * parseResponse or onError, and createResult turns it into the response passed to onResult. The
 * same result instance is written by every stage, so one request object serves one run.
 */
package com.evsaria.sdk.account.net;

import android.content.Context;

import com.evsaria.common.utility.NetworkUtils;
import com.evsaria.common.utility.StringUtils;
import com.evsaria.sdk.account.api.response.ApiResponse;
import com.evsaria.sdk.account.task.AsyncTaskBase;
import com.evsaria.sdk.account.utils.NetUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * Description: 请求基类
 */
public abstract class BaseRequest<T extends ResponseBase, R extends ApiResponse> extends
    AsyncTaskBase {
    private T result;
    protected Context context;
    /**
     * Written by execute and read nowhere else in this class; it keeps the last outcome.
     */
    boolean success;

    public BaseRequest(Context context, T result) {
        this.result = result;
        this.context = context;
    }

    @Override
    public final void run() {
        // This local shadows the result field; it is the built response, not the holder.
        R result = execute();
        if(result != null) {
            onResult(result);
        }
    }

    public R execute() {
        success = false;
        try {
            // Any Throwable, including a missing "message" key or malformed JSON, is turned into
            // an error code here instead of escaping the task.
            success = doRequest();
        } catch (Throwable e) {
            result.errorCode = NetUtils.toErrorCode(context, e);
            success = false;
        }

        // Runs on every path, so subclasses always get to build a response, even after an
        // exception.
        return createResult(success, result);
    }

    protected void handleError(String message, JSONObject data) {
        // Only the literal "error" message fills in error details and reaches onError; any other
        // non-success message leaves errorCode unchanged, usually the -18 default.
        if("error".equals(message)) {
            if(data != null) {
                String name = data.optString("name");
                if("session_expired".equals(name)) {

                }
                // error_code wins over code; if the value is not an int, optInt keeps the current
                // code.
                if(data.has("error_code")) {
                    result.errorCode = data.optInt("error_code", result.errorCode);
                } else if(data.has("code")) {
                    result.errorCode = data.optInt("code", result.errorCode);
                }
                // optString yields an empty string when description is absent, so an earlier
                // description is replaced.
                result.description = data.optString("description");
            }
            onError(result, data);
        }

    }

    private boolean doRequest() throws Exception {
        boolean success = false;
        // No network: the result gets -12 and nothing is fetched.
        if(NetworkUtils.getNetworkType(context) == NetworkUtils.NetworkType.NONE) {
            result.errorCode = -12;
            return success;
        }

        String text = signUrl(getUrl(), buildParams(result));
        // Empty or null response text counts as failure with -18.
        if(StringUtils.isEmpty(text)) {
            result.errorCode = -18;
            return success;
        }

        JSONObject jsonObject = new JSONObject(text);
        // getString throws when "message" is missing; execute catches it and maps it through
        // NetUtils.
        String message = jsonObject.getString("message");
        JSONObject data = jsonObject.optJSONObject("data");
        if(!"success".equals(message)) {
            handleError(message, data);
        } else {
            success = true;
            parseResponse(jsonObject, data, result);
        }

        return success;
    }

    /**
     * The subclass supplies the address; doRequest passes it unchanged to signUrl.
     */
    public abstract String getUrl();

    protected abstract String signUrl(String address, Map<String, String> params) throws Exception;

    protected abstract Map<String, String> buildParams(T result);

    public abstract void onResult(R result);

    protected abstract void onError(T result, JSONObject data);

    protected abstract void parseResponse(JSONObject jsonObject, JSONObject data, T result) throws Exception;

    public abstract R createResult(boolean success, T result);
}
