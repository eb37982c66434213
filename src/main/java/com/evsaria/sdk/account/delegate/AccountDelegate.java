package com.evsaria.sdk.account.delegate;

import android.content.Context;

import com.evsaria.sdk.account.api.RequestApi;
import com.evsaria.sdk.account.impl.RequestApiImpl;

/**
 * Makes the passport's third-party API; both names give the same one.
 */
public class AccountDelegate {
    public static RequestApi createPlatformApi(Context context) {
        return new RequestApiImpl(context);
    }

    public static RequestApi createAccountPlatformApi(Context context) {
        return createPlatformApi(context);
    }
}
