/*
 * Connects view requests to the account SDK and to background fetches, and sends each result back
 * to the attached view held in `data`. Four listener objects each map one SDK call's success,
 * captcha and error outcomes onto view methods. In each of the three error paths, an offline
 * message is filled in when the response has no description. The public request methods only start
 * calls, and their results arrive later through those listeners. The two load methods run work on
 * TaskExecutor and post the result back through `handler`. Every view call goes through `data?`,
 * so a result that arrives with no view attached is dropped.
 */
package com.evsaria.android.m_account.mobile

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.evsaria.android.m_account.AccountApi
import com.evsaria.android.m_account.R
import com.evsaria.android.m_account.handler.AccountHandler
import com.evsaria.android.m_account.user.UserSession
import com.evsaria.android.utils.ApiResult
import com.evsaria.android.utils.TaskExecutor
import com.evsaria.sdk.account.api.response.DataResponse
import com.evsaria.sdk.account.delegate.BDAccountDelegate
import com.evsaria.sdk.account.callback.BindRequest
import com.evsaria.sdk.account.callback.LogoutRequest
import com.evsaria.sdk.account.callback.ProfileRequest
import com.evsaria.sdk.account.callback.UserInfoRequest
import com.evsaria.sdk.account.model.CaptchaParams
import com.evsaria.sdk.account.model.LoginParams
import com.evsaria.sdk.account.model.MobileBindParams
import com.evsaria.sdk.account.model.SmsSendParams
import com.evsaria.sdk.account.utils.NetworkUtils

class MobileLoginPresenter(private val mContext: Context) : AccountHandler<MobileLoginView>() {

    /**
     * Built once per presenter from the context and shared by all four SDK request methods.
     */
    private val api = BDAccountDelegate.createBDAccountApi(mContext)

    /**
     * Receives sendMobileCode results: success passes the timeout as "expire_time" to
     * onLoginSuccess. Captcha and error outcomes both go to onBindSuccess, where
     * "with_pic_captcha" is true whenever response.data.password is non-empty.
     */
    private val sendCodeListener = object : ProfileRequest() {
        override fun onSuccess(response: DataResponse<LoginParams>) {
            val bundle = Bundle()
            bundle.putInt("expire_time", response.data.timeout)
            data?.onLoginSuccess(bundle)
        }

        override fun onNeedCaptcha(response: DataResponse<LoginParams>, captcha: String) {
            val bundle = Bundle()
            bundle.putString("error_description", response.data.errorDescription)
            bundle.putString("captcha_data", captcha)
            bundle.putBoolean("with_pic_captcha", !TextUtils.isEmpty(response.data.password))
            data?.onBindSuccess(bundle)
        }

        override fun onError(response: DataResponse<LoginParams>, error: Int) {
            val bundle = Bundle()
            // The offline text is used only when the server sent no description, so a server
            // message is never replaced; e.g. an empty description with no network yields
            // account_network_unavailable.
            if (TextUtils.isEmpty(response.data.errorDescription) && NetworkUtils.isNetworkUnavailable(mContext)) {
                response.data.errorDescription = mContext.getString(R.string.account_network_unavailable)
            }
            bundle.putString("error_description", response.data.errorDescription)
            bundle.putInt("error_code", error)
            bundle.putBoolean("with_pic_captcha", !TextUtils.isEmpty(response.data.password))
            data?.onBindSuccess(bundle)
        }
    }

    /**
     * Receives loginByMobile results: success converts the result into a UserSession for
     * onUserInfoLoaded, while captcha and error both pass the description to showCaptcha.
     */
    private val loginListener = object : BindRequest() {
        override fun onSuccess(response: DataResponse<SmsSendParams>) {
            data?.onUserInfoLoaded(UserSession.fromAccount(response.data.result))
        }

        override fun onNeedCaptcha(response: DataResponse<SmsSendParams>, captcha: String) {
            data?.showCaptcha(response.data.errorDescription)
        }

        override fun onError(response: DataResponse<SmsSendParams>, error: Int) {
            if (TextUtils.isEmpty(response.data.errorDescription) && NetworkUtils.isNetworkUnavailable(mContext)) {
                response.data.errorDescription = mContext.getString(R.string.account_network_unavailable)
            }
            data?.showCaptcha(response.data.errorDescription)
        }
    }

    /**
     * Receives loginByPlatform results: success shows response.data.captcha5 and a captcha demand
     * shows the captcha string, both through showError, while errors go to showCaptchaPrompt.
     */
    private val captchaListener = object : LogoutRequest() {
        override fun onSuccess(response: DataResponse<CaptchaParams>) {
            data?.showError(response.data.captcha5)
        }

        override fun onNeedCaptcha(response: DataResponse<CaptchaParams>, captcha: String) {
            data?.showError(captcha)
        }

        override fun onError(response: DataResponse<CaptchaParams>, error: Int) {
            if (TextUtils.isEmpty(response.data.errorDescription) && NetworkUtils.isNetworkUnavailable(mContext)) {
                response.data.errorDescription = mContext.getString(R.string.account_network_unavailable)
            }
            data?.showCaptchaPrompt(response.data.errorDescription)
        }
    }

    /**
     * Receives bindMobile results: a captcha demand reaches showCountdown with -1 where the error
     * path passes the SDK error code.
     */
    private val bindListener = object : UserInfoRequest() {
        override fun onSuccess(response: DataResponse<MobileBindParams>) {
            data?.onUserInfoSaved(UserSession.fromAccount(response.data.result))
        }

        override fun onNeedCaptcha(response: DataResponse<MobileBindParams>, captcha: String) {
            data?.showCountdown(captcha, -1)
        }

        override fun onError(response: DataResponse<MobileBindParams>, error: Int) {
            if (TextUtils.isEmpty(response.data.errorDescription) && NetworkUtils.isNetworkUnavailable(mContext)) {
                response.data.errorDescription = mContext.getString(R.string.account_network_unavailable)
            }
            data?.showCountdown(response.data.errorDescription, error)
        }
    }

    fun sendMobileCode(mobileNumber: String, mobileCaptcha: String?, type: Int) {
        // The two trailing zeros are fixed, and the outcome arrives in sendCodeListener.
        api.mobileLogin(mobileNumber, mobileCaptcha, type, 0, 0, sendCodeListener)
    }

    fun loginByPlatform(type: Int) {
        api.unbindPlatform(type, captchaListener)
    }

    fun loginByMobile(mobileNumber: String, mobileCaptcha: String?) {
        // The third argument is always null here, and the outcome arrives in loginListener.
        api.loginPlatform(mobileNumber, mobileCaptcha, null, loginListener)
    }

    fun bindMobile(mobileNumber: String, mobileCaptcha: String?) {
        // Empty strings and 0 fill the remaining arguments, and bindListener receives the outcome.
        api.bindMobile(mobileNumber, mobileCaptcha, "", "", 0, bindListener)
    }

    fun loadUserInfo() {
        // The fetch runs on the executor; LoadUserRunnable then posts the result back through
        // handler.
        TaskExecutor.getInstance().execute(LoadUserRunnable(this))
    }

    fun loadUserName() {
        // fetchLoginRecall runs on the executor thread, and only the view update is posted to
        // handler.
        TaskExecutor.getInstance().execute(object : Runnable {
            override fun run() {
                val result = AccountApi.fetchLoginRecall()
                handler.post(object : Runnable {
                    override fun run() {
                        // A null result shows nothing; the cast throws if data holds a non-String
                        // object.
                        val name = result.data as String?
                        if (name != null) {
                            data?.showMessage(name)
                        }
                    }
                })
            }
        })
    }

    /**
     * Nested rather than inner, so it holds the presenter only through this explicit reference,
     * which both the fetch and the post use.
     */
    private class LoadUserRunnable(private val presenter: MobileLoginPresenter) : Runnable {
        override fun run() {
            val result = AccountApi.fetchUserInfo()
            presenter.handler.post(PostUserResultRunnable(this, result))
        }

        private class PostUserResultRunnable(private val loadUser: LoadUserRunnable, private val result: ApiResult<*>) : Runnable {
            override fun run() {
                // Both branches call onAccountResolved, so a missing user is reported as null
                // rather than skipped, unlike loadUserName.
                val userInfo = result.data as UserSession?
                if (userInfo != null) {
                    loadUser.presenter.data?.onAccountResolved(userInfo)
                    return
                }
                loadUser.presenter.data?.onAccountResolved(null)
            }
        }
    }
}
