/*
 * Account operations: binding and unbinding platforms, fetching a session, sending SMS codes,
 * logging in by SMS or password, and binding a mobile number. Every method returns void. Its
 * outcome reaches the caller through the request or callback object passed as the last argument.
 * The fetchSession callback is typed to SessionResponse; the other methods each take their own
 * request type.
 */
package com.evsaria.sdk.account.api;

import com.evsaria.sdk.account.api.response.ResponseCallback;
import com.evsaria.sdk.account.api.response.SessionResponse;
import com.evsaria.sdk.account.callback.BindRequest;
import com.evsaria.sdk.account.callback.ChannelRequest;
import com.evsaria.sdk.account.callback.LoginRequest;
import com.evsaria.sdk.account.callback.LogoutRequest;
import com.evsaria.sdk.account.callback.ProfileRequest;
import com.evsaria.sdk.account.callback.UserInfoRequest;

public interface AccountApi {

    void unbindPlatform(int platform, LogoutRequest request);

    void fetchSession(ResponseCallback<SessionResponse> callback);

    void sendMobileCode(String phoneNumber, int type, boolean captcha, ChannelRequest request);

    void smsLogin(String platform, String code, int wchannel, ProfileRequest request);

    void mobileLogin(String platform, String password, int type, int password_type, int wchannel, ProfileRequest request);

    void bindMobile(String phoneNumber, String code, String password, String ticket, int wchannel, UserInfoRequest request);

    void loginPlatform(String platformId, String encodedSnsProfile, String encodedSnsPayload, BindRequest request);

    void bindPlatform(String code, String optionalToken, String platformId, LoginRequest request);
}
