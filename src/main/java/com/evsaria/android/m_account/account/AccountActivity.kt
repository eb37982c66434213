/*
 * Runs the account-and-safety screen, where the user can change the mobile number and link or
 * unlink WeChat and QQ. onCreate creates the platform API, decides once whether each login row is
 * shown, and attaches the listeners. Each onResume reads the stored user info and checks a switch
 * for every linked platform. Turning on an unlinked switch opens that platform's authorize screen
 * for a result. Turning off a linked one sends a request; success removes the platform from the
 * saved session, and failure turns the switch back on. The wechatBound and qqBound flags are
 * shared by the refresh and the listeners, so changes the code makes to the switches trigger no
 * action.
 */
package com.evsaria.android.m_account.account

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.evsaria.android.m_account.AccountSessionManager
import com.evsaria.android.m_account.R
import com.evsaria.android.m_account.analytics.AccountAnalytics
import com.evsaria.android.m_account.third.QQAuthorizeActivity
import com.evsaria.android.m_account.third.WXAuthorizeActivity
import com.evsaria.android.uikit.base.BaseActivity
import com.evsaria.android.uikit.base.ToastUtils
import com.evsaria.android.utils.PackageUtils
import com.evsaria.sdk.account.api.RequestApi
import com.evsaria.sdk.account.api.response.ApiResponse
import com.evsaria.sdk.account.api.response.ResponseCallback
import com.evsaria.sdk.account.delegate.AccountDelegate

class AccountActivity : BaseActivity() {

    /**
     * Set true by updateBindingState when the stored platforms include weixin, and set false only
     * after a successful unbind. The WeChat listener reads it to tell a user toggle apart from the
     * code's own isChecked changes.
     */
    private var wechatBound = false
    /**
     * Plays the same role as wechatBound for the qzone_sns platform and the QQ switch.
     */
    private var qqBound = false
    /**
     * Assigned in onCreate before any listener can fire; the unbind calls use it, and reading it
     * earlier throws an uninitialized-property error.
     */
    private lateinit var accountPlatformApi: RequestApi

    override fun getLayoutId(): Int {
        return R.layout.activity_account
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        accountPlatformApi = AccountDelegate.createAccountPlatformApi(this)
        // Visibility is decided once per creation, so installing or removing an app while this
        // screen is alive does not change the rows.
        updateLoginCheckVisibility()
        setupListeners()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from an authorize or mobile-number screen, so
        // the switches reflect links saved while the user was away.
        updateBindingState()
    }

    private fun updateLoginCheckVisibility() {
        // The WeChat row is shown only when a WeChat key is stored and the WeChat package is
        // installed; if either is missing, the row is hidden.
        if (TextUtils.isEmpty(AccountSessionManager.wxKey) || !PackageUtils.isPackageInstalled(this, "com.tencent.mm")) {
            (findViewById<View>(R.id.ll_wx_check) as LinearLayout).visibility = View.GONE
        } else {
            (findViewById<View>(R.id.ll_wx_check) as LinearLayout).visibility = View.VISIBLE
        }

        // The QQ row needs a stored QQ key plus at least one of the four listed packages; for
        // example, a stored key with only the last package installed still shows the row.
        if (TextUtils.isEmpty(AccountSessionManager.qqKey) || !(PackageUtils.isPackageInstalled(this, "com.tencent.mobileqq")
                    || PackageUtils.isPackageInstalled(this, "com.tencent.minihd.qq")
                    || PackageUtils.isPackageInstalled(this, "com.qzone")
                    || PackageUtils.isPackageInstalled(this, "com.tencent.tim"))) {
            (findViewById<View>(R.id.ll_qq_check) as LinearLayout).visibility = View.GONE
        } else {
            (findViewById<View>(R.id.ll_qq_check) as LinearLayout).visibility = View.VISIBLE
        }
    }


    @SuppressLint("StringFormatInvalid")
    private fun updateBindingState() {
        (findViewById<View>(R.id.tv_title) as TextView).text = getString(R.string.account_and_safety)
        // Without stored user info the method stops after setting the title, and the number text
        // and both switches stay as they were.
        val userInfo = AccountSessionManager.getUserInfo() ?: return
        (findViewById<View>(R.id.account_tv_mobile_number) as TextView).text = getString(R.string.account_mobile_number, userInfo.mobile)

        val platforms = userInfo.platforms
        // Only the two known platform names have an effect; other entries are ignored, and a name
        // missing from the list never clears a flag or unchecks a switch here.
        for (platform in platforms) {
            if (TextUtils.equals(platform, "weixin")) {
                // The flag is set before the switch is checked, because checking it fires the
                // listener, which then sees the platform as bound and does not open authorization.
                wechatBound = true
                if (!(findViewById<View>(R.id.account_checkbox_wechat) as Switch).isChecked) {
                    (findViewById<View>(R.id.account_checkbox_wechat) as Switch).isChecked = true
                }
            } else if (TextUtils.equals(platform, "qzone_sns")) {
                qqBound = true
                if (!(findViewById<View>(R.id.account_checkbox_qq) as Switch).isChecked) {
                    (findViewById<View>(R.id.account_checkbox_qq) as Switch).isChecked = true
                }
            }
        }
    }

    private fun setupListeners() {
        (findViewById<View>(R.id.btn_back) as ImageView).setOnClickListener { onBackPressed() }
        (findViewById<View>(R.id.account_ll_mobile_number) as LinearLayout).setOnClickListener {
            AccountAnalytics.logChangePhoneClick()
            val intent = Intent(this@AccountActivity, ModifyMobileNumberActivity::class.java)
            startActivity(intent)
        }
        (findViewById<View>(R.id.account_checkbox_wechat) as Switch).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Only an unbound platform starts the authorize flow; when the code checks the
                // switch of a bound platform, nothing happens.
                if (!wechatBound) {
                    AccountAnalytics.logThirdPartyBind()
                    val intent = Intent(this@AccountActivity, WXAuthorizeActivity::class.java)
                    intent.putExtra("platform", "weixin")
                    // Request type 2 and REQUEST_CODE_BIND are the same in the QQ branch; the
                    // platform extra and the target activity are what differ.
                    intent.putExtra("bundle_request_type", 2)
                    startActivityForResult(intent, REQUEST_CODE_BIND)
                }
            } else {
                // Unchecking an unbound switch sends nothing; the request goes out only while the
                // flag says weixin is bound.
                if (wechatBound) {
                    // The switch stays off while the request is in flight, and the callback
                    // settles the outcome.
                    accountPlatformApi.fetchAccountInfo("weixin", object : ResponseCallback<ApiResponse>() {
                        override fun onResult(response: ApiResponse) {
                            // On success the platform is removed from the session's user info and
                            // saved, so the next refresh on resume no longer finds it.
                            if (response.success) {
                                ToastUtils.showResourceDefault(this@AccountActivity, R.string.account_unbind_success)
                                val userInfo = AccountSessionManager.getUserInfo()
                                userInfo?.removeConnectPlatform("weixin")
                                AccountSessionManager.saveUserInfo()
                                // Cleared here so that checking the switch later starts binding
                                // again.
                                wechatBound = false
                            } else {
                                // Re-checking the switch fires the listener with isChecked true;
                                // wechatBound is still true, so no authorize screen opens.
                                ToastUtils.showText(this@AccountActivity, response.errorMessage)
                                (findViewById<View>(R.id.account_checkbox_wechat) as Switch).isChecked = true
                            }
                        }
                    })
                }
            }
        }
        (findViewById<View>(R.id.account_checkbox_qq) as Switch).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Mirrors the WeChat branch, using qzone_sns, QQAuthorizeActivity and qqBound.
                if (!qqBound) {
                    AccountAnalytics.logThirdPartyBind()
                    val intent = Intent(this@AccountActivity, QQAuthorizeActivity::class.java)
                    intent.putExtra("platform", "qzone_sns")
                    intent.putExtra("bundle_request_type", 2)
                    startActivityForResult(intent, REQUEST_CODE_BIND)
                }
            } else {
                if (qqBound) {

                    accountPlatformApi.fetchAccountInfo("qzone_sns", object : ResponseCallback<ApiResponse>() {
                        override fun onResult(response: ApiResponse) {
                            if (response.success) {
                                ToastUtils.showResourceDefault(this@AccountActivity, R.string.account_unbind_success)
                                val userInfo = AccountSessionManager.getUserInfo()
                                userInfo?.removeConnectPlatform("qzone_sns")
                                AccountSessionManager.saveUserInfo()
                                qqBound = false
                            } else {
                                ToastUtils.showText(this@AccountActivity, response.errorMessage)
                                (findViewById<View>(R.id.account_checkbox_qq) as Switch).isChecked = true
                            }
                        }
                    })
                }
            }
        }
    }

    companion object {
        /**
         * Used as the request code for both authorize launches, so results from either come back
         * under the same code.
         */
        private const val REQUEST_CODE_BIND = 100
    }
}
