/*
 * Implements the passport's mobile and session calls by building one request object per call and
 * starting it with the application context and a shared handler on the main looper. Apart from
 * those two values no state is kept between calls. Each request reports to the listener passed in,
 * and the handler's own message hook does nothing.
 */
package com.evsaria.sdk.account.impl;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.evsaria.common.utility.collection.WeakHandler;
import com.evsaria.sdk.account.SessionRequest;
import com.evsaria.sdk.account.api.AccountApi;
import com.evsaria.sdk.account.api.response.ResponseCallback;
import com.evsaria.sdk.account.api.response.SessionResponse;
import com.evsaria.sdk.account.callback.BindRequest;
import com.evsaria.sdk.account.callback.ChannelRequest;
import com.evsaria.sdk.account.callback.LoginRequest;
import com.evsaria.sdk.account.callback.LogoutRequest;
import com.evsaria.sdk.account.callback.ProfileRequest;
import com.evsaria.sdk.account.callback.UserInfoRequest;
import com.evsaria.sdk.account.request.CaptchaRequest;
import com.evsaria.sdk.account.request.MobileBindRequest;
import com.evsaria.sdk.account.request.MobileVerifyRequest;
import com.evsaria.sdk.account.request.SendCodeRequest;
import com.evsaria.sdk.account.request.SmsSendRequest;
import com.evsaria.sdk.account.request.TicketRequest;

/**
 * The passport's mobile calls: each starts its request with a main-looper handler.
 */
public class AccountApiImpl implements AccountApi, WeakHandler.IHandler {
    private final Context context;
    /**
     * WeakHandler bound to the main looper with this object as its target; because handleMsg is
     * empty, any message the requests send to this handler is ignored here.
     */
    private final WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);

    public AccountApiImpl(Context context) {
        // The application context is kept, so an Activity passed in is not held by requests that
        // outlive it.
        this.context = context.getApplicationContext();
    }

    @Override
    public void handleMsg(Message msg) {
    }

    @Override
    public void unbindPlatform(int type, LogoutRequest request) {
        // Like each method below, this builds a fresh request and starts it at once; nothing is
        // queued or merged, so two calls send two requests.
        new CaptchaRequest(context, handler, type, request).start();
    }

    @Override
    public void fetchSession(ResponseCallback<SessionResponse> callback) {
        new SessionRequest(handler, context, callback).start();
    }

    @Override
    public void sendMobileCode(String code, int type, boolean needTicket, ChannelRequest request) {
        new TicketRequest(handler, context, code, type, needTicket, request).start();
    }

    @Override
    public void smsLogin(String mobile, String captcha, int type, ProfileRequest request) {
        // SendCodeRequest holds the listener weakly, so the caller must keep it referenced until
        // the reply, or the result is dropped without a call.
        new SendCodeRequest(context, handler, mobile, captcha, type, request).start();
    }

    @Override
    public void mobileLogin(String mobile, String captcha, int type, int passwordType, int wchannel, ProfileRequest request) {
        new SendCodeRequest(context, handler, mobile, captcha, type, request).start();
    }

    @Override
    public void bindMobile(String mobile, String code, String password, String captcha, int unbindExist, UserInfoRequest request) {
        new MobileBindRequest(context, handler, mobile, code, password, captcha, unbindExist, request).start();
    }

    @Override
    public void loginPlatform(String mobile, String code, String captcha, BindRequest request) {
        new SmsSendRequest(context, handler, mobile, code, captcha, request).start();
    }

    @Override
    public void bindPlatform(String mobile, String code, String captcha, LoginRequest request) {
        new MobileVerifyRequest(context, handler, mobile, code, captcha, request).start();
    }
}
