/*
 * Static entry to the passport's mobile and session API; it only delegates to SessionApiFactory.
 */
package com.evsaria.sdk.account.delegate;

import android.content.Context;

import com.evsaria.sdk.account.api.AccountApi;
import com.evsaria.sdk.account.impl.SessionApiFactory;

/**
 * Another name for SessionApiFactory's API.
 */
public class BDAccountDelegate {
    /**
     * Each call makes a new AccountApiImpl, so nothing is shared or cached between callers.
     */
    public static AccountApi createBDAccountApi(Context context) {
        return SessionApiFactory.create(context);
    }
}
