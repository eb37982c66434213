/*
 * Performs one HTTP call on a background thread from a JSON description (url, method, params,
 * data) and hands the outcome to a Handler. run builds a string map from params, adds data when
 * the method is POST, sends the request with HttpClient and parses the body as JSON. It then
 * always posts one message. The message's what is 1000 for a parsed non-empty body and 1001
 * otherwise, with the JSON in obj and callback_id in the data Bundle.
 */
package com.evsaria.android.base.jsbridge;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ss.android.socialbase.basenetwork.HttpClient;
import com.evsaria.common.utility.collection.WeakHandler;
import com.evsaria.common.utility.concurrent.ThreadPlus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JsNetworkRequestThread extends ThreadPlus {

    private JSONObject params;
    private Handler handler;
    public String callbackId;

    public JsNetworkRequestThread(JSONObject json, String callbackId, WeakHandler handler) {
        this.handler = handler;
        params = json;
        this.callbackId = callbackId;
    }


    @Override
    public void run() {
        super.run();
        JSONObject resultJson = null;
        int resultCode = 1001;
        try {
            String url = params.optString("url");
            String method = params.optString("method");
            JSONObject data = params.optJSONObject("data");
            JSONObject jsonParams = params.optJSONObject("params");
            Map<String, String> normalParams = new HashMap<>();
            if (jsonParams != null) {
                Iterator<String> itr = jsonParams.keys();
                while (itr.hasNext()) {
                    String key = itr.next();
                    // optString turns numbers and booleans into text, so 5 becomes "5".
                    String value = jsonParams.optString(key);
                    normalParams.put(key, value);
                }
            }
            String result = null;
            // The method match ignores case. POST without a data object, or any other method,
            // falls to GET, which sends params only. Data keys overwrite params keys of the same
            // name: params {"a":"1"} and data {"a":"2"} post a=2.
            if (!TextUtils.isEmpty(method) && method.toUpperCase().equals("POST") && data != null) {
                Iterator<String> itr = data.keys();
                while (itr.hasNext()) {
                    String key = itr.next();
                    String value = data.optString(key);
                    normalParams.put(key, value);
                }
                result = HttpClient.request(url).params(normalParams).post();
            } else {
                result = HttpClient.request(url).params(normalParams).get();
            }
            if (!TextUtils.isEmpty(result)) {
                resultJson = new JSONObject(result);
                resultCode = 1000;
            }
        } catch (Throwable e) {
            // any failure is reported with the 1001 code and no payload
            resultJson = null;
        }
        Bundle b = new Bundle();
        b.putString("callback_id", callbackId);
        Message msg = handler.obtainMessage(resultCode);
        msg.obj = resultJson;
        msg.setData(b);
        handler.sendMessage(msg);
    }

}
