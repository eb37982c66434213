/*
 * deliver passes each response to onResult unless the callback is marked cancelled.
 */
package com.evsaria.sdk.account.api.response;

public abstract class ResponseCallback<T extends ApiResponse> {

    private boolean cancelled;

    public final void deliver(T response) {
        if (!cancelled) {
            this.onResult(response);
        }
    }

    public abstract void onResult(T response);
}
