/*
 * Implements AccountService as a singleton that forwards most calls to AccountSessionManager and
 * runs the session login flow. init must come first: it stores the context later used by
 * registerResponseCallback and refreshAccount and hands the ActivityProvider to
 * AccountSessionManager. registerResponseCallback keeps the caller's callback, sends a check-out
 * request, then asks the session API for a session, which loginListener saves and reports.
 */
package com.evsaria.android.m_account

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.ss.android.a.c
import com.evsaria.android.i_account.AccountService
import com.evsaria.android.i_account.callback.ResponseCallback
import com.evsaria.android.i_account.callback.UserIdCallback
import com.evsaria.android.i_account.provider.ActivityProvider
import com.evsaria.android.m_account.network.ApiConfig
import com.evsaria.android.m_account.mobile.LoginActivity
import com.evsaria.android.m_account.user.UserSession
import com.evsaria.android.uikit.base.ToastUtils
import com.evsaria.android.utils.ModelResult
import com.evsaria.sdk.account.api.response.ResponseCallback as AccountCallback
import com.evsaria.sdk.account.api.response.SessionResponse
import com.evsaria.sdk.account.impl.SessionApiFactory

@SuppressLint("StaticFieldLeak")
object AccountServiceImpl : AccountService {
    private lateinit var context: Context
    /**
     * Shared by registerResponseCallback and setResponseCallback; the last value set receives
     * loginListener's result, and null silences it.
     */
    private var listener: ResponseCallback ? = null

    override fun init(context: Context, depend: ActivityProvider) {
        this.context = context
        AccountSessionManager.accountDepend = depend
        AccountSessionManager.init(context)
        c.a(ApiConfig(context))
    }

    override fun updateUserInfo(wxKey: String, wxPlatformId: String, qqKey: String, qqPlatformId: String) {
        AccountSessionManager.wxKey = wxKey
        AccountSessionManager.wxPlatformId = wxPlatformId
        AccountSessionManager.qqKey = qqKey
        AccountSessionManager.qqPlatformId = qqPlatformId
    }

    override fun registerResponseCallback(responseCallback: ResponseCallback?) {
        listener = responseCallback

        val api = SessionApiFactory.create(context)

        // The check-out result is ignored, so the session fetch starts on the executor thread
        // after either outcome.
        AccountApi.checkOut (object: AccountApi.ResultCallback {
            override fun onResult(success: Boolean) {
                api.fetchSession(loginListener)
            }
        })
    }

    fun setResponseCallback(responseCallback: ResponseCallback?) {
        listener = responseCallback
    }

    override fun registerUserIdCallback(listener: UserIdCallback) {
        AccountSessionManager.addListener(listener)
    }

    override fun setAutoLogin(autoLogin: Boolean) {
        AccountSessionManager.refreshUserInfo(autoLogin)
    }

    override fun login() {
        AccountSessionManager.onBackground()
    }

    override fun openLoginPage() {
        AccountSessionManager.fetchEggOnce()
    }

    /**
     * Clearing the session notifies listeners with user id 0; posting to the main looper shows the
     * toast on the main thread whichever thread calls this.
     */
    override fun refreshAccount() {
        AccountSessionManager.setUserInfo(null)
        Handler(Looper.getMainLooper()).post(Runnable {
            ToastUtils.showText(context, "登录状态过期，请重新登录")
        })
    }

    override fun logout() {
        AccountSessionManager.onForeground()
    }

    /**
     * A successful response becomes a session with user id 0 and the returned key; since that id
     * is not above 0, setUserInfo starts no check-in. The saved login is cleared only on success,
     * while a failure passes the response's error code and message on.
     */
    private val loginListener: AccountCallback<SessionResponse> = object : AccountCallback<SessionResponse>() {
        override fun onResult(response: SessionResponse) {
            if (response.success) {

                val userSession = UserSession().apply {
                    setUserId(0)
                    setSessionKey(response.sessionKey)
                }

                AccountSessionManager.setUserInfo(userSession)

                listener?.onResult(ModelResult.getSuccess("",""))
                LoginActivity.clearSavedLogin()

            } else {
                listener?.onResult(ModelResult.getError(response.errorCode, response.errorMessage, Any()))
            }
        }
    }
}
