/*
 * Declares the account module's contract, which ServiceDeclaration binds to the named
 * implementation class. Callers init it with a Context and an ActivityProvider, then drive login
 * and logout, and learn of results and user id changes through the callbacks they register.
 */
package com.evsaria.android.i_account;

import android.content.Context;

import com.evsaria.android.i_account.callback.ResponseCallback;
import com.evsaria.android.i_account.callback.UserIdCallback;
import com.evsaria.android.i_account.provider.ActivityProvider;
import com.evsaria.ies.sm.service.ServiceDeclaration;

@ServiceDeclaration(className = "com.evsaria.android.m_account.AccountModule", packageName = "com.evsaria.android.m_account")
public interface AccountService {

    void init(Context context, ActivityProvider accountActivityProvider);

    void openLoginPage();

    void setAutoLogin(boolean autoLogin);

    void login();

    void logout();

    void refreshAccount();

    void registerUserIdCallback(UserIdCallback userIdCallback);

    void registerResponseCallback(ResponseCallback accountResponseCallback);

    void updateUserInfo(String avatarUrl, String name, String gender, String userDecoration);
}
