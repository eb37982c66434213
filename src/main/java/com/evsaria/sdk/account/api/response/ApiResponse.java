/*
 * Base result holding a success flag, a fixed request code and error details.
 */
package com.evsaria.sdk.account.api.response;

public class ApiResponse {
    public final int requestCode;
    public int errorCode;
    public String errorMessage;

    public boolean success;

    public ApiResponse(boolean success, int _requestCode) {
        this.success = success;
        this.requestCode = _requestCode;
    }

    /**
     * True only for codes 1030 and 1041; errorCode 1041 gives true, 500 gives false.
     */
    public boolean isRetryableError() {
        return errorCode == 1030 || errorCode == 1041;
    }
}
