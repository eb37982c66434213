/*
 * Immutable carrier of one numeric error code for ErrorListener callbacks.
 */
package com.evsaria.sdk.account.api;

public class ApiError {

    public final int code;

    public ApiError(int errorCode) {
        this.code = errorCode;
    }

}
