/*
 * Stand-in for the video engine SDK's default network client: an OkHttp GET (hosts resolved
 * through the app's host setting) whose body is parsed as JSON; any failure is an EngineError.
 * The listener is called on OkHttp's thread.
 */
package com.ss.ttvideoengine.net;

import com.ss.ttnet.HostConfig;
import com.ss.ttvideoengine.error.EngineError;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DefaultNetClient extends NetClient {
    private static final String DOMAIN = "kTTVideoErrorDomainHTTPDNS";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private Call call;

    @Override
    public synchronized void startTask(String url, final CompletionListener listener) {
        final Request request;
        try {
            request = new Request.Builder().url(HostConfig.resolve(url)).build();
        } catch (IllegalArgumentException e) {
            listener.onCompletion(null, new EngineError(DOMAIN, -9997, String.valueOf(e.getMessage())));
            return;
        }
        call = CLIENT.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    listener.onCompletion(null, new EngineError(DOMAIN, -9996, String.valueOf(e.getMessage())));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body() == null ? "" : response.body().string();
                    if (!response.isSuccessful()) {
                        listener.onCompletion(null, new EngineError(DOMAIN, response.code(), body));
                        return;
                    }
                    listener.onCompletion(new JSONObject(body), null);
                } catch (Exception e) {
                    listener.onCompletion(null, new EngineError(DOMAIN, -9995, String.valueOf(e.getMessage())));
                } finally {
                    response.close();
                }
            }
        });
    }

    @Override
    public synchronized void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
