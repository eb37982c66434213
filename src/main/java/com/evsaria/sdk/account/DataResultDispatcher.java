/*
 * Sends a response that carries typed data to one of three abstract handlers that a subclass
 * implements: success, captcha needed, or any other failure.
 */
package com.evsaria.sdk.account;

import com.evsaria.sdk.account.api.response.ApiResponse;
import com.evsaria.sdk.account.api.response.DataResponse;
import com.evsaria.sdk.account.api.response.ResponseCallback;
import com.evsaria.sdk.account.model.BaseParams;

public abstract class DataResultDispatcher<T extends DataResponse<K>, K extends BaseParams> extends ResponseCallback {

    @Override
    public void onResult(ApiResponse response) {
        dispatch((T)response);
    }
    /**
     * Success is tested first, so the captcha check runs only for failed responses. A failure
     * reads response.data, so data must be non-null then. A failure whose data reports no captcha
     * need goes to onError with the response's own error code.
     */
    public void dispatch(T response) {
        if (response.success) {
            onSuccess(response);
        } else if (response.data.needsCaptcha()) {
            onNeedCaptcha(response, response.data.captcha);
        } else {
            onError(response, response.errorCode);
        }
    }

    public abstract void onSuccess(T response);
    public abstract void onError(T response, int errorCode);
    public abstract void onNeedCaptcha(T response, String captcha);
}
