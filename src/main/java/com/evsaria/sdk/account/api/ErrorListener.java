package com.evsaria.sdk.account.api;

/**
 * Listeners get no message text, so any description must be derived from the code.
 */
public interface ErrorListener {
    /**
     * Called when an error with the given code has occurred.
     */
    public void onError(ApiError error);
}
