/*
 * Runnable that forwards one ApiResponse to a weakly referenced ResponseCallback when it runs;
 * AsyncTaskBase posts it to the main looper.
 */
package com.evsaria.sdk.account.task;

import com.evsaria.sdk.account.api.response.ApiResponse;
import com.evsaria.sdk.account.api.response.ResponseCallback;

import java.lang.ref.WeakReference;

/**
 * Hands a response to its callback, if the callback is still held.
 */
public class ResultCallback implements Runnable {
    private final WeakReference<? extends ResponseCallback> ref;
    private final ApiResponse response;

    public ResultCallback(WeakReference<? extends ResponseCallback> ref, ApiResponse response) {
        this.ref = ref;
        this.response = response;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        // A null reference or a collected callback drops the response with no call and no error.
        ResponseCallback callback = ref == null ? null : ref.get();
        if (callback != null) {
            callback.deliver(response);
        }
    }
}
