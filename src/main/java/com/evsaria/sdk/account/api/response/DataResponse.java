/*
 * Wraps a typed payload. The constructor copies the payload's error code and description, so data
 * must be non-null.
 */
package com.evsaria.sdk.account.api.response;

import com.evsaria.sdk.account.model.BaseParams;

public class DataResponse<T extends BaseParams> extends ApiResponse {

    public T data;

    public DataResponse(boolean success, int requestCode, T data) {
        super(success, requestCode);

        this.data = data;
        errorCode = data.errorCode;
        errorMessage = data.errorDescription;
    }
}
