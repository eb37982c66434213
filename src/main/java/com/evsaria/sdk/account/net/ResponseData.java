/*
 * Adds account info, tokens and an extras Bundle for login results; extras is never null.
 */
package com.evsaria.sdk.account.net;

import android.os.Bundle;

import com.evsaria.sdk.account.entity.AccountInfo;

public class ResponseData extends ResponseBase {
    public AccountInfo userInfo;
    public String serverToken;
    public String refreshToken;
    public String refreshKey;
    public Bundle extras = new Bundle();
}
