/*
 * Runs a third-party authorization flow. On create it shows a loading dialog, reads the platform
 * and request type from the intent, and lets a subclass-supplied ThirdPartyLoginHelper drive the
 * work, which reports back through the ThirdLoginView callbacks. A received token becomes a
 * platform login or an account bind, depending on the request type. Logins with no mobile number,
 * and auth failures that carry an error code, detour through LoginActivity for a result, and
 * onActivityResult continues the flow. After a save, the activity finishes once the user-center
 * service reports the user loaded, through a listener that is added on save and removed when it
 * fires or on destroy.
 */
package com.evsaria.android.m_account.third

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.evsaria.android.m_account.AccountSessionManager
import com.evsaria.android.m_account.R
import com.evsaria.android.m_account.mobile.LoginActivity
import com.evsaria.android.m_account.user.UserSession
import com.evsaria.android.m_account.analytics.AccountAnalytics
import com.evsaria.android.mi.usercenter.UserCenterService
import com.evsaria.android.mi.usercenter.UserInfoListener
import com.evsaria.android.mi.usercenter.model.UserInfo
import com.evsaria.android.uikit.base.BaseActivity
import com.evsaria.android.uikit.base.LoadingDialog
import com.evsaria.android.uikit.base.ToastUtils
import com.evsaria.common.utility.Logger
import com.evsaria.ies.servicemanager.ServiceLocator

abstract class AbsAuthorizeActivity : BaseActivity(), ThirdLoginView {

    /**
     * Created in onCreate by createPresenter, bound to this view, and released in onDestroy.
     */
    protected lateinit var presenter: ThirdPartyLoginHelper
    /**
     * Holds the required "platform" extra, which is passed to each authorize, login and bind call
     * and to each LoginActivity intent.
     */
    private var platform = ""
    /**
     * Error code kept from onAuthCodeReceived and replayed to authorizePlatform when LoginActivity
     * request 1 returns OK.
     */
    private var pendingToken: String? = null
    /**
     * 1, the default, means login; any other value binds.
     */
    private var requestType: Int = 0
    /**
     * Used with authorized so that any resume after the first finishes the activity unless a token
     * or failure callback has already set authorized; e.g. returning from an outside auth screen
     * with no callback closes this screen.
     */
    private var firstResume: Boolean = true
    private var authorized: Boolean = false
    /**
     * Session held while the user binds a mobile through LoginActivity request 0; it is cleared if
     * that screen reports it already saved the user.
     */
    private var pendingUserInfo: UserSession? = null
    private val userCenterListener = AuthUserCenterListener()
    private lateinit var progressDialog: LoadingDialog

    override fun getLayoutId(): Int = R.layout.activity_authorize

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
        presenter.setData(this)
        progressDialog = LoadingDialog(this)
        progressDialog.setMessage(getString(R.string.account_logging))
        progressDialog.show()
        // Throws if the platform extra is missing.
        platform = intent!!.getStringExtra("platform")!!
        requestType = intent.getIntExtra("bundle_request_type", 1)
        // An unsupported activity ends here, but the dialog and presenter are already set, so
        // onDestroy still finds its lateinit fields initialized.
        if (!presenter.isActivitySupported(this)) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        Logger.i(TAG, "onResume")
        if (firstResume) {
            firstResume = false
        } else if (!authorized) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
        // Removing the listener here also covers an activity destroyed before FinishAuthRunnable
        // removes it.
        ServiceLocator.create(UserCenterService::class.java)?.removeUserListener(userCenterListener)
        presenter.release()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.i(TAG, "onActivityResult")
        // Request 1 is the bind detour from onAuthCodeReceived, and request 0 is the mobile bind
        // from onLoginSuccess.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                presenter.authorizePlatform(platform, pendingToken)
            }
        } else if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                // If LoginActivity already saved the user, the held session is dropped; otherwise
                // it is saved now. RESULT_OK is set in both cases, and any return from request 0
                // leaves through onBackPressed.
                if (data != null && data.getBooleanExtra("user_info_saved", false)) {
                    pendingUserInfo = null
                }
                if (pendingUserInfo != null) {
                    saveUserAndNotify(pendingUserInfo!!)
                }
                setResult(Activity.RESULT_OK)
            }
            onBackPressed()
        }
    }

    override fun onTokenReceived(accessToken: String?, authCode: String?, expiresIn: String?, refreshExpires: String?) {
        Logger.i(TAG, "onAuthorizeSuccess")
        // Set before the helper call so the next onResume does not finish the activity.
        authorized = true
        if (requestType == 1) {
            presenter.loginWithPlatform(platform, accessToken, authCode, expiresIn, refreshExpires)
        } else {
            presenter.bindAccount(platform, accessToken, authCode, expiresIn)
        }
    }

    override fun onLoginSuccess(userInfo: UserSession?) {
        Logger.i(TAG, "onAuthSuccess")
        if (userInfo != null) {
            // A session with no mobile number is held back while the user binds one (scenario 8);
            // a null userInfo does nothing and leaves the dialog showing.
            if (TextUtils.isEmpty(userInfo.mobile)) {
                pendingUserInfo = userInfo
                val intent = Intent(this, LoginActivity::class.java)
                intent.putExtra("platform", platform)
                intent.putExtra("scenario", 8)
                intent.putExtra("intent_error_toast", getString(R.string.account_bind_mobile_tip))
                intent.putExtra("intent_need_logout", true)
                intent.putExtra("login_title", "绑定")
                startActivityForResult(intent, 0)
            } else {
                saveUserAndNotify(userInfo)
            }
        }
    }

    override fun onLoginError(message: String?) {
        Logger.i(TAG, "onAuthBindFail")
        ToastUtils.showText(this, message)
        progressDialog.dismiss()
        finish()
    }

    protected abstract fun createPresenter(): ThirdPartyLoginHelper

    override fun onLoginFailed(message: String?, cancelled: Boolean) {
        // Marks authorized so a resume during shutdown does not take the onResume finish path; a
        // result is set only on cancel.
        authorized = true
        Logger.i(TAG, "onAuthorizeFail")
        progressDialog.dismiss()
        if (cancelled) {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    override fun onAuthCodeReceived(errorCode: String?, errorDescription: String?) {
        Logger.i(TAG, "onAuthLoginFail $errorDescription")
        // A non-empty errorCode is kept as pendingToken and starts the bind detour (scenario 24);
        // an empty one ends the flow.
        if (!TextUtils.isEmpty(errorCode)) {
            pendingToken = errorCode
            val intent = Intent(this, LoginActivity::class.java)
            intent.putExtra("platform", platform)
            intent.putExtra("scenario", 24)
            intent.putExtra("intent_error_toast", getString(R.string.account_bind_mobile_tip))
            intent.putExtra("login_title", "绑定")
            startActivityForResult(intent, 1)
        } else {
            progressDialog.dismiss()
            finish()
        }
    }

    /**
     * Saving alone does not finish the activity; that waits for the user-center service to call
     * onUserLoaded on the listener added here.
     */
    private fun saveUserAndNotify(userInfo: UserSession) {
        AccountSessionManager.setUserInfo(userInfo)
        AccountAnalytics.logLoginSuccess(platform)
        val userCenterService = ServiceLocator.create(UserCenterService::class.java)
        userCenterService?.addUserListener(userCenterListener)
    }

    companion object {
        private val TAG = "AbsAuthorizeActivity"
    }

    private inner class AuthUserCenterListener : UserInfoListener {
        override fun onUserLoaded(userInfo: UserInfo) {
            // Posted to the main looper so the dialog dismissal and finish run on the main thread,
            // whichever thread delivers onUserLoaded.
            Handler(Looper.getMainLooper()).post(FinishAuthRunnable())
        }

        private inner class FinishAuthRunnable : Runnable {
            override fun run() {
                progressDialog.dismiss()
                val userCenterService = ServiceLocator.create(UserCenterService::class.java)
                // Unregisters itself so later user loads do not run finish again.
                userCenterService?.removeUserListener(this@AuthUserCenterListener)
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
