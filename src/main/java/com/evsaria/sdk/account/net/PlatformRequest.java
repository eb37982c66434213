/*
 * Adds a Handler and a platform name, both fixed at construction, on top of the url-query fetching
 * of SignedRequest. Subclasses read platform when building their parameters.
 */
package com.evsaria.sdk.account.net;

import android.content.Context;
import android.os.Handler;

import com.evsaria.sdk.account.api.response.ApiResponse;

public abstract class PlatformRequest<T extends ResponseBase, R extends ApiResponse> extends
    SignedRequest<T, R> {
    protected final Handler handler;
    protected final String platform;

    protected PlatformRequest(Handler handler, Context context, String platform, T result) {
        super(context, result);
        this.handler = handler;
        this.platform = platform;
    }
}
