/*
 * Runs one third-party login request against the bind url in the background and hands the outcome
 * to a weakly held callback. Each of the three static entry points sets exactly one of access
 * token, auth code or profile key, leaves the other two null, and starts the task. BaseRequest
 * drives the flow: it builds parameters through TokenLoginRequest, then calls parseResult on a
 * "success" message or handleError on an "error" message. It always ends with buildResult, whose
 * UserResponse goes to notifyCallback. Because only a WeakReference to the callback is kept, a
 * caller that drops its own reference may never be notified.
 */
package com.evsaria.sdk.account.net;

import android.content.Context;
import android.os.Handler;

import com.evsaria.sdk.account.api.AccountUrls;
import com.evsaria.sdk.account.api.response.ApiResponse;
import com.evsaria.sdk.account.api.response.ResponseCallback;
import com.evsaria.sdk.account.api.response.UserResponse;
import com.evsaria.sdk.account.task.AsyncTaskBase.ResultParser;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * Description: 第三方登录
 */
public class AccessTokenLoginTask extends TokenLoginRequest {
    /**
     * Weak, so this task does not keep the caller's callback alive while the request runs.
     */
    private WeakReference<ResponseCallback<UserResponse>> callbackRef;

    /**
     * The superclass is used as a raw type, so the response arrives as ApiResponse; createResult
     * below always builds a UserResponse, which makes the cast hold.
     */
    @Override
    public void onResult(ApiResponse apiResponse) {
        notifyCallback((UserResponse) apiResponse);
    }

    @Override
    protected void onError(ResponseBase result, JSONObject data) {
        handleError((LoginResult) result, data);
    }

    @Override
    protected void parseResponse(JSONObject jsonObject, JSONObject data, ResponseBase result) throws Exception {
        parseResult(jsonObject, data, (LoginResult)result);
    }

    @Override
    public ApiResponse createResult(boolean success, ResponseBase result) {
        return buildResult(success, (LoginResult) result);
    }

    /**
     * Filled in place while the request runs; it adds nothing to ResponseData.
     */
    public static class LoginResult extends ResponseData {}

    private AccessTokenLoginTask(Handler handler, Context context, String platformAppId, String platform, String accessToken,
                                 String authCode, String profileKey, String expiresIn, Map extraParams, ResponseCallback<UserResponse> callback) {
        // A fresh LoginResult per task, so errorCode starts at the ResponseBase default until the
        // request overwrites it.
        super(handler, context, platformAppId, platform, accessToken, authCode, profileKey,expiresIn, extraParams, new LoginResult());
        callbackRef = new WeakReference(callback);
    }

    public static void login(Handler handler, Context context,String platformAppId, String platform, String token,
                             String expiresIn, Map extraParams, ResponseCallback<UserResponse> callback) {
        // Only the access token is set, e.g. login(..., "tok", "3600", ...) sends access_token and
        // expires_in but no code or profile_key.
        new AccessTokenLoginTask(handler, context, platformAppId, platform, token, null, null,expiresIn, extraParams, callback).start();
    }

    public static void loginWithCode(Handler handler, Context context,String platformAppId, String platform, String authCode,
                                     String expiresIn, Map extraParams, ResponseCallback<UserResponse> callback) {
        new AccessTokenLoginTask(handler, context, platformAppId, platform, null, authCode, null, expiresIn, extraParams, callback).start();
    }

    public static void loginWithToken(Handler handler, Context context,String platformAppId, String platform, String profileKey,
                             String expiresIn, Map extraParams, ResponseCallback<UserResponse> callback) {
        new AccessTokenLoginTask(handler, context, platformAppId, platform, null, null, profileKey,expiresIn, extraParams, callback).start();
    }

    public void notifyCallback(UserResponse response) {
        notifyResult(callbackRef, response);
    }

    public UserResponse buildResult(boolean success, LoginResult result) {
        UserResponse userInfoResponse = ResultParser.createResponse(result, success, 0);
        // On success only the account info is copied; on failure only the error code and
        // description, so a failed response carries no user.
        if (success) {
            userInfoResponse.user = result.userInfo;
        } else {
            userInfoResponse.errorCode = result.errorCode;
            userInfoResponse.errorMessage = result.description;
        }
        return userInfoResponse;
    }

    @Override
    public String getUrl() {
        return AccountUrls.AuthUrls.getBindUrl();
    }

    /**
     * Called after BaseRequest.handleError has already copied error_code or code and description
     * into the result.
     */
    protected void handleError(LoginResult data, JSONObject json) {
        ResultParser.readError(data, json);
    }

    protected void parseResult(JSONObject jsonObject, JSONObject data, LoginResult loginResult) throws Exception {
        ResultParser.readData(jsonObject, data, loginResult);
    }
}
