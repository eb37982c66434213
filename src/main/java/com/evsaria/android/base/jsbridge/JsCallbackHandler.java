/*
 * Lets the page run an HTTP request through native code and receive the result on its callback.
 * handle clears pending and starts a JsNetworkRequestThread with the request data, the callbackId
 * and this object's WeakHandler. The thread posts a message back, and handleMsg turns it into a
 * bridge response. Code 1000 carries the parsed JSON under response with the success marker, and
 * any other code sends the failure marker with whatever obj holds.
 */
package com.evsaria.android.base.jsbridge;

import android.content.Context;
import android.os.Message;

import com.evsaria.android.web.bridge.JsPlugin;
import com.evsaria.common.utility.collection.WeakHandler;
import com.evsaria.ies.web.jsbridge.JsBridge;
import com.evsaria.ies.web.jsbridge.JsRequest;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class JsCallbackHandler implements JsPlugin, WeakHandler.IHandler {

    private JsBridge jsBridge;
    /**
     * Passed to each request thread, whose messages come back to handleMsg through the IHandler
     * interface.
     */
    private WeakHandler handler = new WeakHandler(this);
    private WeakReference<Context> contextRef;


    @Override
    public void attach(WeakReference<Context> context, JsBridge jsBridge) {

        this.contextRef = context;
        this.jsBridge = jsBridge;
    }

    @Override
    public void handle(JsRequest request, JSONObject response) throws Exception {
        if (request != null) {
            request.pending = false;
            startRequest(request.data, request.callbackId);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // The callback id travels in the message Bundle rather than in obj, because obj holds the
        // result JSON.
        String id = msg.getData().getString("callback_id");
        // 1000 is sent by the request thread on success, anything else is a failure
        if (msg.what == 1000) {
            if (jsBridge != null) {
                JSONObject response = new JSONObject();
                try {
                    // putOpt skips a null obj, so a failed request reaches the page with only the
                    // failure marker.
                    response.putOpt("response", msg.obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JsResponseHelper.markSuccess(response);
                jsBridge.sendResponse(id, response);
            }
        } else {
            if (jsBridge != null) {
                JSONObject response = new JSONObject();
                try {
                    response.putOpt("response", msg.obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JsResponseHelper.markFailure(response);
                jsBridge.sendResponse(id, response);
            }
        }
    }

    private void startRequest(JSONObject json, String callbackId) {
        // Without data or a live context, no thread starts and nothing is sent to callbackId.
        if (json == null || contextRef == null || contextRef.get() == null) {
            return;
        }
        JsNetworkRequestThread thread = new JsNetworkRequestThread(json, callbackId, handler);
        thread.start();
    }
}
