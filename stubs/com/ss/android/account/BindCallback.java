/*
 * Stand-in for the account SDK's bind callback (com.ss.android.account.BindCallback): the outcome
 * of a third-party bind request.
 */
package com.ss.android.account;

import com.evsaria.sdk.account.api.response.UserResponse;
import com.ss.android.network.RequestCallback;

public interface BindCallback extends RequestCallback {
    void onSuccess(UserResponse response);

    void onConfirmRequired(UserResponse response, String errorTip, String confirmTop, String authToken);

    void onFailed(UserResponse response);
}
