/*
 * Sends the platform name to the unbind url and reports success or failure to a weakly held
 * callback. The only parameter is the encoded platform. parseResult reads nothing, so a successful
 * response carries no data. On failure BaseRequest has already stored the server's error code and
 * description in the QueryResult. buildResult then copies them into a plain ApiResponse that
 * onResult hands to the callback.
 */
package com.evsaria.sdk.account.net;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.evsaria.sdk.account.api.AccountUrls;
import com.evsaria.sdk.account.api.response.ApiResponse;
import com.evsaria.sdk.account.api.response.ResponseCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlatformQueryTask extends PlatformRequest {

    /**
     * Weak, so a callback the caller no longer holds may be collected before the result arrives.
     */
    WeakReference<ResponseCallback<ApiResponse>> callbackRef;

    @Override
    protected Map buildParams(ResponseBase result) {
        return buildParams((QueryResult) result);
    }

    @Override
    protected void onError(ResponseBase result, JSONObject data) {
        handleError((QueryResult) result, data);
    }

    @Override
    protected void parseResponse(JSONObject jsonObject, JSONObject data, ResponseBase result) throws Exception {
        parseResult(jsonObject, data, (QueryResult)result);
    }

    @Override
    public ApiResponse createResult(boolean success, ResponseBase result) {
        return buildResult(success, (QueryResult) result);
    }

    /**
     * Carries only the error fields inherited from ResponseBase.
     */
    public static class QueryResult extends ResponseBase {
    }


    private PlatformQueryTask(Handler handler, Context context, String platform,
                                 ResponseCallback<ApiResponse> callback) {
        // The handler is stored by PlatformRequest; the fresh QueryResult starts with errorCode
        // -18.
        super(handler, context, platform, new QueryResult());
        callbackRef = new WeakReference(callback);
    }

    public static void query(Handler handler, Context context, String platform,
                             ResponseCallback<ApiResponse> callback) {
        new PlatformQueryTask(handler, context, platform, callback).start();
    }

    @Override
    public void onResult(ApiResponse response) {
        // Forwards the response to the callback through notifyResult.
        notifyResult(callbackRef, response);
    }

    @Override
    public String getUrl() {
        return AccountUrls.AuthUrls.getUnbindUrl();
    }

    /**
     * Left empty on purpose because BaseRequest.handleError already copied the error fields before
     * calling onError.
     */
    protected void handleError(QueryResult result, JSONObject data) {
    }

    public ApiResponse buildResult(boolean success, QueryResult result) {
        ApiResponse response = new ApiResponse(success, 2);
        // Error fields are copied only on failure; a success response has no payload.
        if (!success) {
            response.errorCode = result.errorCode;
            response.errorMessage = result.description;
        }
        return response;
    }

    protected Map<String, String> buildParams(QueryResult result) {
        Map<String, String> map = new HashMap();
        // Uri.encode returns null for null input, so a missing platform gives a null value, which
        // SignedRequest.signUrl then drops.
        map.put("platform", Uri.encode(platform));
        return map;
    }

    /**
     * The success body is ignored; success alone is reported.
     */
    protected void parseResult(JSONObject jsonObject, JSONObject data, QueryResult queryResult) throws Exception {

    }
}
