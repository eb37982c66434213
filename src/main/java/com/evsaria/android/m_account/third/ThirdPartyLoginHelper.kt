/*
 * Wraps a platform request API so a third-party login, authorization or account bind can be
 * started, and sends each outcome to the view held in `data`; when `data` is null, the result is
 * dropped. Each public method first maps the platform string to an id through getPlatformType. The
 * login and bind methods then choose the request kind by whether an access token is present. Login
 * replies go through loginCallback, which tells a user, a token and an error apart. Authorize and
 * bind replies go through bindCallback. Subclasses decide which activities they support.
 */
package com.evsaria.android.m_account.third

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.evsaria.android.m_account.AccountSessionManager
import com.evsaria.android.m_account.handler.AccountHandler
import com.evsaria.android.m_account.user.UserSession
import com.evsaria.sdk.account.api.RequestApi
import com.evsaria.sdk.account.api.response.ResponseCallback
import com.evsaria.sdk.account.api.response.UserResponse
import com.evsaria.sdk.account.delegate.AccountDelegate
import com.ss.android.account.BindCallback

/**
 * 包装第三方授权与登录接口
 */
abstract class ThirdPartyLoginHelper(context: Context) : AccountHandler<ThirdLoginView>() {
    private val platformApi: RequestApi = AccountDelegate.createPlatformApi(context)

    abstract fun isActivitySupported(activity: Activity): Boolean

    /**
     * When accessToken is null or empty, the code is sent through getRequestAsync; otherwise the
     * token is sent through postRequestAsync. In both branches expiresIn goes through
     * Long.parseLong, so a null or non-numeric value throws NumberFormatException before any
     * request is made.
     */
    fun loginWithPlatform(platform: String, code: String?, accessToken: String?, expiresIn: String?, extra: String?) {
        if (TextUtils.isEmpty(accessToken)) {
            platformApi.getRequestAsync(getPlatformType(platform), platform, code, java.lang.Long.parseLong(expiresIn), null, loginCallback)
        } else {
            platformApi.postRequestAsync(getPlatformType(platform), platform, accessToken, java.lang.Long.parseLong(expiresIn), null, loginCallback)
        }
    }

    fun authorizePlatform(platform: String, code: String?) {
        // Sends the code with an expiry of 0 and reports through bindCallback, so the outcome
        // reaches the view as a login success or a login error.
        platformApi.deleteRequest(getPlatformType(platform), platform, code, 0L, null, bindCallback)
    }

    /**
     * Uses the same code-or-token split as loginWithPlatform, but calls getRequest/postRequest and
     * reports through bindCallback; expiresIn must also parse as a long.
     */
    fun bindAccount(platform: String, code: String?, accessToken: String?, expiresIn: String?) {
        if (TextUtils.isEmpty(accessToken)) {
            platformApi.getRequest(getPlatformType(platform), platform, code, java.lang.Long.parseLong(expiresIn), null, bindCallback)
        } else {
            platformApi.postRequest(getPlatformType(platform), platform, accessToken, java.lang.Long.parseLong(expiresIn), null, bindCallback)
        }
    }

    private fun getPlatformType(platform: String): String {
        // Only the exact string "qzone_sns" maps to qqPlatformId; every other platform value falls
        // back to wxPlatformId.
        return if (TextUtils.equals(platform, "qzone_sns"))
            AccountSessionManager.qqPlatformId
        else
            AccountSessionManager.wxPlatformId
    }

    /**
     * Results are checked in order: a user in the response means login succeeded; otherwise a
     * non-empty token is passed on as an auth code; otherwise the error message is reported with a
     * null code.
     */
    private val loginCallback = object : ResponseCallback<UserResponse>() {
        override fun onResult(response: UserResponse) {
            if (response.user != null) {
                data?.onLoginSuccess(UserSession.fromAccount(response.user))
            } else if (!android.text.TextUtils.isEmpty(response.token)) {
                data?.onAuthCodeReceived(response.token, null)
            } else {
                data?.onAuthCodeReceived(null, response.errorMessage)
            }
        }
    }

    private val bindCallback = object : BindCallback {
        override fun onSuccess(response: UserResponse) {
            data?.onLoginSuccess(UserSession.fromAccount(response.user))
        }

        // Requests that need confirmation are shown to the view as a login error that carries only
        // errorTip.
        override fun onConfirmRequired(response: UserResponse, errorTip: String, confirmTop: String, authToken: String) {
            data?.onLoginError(errorTip)
        }

        override fun onFailed(response: UserResponse) {
            data?.onLoginError(response.errorMessage)
        }
    }
}
