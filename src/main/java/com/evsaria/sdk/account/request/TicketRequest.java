/*
 * Sends a code, its type and a need_ticket flag to the URL from getValidateCodeUrl, and reports a
 * TicketResponse to a ChannelRequest listener. It plugs into ParamRequest's generic hooks, and
 * each hook casts the ResponseBase to TicketParams and forwards to a typed overload. The code,
 * type and flag live on the request rather than on the params, and buildParams turns them into the
 * request map.
 */
package com.evsaria.sdk.account.request;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.evsaria.sdk.account.api.AccountUrls;
import com.evsaria.sdk.account.api.response.ApiResponse;
import com.evsaria.sdk.account.api.response.TicketResponse;
import com.evsaria.sdk.account.task.ResultCallback;
import com.evsaria.sdk.account.callback.ChannelRequest;
import com.evsaria.sdk.account.net.ParamRequest;
import com.evsaria.sdk.account.net.ResponseBase;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TicketRequest extends ParamRequest {

    Handler handler;
    WeakReference<ChannelRequest> listener;

    private String code;
    private boolean needTicket;
    private int type;

    public TicketRequest(Handler handler, Context context, String code, int type, boolean needTicket, ChannelRequest listener){
        // Every cast in the overrides below relies on this being a TicketParams instance.
        super(context, new TicketParams());
        this.handler = handler;
        this.listener = new WeakReference<>(listener);

        this.code = code;
        this.needTicket = needTicket;
        this.type = type;
    }

    @Override
    public String getUrl() {
        return AccountUrls.MobileUrls.getValidateCodeUrl();
    }

    @Override
    protected void onError(ResponseBase params, JSONObject json) {
        onErrorResponse((TicketParams) params, json);
    }
    protected void onErrorResponse(TicketParams params, JSONObject json) {
    }

    @Override
    protected Map buildParams(ResponseBase params) {
        return buildParams((TicketParams) params);
    }
    protected Map<String, String> buildParams(TicketParams params) {
        Map<String, String> apiParams = new HashMap<String, String>();
        // Uri.encode escapes reserved characters, so a code such as "a b" is sent as "a%20b".
        apiParams.put("code", Uri.encode(code));
        apiParams.put("type", String.valueOf(type));
        // The boolean goes out as "1" or "0".
        apiParams.put("need_ticket", needTicket ? "1" : "0");
        return apiParams;
    }

    @Override
    protected void parseResponse(JSONObject json, JSONObject data, ResponseBase p) throws Exception {
        parseResponse(json, data, (TicketParams) p);
    }
    protected void parseResponse(JSONObject json, JSONObject data, TicketParams params) throws Exception {
        if(data != null){
            // An absent ticket key yields an empty string; a missing data object leaves ticket
            // null.
            params.ticket = data.optString("ticket", "");
        }
    }

    @Override
    public void onResult(ApiResponse result) {
        // The cast holds because createResult builds a TicketResponse.
        deliver((TicketResponse) result);
    }
    public void deliver(TicketResponse result) {
        postResult(new ResultCallback(listener, result));
    }

    @Override
    public ApiResponse createResult(boolean success, ResponseBase params) {
        return buildResult(success, (TicketParams) params);
    }
    public TicketResponse buildResult(boolean success, TicketParams params) {
        TicketResponse response = new TicketResponse(success, 1015);
        // Success carries only the ticket; failure instead copies the error code and description
        // from params.
        if(success){
            response.setTicket(params.ticket);
        }else{
            response.errorCode = params.errorCode;
            response.errorMessage = params.description;
        }
        return response;
    }

    public static class TicketParams extends ResponseBase {
        /**
         * Package-private and filled by parseResponse, then copied into the response on success.
         */
        String ticket;
    }
}
