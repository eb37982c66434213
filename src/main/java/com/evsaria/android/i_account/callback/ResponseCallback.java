/*
 * Receives an ApiResult of any payload type from the account module.
 */
package com.evsaria.android.i_account.callback;

import com.evsaria.android.utils.ApiResult;

public interface ResponseCallback {

    void onResult(ApiResult<?> apiResult);

}
