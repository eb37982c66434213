/*
 * Callbacks a third-party login flow reports to its screen: success with a session, errors, an
 * auth code, received tokens, and failures flagged with whether the user cancelled.
 */
package com.evsaria.android.m_account.third;

import com.evsaria.android.m_account.handler.HandlerPayload;
import com.evsaria.android.m_account.user.UserSession;

public interface ThirdLoginView extends HandlerPayload {
    void onLoginSuccess(UserSession userSession);
    void onLoginError(String message);
    void onAuthCodeReceived(String authCode, String encryptedOpenId);
    void onTokenReceived(String accessToken, String refreshToken, String expiresIn, String openId);
    void onLoginFailed(String message, boolean cancel);
}
