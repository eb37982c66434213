/*
 * Stand-in for the account SDK's config interface (com.ss.android.AccountConfig): what the app
 * hands the SDK at start, its HTTP transport, its passport host and its context.
 */
package com.ss.android;

import android.content.Context;

import com.evsaria.sdk.account.ErrorMapper;

public interface AccountConfig {
    ErrorMapper getNetwork();

    String getHost();

    Context getContext();
}
