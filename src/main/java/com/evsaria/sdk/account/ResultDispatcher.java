/*
 * Splits a finished response on its success flag: successes go to onSuccess, failures go to
 * onError along with the response's errorCode.
 */
package com.evsaria.sdk.account;

import com.evsaria.sdk.account.api.response.ApiResponse;
import com.evsaria.sdk.account.api.response.ResponseCallback;

public abstract class ResultDispatcher<T extends ApiResponse> extends ResponseCallback<T> {

    @Override
    public void onResult(T response) {
        if (response.success) {
            onSuccess(response);
        } else {
            onError(response, response.errorCode);
        }
    }

    public abstract void onSuccess(T response);
    public abstract void onError(T response, int errorCode);
}
