package com.evsaria.sdk.account.impl;

import android.content.Context;

import com.evsaria.sdk.account.api.AccountApi;

/**
 * Makes the passport's mobile and session API.
 */
public class SessionApiFactory {
    public static AccountApi create(Context context) {
        return new AccountApiImpl(context);
    }
}
