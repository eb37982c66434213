/*
 * Callbacks for the mobile login screen: resolved, loaded or saved user sessions, bind and login
 * success with a result bundle, errors and messages, a captcha prompt and image, and a countdown.
 */
package com.evsaria.android.m_account.mobile;

import android.os.Bundle;

import com.evsaria.android.m_account.handler.HandlerPayload;
import com.evsaria.android.m_account.user.UserSession;

public interface MobileLoginView extends HandlerPayload{
    void onAccountResolved(UserSession userSession);
    void onBindSuccess(Bundle args);
    void onLoginSuccess(Bundle args);
    void onUserInfoLoaded(UserSession userSession);
    void onUserInfoSaved(UserSession userSession);
    void showError(String str);
    void showMessage(String str);
    void showCaptchaPrompt(String str);
    void showCaptcha(String base64);
    void showCountdown(String str, int i);
}
