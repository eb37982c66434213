/*
 * Runs a third-party login against the login-only url and reports a UserResponse to a weakly held
 * callback. The two static entry points set either the access token or the auth code; the public
 * constructor also accepts a profile key. BaseRequest calls parseResult on success or handleError
 * on an "error" message, then buildResult. On failure the server's profile_key is kept and
 * returned to the caller as the response token.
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
public class ProfileLoginTask extends TokenLoginRequest {
    /**
     * Weak, so the task does not keep the caller's callback alive.
     */
    private WeakReference<ResponseCallback<UserResponse>> callbackRef;

    /**
     * createResult always builds a UserResponse here, so this cast holds.
     */
    @Override
    public void onResult(ApiResponse apiResponse) {
        notifyCallback((UserResponse) apiResponse);
    }

    @Override
    protected void onError(ResponseBase result, JSONObject data) {
        handleError((ProfileResult) result, data);
    }

    @Override
    protected void parseResponse(JSONObject jsonObject, JSONObject data, ResponseBase result) throws Exception {
        parseResult(jsonObject, data, (ProfileResult)result);
    }

    @Override
    public ApiResponse createResult(boolean success, ResponseBase result) {
        return buildResult(success, (ProfileResult) result);
    }

    public static class ProfileResult extends ResponseData {
    }

    public ProfileLoginTask(Handler handler, Context context, String platformAppId, String platform, String accessToken,
                                 String authCode, String profileKey, String expiresIn, Map extraParams,
                            ResponseCallback<UserResponse> callback) {
        // A fresh ProfileResult per task, so profileKey starts null and errorCode starts at -18.
        super(handler, context, platformAppId, platform, accessToken, authCode, profileKey, expiresIn, extraParams,
            new ProfileResult());
        callbackRef = new WeakReference(callback);
    }

    public static void login(Handler handler, Context context,String platformAppId, String platform, String token,
                             String expiresIn, Map extraParams, ResponseCallback<UserResponse> callback) {
        // Both entry points leave profileKey null, so buildParams sends no profile_key.
        new ProfileLoginTask(handler, context, platformAppId, platform, token, null, null,expiresIn, extraParams, callback).start();
    }

    public static void loginWithCode(Handler handler, Context context,String platformAppId, String platform, String authCode,
                                     String expiresIn, Map extraParams, ResponseCallback<UserResponse> callback) {
        new ProfileLoginTask(handler, context, platformAppId, platform, null, authCode, null, expiresIn, extraParams, callback).start();
    }


    public void notifyCallback(UserResponse response) {
        notifyResult(callbackRef, response);
    }

    public UserResponse buildResult(boolean success, ProfileResult result) {
        UserResponse userInfoResponse = new UserResponse(success, 1);
        // On failure the profile key read in handleError is passed through setToken, alongside the
        // error code and description.
        if (success) {
            userInfoResponse.user = result.userInfo;
        } else {
            userInfoResponse.setToken(result.profileKey);
            userInfoResponse.errorCode = result.errorCode;
            userInfoResponse.errorMessage = result.description;
        }
        return userInfoResponse;
    }

    @Override
    public String getUrl() {
        return AccountUrls.AuthUrls.getLoginOnlyUrl();
    }

    /**
     * Error code and description are already set by BaseRequest; this also reads the error data
     * through ResultParser.
     */
    protected void handleError(ProfileResult data, JSONObject json) {
        ResultParser.readError(data, json);
        if (json != null) {
            // optString yields an empty string when profile_key is absent, so the token becomes
            // empty rather than null.
            data.profileKey = json.optString("profile_key");
        }
    }

    protected void parseResult(JSONObject jsonObject, JSONObject data, ProfileResult loginResult) throws Exception {
        ResultParser.readData(jsonObject, data, loginResult);
    }
}
