/*
 * Request base that appends its parameters to the url query through QueryBuilder and fetches the
 * whole url as one string. signUrl is final, so subclasses only supply getUrl and buildParams.
 */
package com.evsaria.sdk.account.net;

import android.content.Context;
import android.text.TextUtils;

import com.evsaria.sdk.account.api.response.ApiResponse;
import com.evsaria.sdk.account.utils.NetworkUtils;
import com.evsaria.sdk.account.utils.QueryBuilder;

import java.util.Map;

public abstract class SignedRequest<T extends ResponseBase, R extends ApiResponse> extends
    BaseRequest<T, R> {

    public SignedRequest(Context context, T result) {
        super(context, result);
    }

    /**
     * Appends the non-empty params to the url query and fetches the response text.
     */
    @Override
    protected final String signUrl(String url, Map<String, String> params) throws Exception {
        // The builder starts from the subclass url; parameters are appended after it.
        QueryBuilder builder = new QueryBuilder(url);
        if(params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null or empty keys and values are skipped, e.g. {platform=x, code=""} adds only
                // platform.
                if(TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                    continue;
                }
                builder.addParam(entry.getKey(), entry.getValue());
            }
        }
        // The built url string is fetched; the returned text goes back to BaseRequest for JSON
        // parsing.
        return NetworkUtils.fetch(200 * 1024, builder.toString());
    }
}
