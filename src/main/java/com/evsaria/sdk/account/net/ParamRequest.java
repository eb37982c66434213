/*
 * Request base that sends its parameters to NetworkUtils.fetch as a map next to the address, not
 * inside the url. signUrl is final, so subclasses only supply getUrl and buildParams; BaseRequest
 * calls it once per run and parses the returned text.
 */
package com.evsaria.sdk.account.net;

import android.content.Context;
import android.text.TextUtils;

import com.evsaria.sdk.account.api.response.ApiResponse;
import com.evsaria.sdk.account.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Description: 参数请求
 */
public abstract class ParamRequest<T extends ResponseBase, R extends ApiResponse> extends BaseRequest<T, R> {

    public ParamRequest(Context context, T result) {
        super(context, result);
    }

    /**
     * Sends the non-empty params to the given address and returns the response text.
     */
    @Override
    protected final String signUrl(String address, Map<String, String> params) throws Exception {
        // A new map, so the caller's parameter map is never changed.
        Map<String, String> builder = new HashMap<String, String>();
        if(params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null or empty key or value are skipped, e.g. {a=1, b=""} sends
                // only a.
                if(TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                    continue;
                }
                builder.put(entry.getKey(), entry.getValue());
            }
        }
        // The filtered map is passed along with the address; the returned text goes back to
        // BaseRequest for JSON parsing.
        return NetworkUtils.fetch(200 * 1024, address, builder);
    }
}
