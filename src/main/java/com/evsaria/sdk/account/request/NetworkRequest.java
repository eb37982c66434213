/*
 * Supplies the transport for account requests: it filters the parameter map and posts it to the
 * URL through NetworkUtils.executeRequest. sendRequest is final, so subclasses only shape the
 * parameters and parse the replies.
 */
package com.evsaria.sdk.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.evsaria.common.utility.collection.WeakHandler;
import com.evsaria.sdk.account.api.response.ApiResponse;
import com.evsaria.sdk.account.model.BaseParams;
import com.evsaria.sdk.account.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class NetworkRequest<T extends BaseParams, R extends ApiResponse> extends
        BaseAccountRequest<T, R> {

    public NetworkRequest(Context context, WeakHandler handler, String url, T params) {
        super(context, handler, url, params);
    }

    @Override
    protected final String sendRequest(String url, Map<String, String> params) throws Exception {
        Map<String, String> realParams = new HashMap<String, String>();
        if(params != null){
            for(Map.Entry<String, String> entry: params.entrySet()){
                // Entries with an empty or null key or value are dropped, so optional fields put
                // in as empty never reach the server.
                if(!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())){
                    realParams.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return NetworkUtils.executeRequest(204800, url,
                realParams);
    }

}
