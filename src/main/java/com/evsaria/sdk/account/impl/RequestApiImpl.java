/*
 * Implements the passport's third-party login and account calls by handing each to a static task
 * with a main-looper handler and the application context. Callbacks that go through keep are
 * stored in pending until their result arrives. A RequestCallback is first wrapped by adapt into a
 * ResponseCallback that turns the result into BindCallback calls.
 */
package com.evsaria.sdk.account.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evsaria.sdk.account.api.RequestApi;
import com.evsaria.sdk.account.api.response.ApiResponse;
import com.evsaria.sdk.account.api.response.ResponseCallback;
import com.evsaria.sdk.account.api.response.UserResponse;
import com.evsaria.sdk.account.net.AccessTokenLoginTask;
import com.evsaria.sdk.account.net.PlatformQueryTask;
import com.evsaria.sdk.account.net.ProfileLoginTask;
import com.ss.android.account.BindCallback;
import com.ss.android.network.RequestCallback;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The passport's third-party calls. The tasks hold their callbacks weakly, so a caller's unbind
 * callback and the adapters made here for a RequestCallback are kept until their answer came.
 */
public class RequestApiImpl implements RequestApi {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Strong references to wrappers still waiting for a result; a concurrent set is used so adds
     * and removes may come from different threads.
     */
    private final Set<ResponseCallback<?>> pending = ConcurrentHashMap.newKeySet();

    public RequestApiImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void fetchAccountInfo(String platform, ResponseCallback<ApiResponse> callback) {
        PlatformQueryTask.query(handler, context, platform, keep(callback));
    }

    @Override
    public void postRequest(String appId, String platform, String authCode, long expiresIn, Map params, RequestCallback callback) {
        // expiresIn is sent as its decimal string, e.g. 7200 becomes "7200".
        AccessTokenLoginTask.loginWithCode(handler, context, appId, platform, authCode, String.valueOf(expiresIn), params, adapt(callback));
    }

    @Override
    public void postRequestAsync(String appId, String platform, String authCode, long expiresIn, Map params, ResponseCallback<UserResponse> callback) {
        // This callback is passed as is, without keep, so pending does not hold it.
        ProfileLoginTask.loginWithCode(handler, context, appId, platform, authCode, String.valueOf(expiresIn), params, callback);
    }

    @Override
    public void getRequest(String appId, String platform, String accessToken, long expiresIn, Map params, RequestCallback callback) {
        AccessTokenLoginTask.login(handler, context, appId, platform, accessToken, String.valueOf(expiresIn), params, adapt(callback));
    }

    @Override
    public void getRequestAsync(String appId, String platform, String accessToken, long expiresIn, Map params, ResponseCallback<UserResponse> callback) {
        ProfileLoginTask.login(handler, context, appId, platform, accessToken, String.valueOf(expiresIn), params, callback);
    }

    @Override
    public void deleteRequest(String appId, String platform, String profileKey, long expiresIn, Map params, RequestCallback callback) {
        AccessTokenLoginTask.loginWithToken(handler, context, appId, platform, profileKey, String.valueOf(expiresIn), params, adapt(callback));
    }

    /**
     * Wraps the callback in an anonymous ResponseCallback that is added to pending before it is
     * returned and removes itself on its first result before forwarding it through deliver; a
     * wrapper whose result never comes stays in pending as long as this object lives.
     */
    private <T extends ApiResponse> ResponseCallback<T> keep(final ResponseCallback<T> callback) {
        ResponseCallback<T> kept = new ResponseCallback<T>() {
            @Override
            public void onResult(T response) {
                pending.remove(this);
                callback.deliver(response);
            }
        };
        pending.add(kept);
        return kept;
    }

    private ResponseCallback<UserResponse> adapt(final RequestCallback callback) {
        return keep(new ResponseCallback<UserResponse>() {
            @Override
            public void onResult(UserResponse response) {
                // Only a BindCallback is told the outcome; any other RequestCallback is released
                // from pending by the wrapper in keep and gets no call.
                if (!(callback instanceof BindCallback)) {
                    return;
                }
                BindCallback bind = (BindCallback) callback;
                // Three outcomes: success goes to onSuccess, a failure the response marks as
                // retryable asks for confirmation with its error message and token, and any other
                // failure goes to onFailed.
                if (response.success) {
                    bind.onSuccess(response);
                } else if (response.isRetryableError()) {
                    bind.onConfirmRequired(response, response.errorMessage, null, response.getToken());
                } else {
                    bind.onFailed(response);
                }
            }
        });
    }
}
