/*
 * Stand-in for the video engine SDK's network client: fetches a JSON answer and hands it (or an
 * error) to the listener.
 */
package com.ss.ttvideoengine.net;

import com.ss.ttvideoengine.error.EngineError;

import org.json.JSONObject;

public abstract class NetClient {
    public interface CompletionListener {
        void onCompletion(JSONObject result, EngineError error);
    }

    public abstract void startTask(String url, CompletionListener listener);

    public abstract void cancel();
}
