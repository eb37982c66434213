/*
 * Drives a phone-number login screen in two modes: mode 1 collects and formats an 11-digit number,
 * and mode 2 collects a four-box verification code and submits it to MobileLoginPresenter as a
 * login (scenario 24) or a mobile bind (scenario 8). User actions call presenter methods and show
 * the loading dialog. The presenter answers through the MobileLoginView callbacks, which dismiss
 * the loading dialog, show error tips or the picture-captcha dialog, or start the resend countdown
 * that animates the screen into mode 2. The countdown ticks through WeakHandler message 1 once per
 * second, and the countdown, last tick time and typed number live in the companion object so a new
 * instance can resume them. A successful session is stored in AccountSessionManager, and the
 * activity finishes with RESULT_OK only after UserCenterService reports the user loaded.
 */
package com.evsaria.android.m_account.mobile

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.RelativeLayout
import com.evsaria.android.m_account.AccountApi
import com.evsaria.android.m_account.AccountServiceImpl
import com.evsaria.android.m_account.AccountSessionManager
import com.evsaria.android.m_account.R
import com.evsaria.android.m_account.analytics.AccountAnalytics
import com.evsaria.android.m_account.third.WXAuthorizeActivity
import com.evsaria.android.m_account.third.WebAuthActivity
import com.evsaria.android.m_account.user.UserSession
import com.evsaria.android.mi.usercenter.UserCenterService
import com.evsaria.android.mi.usercenter.UserInfoListener
import com.evsaria.android.mi.usercenter.model.UserInfo
import com.evsaria.android.uikit.animation.Interpolators
import com.evsaria.android.uikit.base.BaseActivity
import com.evsaria.android.uikit.base.LoadingDialog
import com.evsaria.android.uikit.base.TextWatcherAdapter
import com.evsaria.android.uikit.base.ToastUtils
import com.evsaria.android.uikit.widget.ClickableSpanMovementMethod
import com.evsaria.android.utils.DebugUtils
import com.evsaria.android.utils.KeyboardUtils
import com.evsaria.android.utils.PackageUtils
import com.evsaria.android.web.BrowserActivity
import com.evsaria.common.utility.Logger
import com.evsaria.common.utility.UIUtils
import com.evsaria.common.utility.android.ContactsUtil
import com.evsaria.common.utility.collection.WeakHandler
import com.evsaria.ies.servicemanager.ServiceLocator
import kotlinx.android.synthetic.main.activity_mobile_login.*
import java.util.regex.Pattern

/**
 * Implements MobileLoginView for presenter callbacks, CaptchaListener for the picture-captcha
 * dialog and WeakHandler.IHandler for countdown ticks. One instance handles both input modes by
 * moving, scaling and fading the same views.
 */
class LoginActivity : BaseActivity(), View.OnClickListener, MobileLoginView, CaptchaDialogFragment.CaptchaListener, WeakHandler.IHandler {
    /**
     * Process-wide state that outlives any one activity, so leaving and reopening the screen keeps
     * the typed number and a running countdown. clearSavedLogin is the only place that resets all
     * three.
     */
    companion object {
        // 倒计时和手机号在各个页面实例之间共用
        private var captchaCountdown: Int = 0
        /**
         * Time of the last send or countdown tick, in epoch milliseconds. enterCaptchaMode and
         * every handleMsg tick overwrite it, so onClick measures elapsed seconds from the latest
         * tick rather than from the original send.
         */
        private var lastSendTime: Long = 0
        /**
         * Number as typed, in the spaced form produced by formatPhoneNumber (e.g. 138 1234 5678);
         * callers strip the spaces before passing it to the presenter.
         */
        private var mobileNumber : String = ""

        /**
         * Resets the shared number and countdown, so the next instance starts with an empty field
         * and no countdown to resume.
         */
        fun clearSavedLogin() {
            mobileNumber = ""
            captchaCountdown = 0
            lastSendTime = 0
        }

        /**
         * Removes every space, then requires a 1 followed by exactly ten digits. For example, 138
         * 1234 5678 becomes 13812345678 and matches, while a number starting with 2, or one with
         * 10 digits, does not.
         */
        private fun isValidMobileNumber(phoneNumber: String): Boolean {
            val formattedMobile = " ".toRegex().replace(phoneNumber, "")

            val pattern = "^1[0-9]{10}$"
            val p = Pattern.compile(pattern)
            val m = p.matcher(formattedMobile)
            return m.matches()
        }

        /**
         * Rebuilds the text so spaces sit only at indices 3 and 8. A space at either index is
         * kept, any other space is dropped, and when the builder reaches length 4 or 9 without a
         * space before its last char, one is inserted. Trace for 13812345678: 1381 becomes 138 1,
         * the ninth char turns 138 12345 into 138 1234 5, and the result is 138 1234 5678, 13
         * chars. Digits beyond eleven are appended with no further spaces.
         */
        fun formatPhoneNumber(phoneNumber: String): String {
            if (TextUtils.isEmpty(phoneNumber)) {
                return ""
            }
            var formatNumber = StringBuilder()
            val phoneLen = phoneNumber.length
            for (i in 0 until phoneLen) {
                // 第3、8位是分隔用的空格位
                if (i == 3 || i == 8 || phoneNumber[i] != ' ') {
                    formatNumber.append(phoneNumber[i])
                    if (formatNumber.length == 4 || formatNumber.length == 9) {
                        if (formatNumber[formatNumber.length - 1] != ' ') {
                            formatNumber = formatNumber.insert(formatNumber.length - 1, ' ')
                        }
                    }
                }
            }
            return formatNumber.toString()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mobile_login
    }

    /**
     * Assigned in onCreate after readIntentExtras, which may already have called finish(); that is
     * why finish() checks isInitialized before release.
     */
    private lateinit var mPresenter: MobileLoginPresenter
    /**
     * Besides showing progress, requestCaptcha reads isShowing to detect a send that is still in
     * flight.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * Created lazily by showPicCaptcha and reused afterwards; onLoginSuccess dismisses it.
     */
    private var picCaptchaDialog: CaptchaDialogFragment? = null

    /**
     * 24 routes submitLogin to loginByMobile and 8 routes it to bindMobile. showCountdown's
     * auto-finish path also requires 8.
     */
    private var scenario = 0
    /**
     * Set when a resolved account has no mobile. While it is true, finish() clears the
     * AccountServiceImpl response callback, and showCountdown with scenario 8 treats codes 1001,
     * 1007 and 1035 as a completed bind.
     */
    private var needLogout: Boolean = false
    private var errorToast: String = ""
    /**
     * A non-empty title replaces the login heading, hides the bottom tip and third-party row, and
     * skips loadUserName.
     */
    private var loginTitle: String = ""

    // 1：输入手机号，2：输入验证码
    private var loginMode = 1
    /**
     * The four one-char code boxes in screen order. captchaIndex points into this list, and
     * captchaBottomLines runs parallel to it: c1 when a box is filled, c5 when it is emptied.
     */
    private val mMobileCaptchas = ArrayList<EditText>(4)
    private val captchaBottomLines = ArrayList<View>(4)
    /**
     * Posts message 1 every second and calls back handleMsg. animateHideCaptcha removes pending
     * message 1 to pause the countdown.
     */
    private val handler = WeakHandler(this)
    /**
     * Index of the box that should receive input, 0 to 3. The focus listener pulls focus back to
     * this box, and the shared watcher assumes edits arrive there.
     */
    private var captchaIndex = 0
    /**
     * Agreement text with two clickable spans, built in setupAgreementText and put on screen only
     * when enterCaptchaMode runs.
     */
    private lateinit var bottomTipSpannableStringBuilder: SpannableStringBuilder
    /**
     * Top margin given to the number field and code row, and bottom margin of the close button,
     * while the layout listener compresses the screen; it is clamped at 0.
     */
    private var marginOffset = 0
    /**
     * Count of compression passes. Each pass removes 8*layoutStep px from marginOffset and
     * 10*layoutStep px from the close button's top margin, so the cuts grow 0, 8, 16, 24 and so
     * on.
     */
    private var layoutStep = 0

    override fun getTransitionType(): Int {
        return 1
    }

    /**
     * Login type sent with the analytics events; it defaults to phone, and any other value makes
     * the bottom tip visible from the start.
     */
    private var platform: String = "phone"

    /**
     * When readIntentExtras fails, finish() is called but onCreate does not return, so the
     * presenter, dialog and views are still set up in that case.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!readIntentExtras()) {
            finish()
        }
        mPresenter = MobileLoginPresenter(this)
        mPresenter.attachView(this)
        loadingDialog = LoadingDialog(this)
        loadingDialog?.setCanceledOnTouchOutside(false)

        initViews()
    }

    /**
     * Reads the launch extras with defaults (platform phone, scenario 24) and overwrites
     * AccountAnalytics.category and source, falling back to their current values when the extras
     * are missing. Returns false only in debuggable builds when both platform and enter_from are
     * empty. A missing platform becomes phone, so this needs an explicitly empty platform extra.
     */
    private fun readIntentExtras(): Boolean {
        platform = intent.getStringExtra("platform") ?: "phone"
        scenario = intent.getIntExtra("scenario", 24)
        errorToast = intent.getStringExtra("intent_error_toast") ?: ""
        loginTitle = intent.getStringExtra("login_title") ?: ""
        needLogout = intent.getBooleanExtra("intent_need_logout", false)
        val entranceForm =
                intent.getStringExtra("enter_from") ?: AccountAnalytics.category
        val source = intent.getStringExtra("source") ?: AccountAnalytics.source
        AccountAnalytics.category = entranceForm
        AccountAnalytics.source = source

        if (DebugUtils.isDebuggable(this)) {
            if (TextUtils.isEmpty(platform)) {
                if (TextUtils.isEmpty(entranceForm)) {
                    ToastUtils.showText(this, "请传入 AppLogConstants.ENTER_FROM 和 AppLogConstants.SOURCE !!!")
                    return false
                }
            }
        }
        return true
    }

    /**
     * The number watcher is attached in setupThirdPartyLogin before setText here, so the restored
     * number goes through mobileWatcher. Since it is already formatted, the watcher takes its else
     * branch and enables the button when the text has 13 chars.
     */
    private fun initViews() {
        setupClickListeners()
        setupThirdPartyLogin()
        initCaptchaViews()
        setupKeyboardLayoutListener()
        if(!TextUtils.equals(platform, "phone")) {
            account_tv_bottom_tip.visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(loginTitle)) {
            account_tv_login.text = loginTitle
            account_tv_bottom_tip.visibility = View.INVISIBLE
            account_ll_third_login.visibility = View.INVISIBLE
        } else {
            mPresenter.loadUserName()
        }
        val formattedMobileNumber = formatPhoneNumber(getMobileNumber())
        account_edit_mobile_number.setText(formattedMobileNumber)
        account_edit_mobile_number.setSelection(formattedMobileNumber.length)
        if (!TextUtils.isEmpty(errorToast)) {
            showErrorTip(errorToast)
        }
    }

    override fun onResume() {
        super.onResume()
        // Logs a show event on every resume, including returns from the auth screens.
        AccountAnalytics.logLoginShow(scenario, platform)
    }

    /**
     * Request 100, the WXAuthorizeActivity launch, passes any non-cancel result code straight back
     * and finishes. Request 101, WebAuthActivity, reads a callback URI: when its scheme has the
     * checked prefix, a non-empty session_key triggers loadUserInfo, and any other value shows
     * error_description as a toast. Canceled results, missing extras and other schemes do nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            if (resultCode != Activity.RESULT_CANCELED) {
                setResult(resultCode)
                finish()
            }
        } else if (requestCode == 101) {
            if (resultCode != Activity.RESULT_CANCELED) {
                if (data != null) {
                    val extras = data.extras
                    if (extras != null && extras.containsKey("callback")) {
                        val uri = Uri.parse(extras.getString("callback"))
                        val scheme = uri.scheme
                        if (scheme != null && scheme.startsWith("snssdk")) {
                            val sessionKey = uri.getQueryParameter("session_key")
                            if (sessionKey != null && sessionKey.isNotEmpty()) {
                                mPresenter.loadUserInfo()
                            } else {
                                val error = uri.getQueryParameter("error_description")
                                ToastUtils.showText(this, error)
                            }
                        }
                    }
                }
            }

        }
    }


    /**
     * While the loading dialog is up, a new send goes out only for a non-empty number that differs
     * from phoneNumber. Tapping twice with 13812345678 during a send makes one request, but
     * switching to another number sends again. Otherwise phoneNumber is simply replaced. The
     * picture answer is null here; onCaptchaSubmit resends with it.
     */
    private fun requestCaptcha(phone: String) {
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            if (!TextUtils.isEmpty(phone) && !TextUtils.equals(phoneNumber, phone)) {
                phoneNumber = phone
            } else {
                return
            }
        } else {
            phoneNumber = phone
        }
        mPresenter.sendMobileCode(phoneNumber, null, scenario)
        val msg = getString(R.string.account_sending_captcha)
        showLoading(msg)
        AccountAnalytics.logLoginVerifyingCodeClick(scenario, platform)

    }

    /**
     * For scenarios other than 24 and 8, this records phoneNumber and sends nothing, with no
     * loading shown.
     */
    private fun submitLogin(phone: String, captcha: String?) {
        phoneNumber = phone
        if (scenario == 24) {
            mPresenter.loginByMobile(phone, captcha)
            val msg = getString(R.string.account_logging)
            showLoading(msg)
        } else if (scenario == 8) {
            mPresenter.bindMobile(phone, captcha)
            val msg = getString(R.string.account_binding)
            showLoading(msg)
        }
    }

    /**
     * Resend from mode 2. Unlike requestCaptcha, it skips the in-flight check and logs no click
     * event.
     */
    private fun requestCaptchaResend(phone: String) {
        phoneNumber = phone
        mPresenter.sendMobileCode(phoneNumber, null, scenario)
        val msg = getString(R.string.account_sending_captcha)
        showLoading(msg)
    }

    /**
     * Answer from the picture-captcha dialog: repeats the code request for phoneNumber, now with
     * the typed picture text.
     */
    override fun onCaptchaSubmit(captcha: String) {
        mPresenter.sendMobileCode(phoneNumber, captcha, scenario)
        val msg = getString(R.string.account_sending_captcha)
        showLoading(msg)
    }

    /**
     * Refresh from the dialog calls loginByPlatform with the current scenario and shows the
     * refreshing message until a callback dismisses it.
     */
    override fun onCaptchaRefresh() {
        mPresenter.loginByPlatform(scenario)
        val msg = getString(R.string.account_refreshing_pic_captcha)
        showLoading(msg)
    }

    /**
     * Takes expire_time as the countdown length, 60 when absent; 60 shows resend labels counting
     * down once per second from 60. A null bundle leaves the loading dialog showing.
     */
    override fun onLoginSuccess(extra: Bundle?) {
        if (extra != null) {
            val expireTime = extra.getInt("expire_time", 60)
            dismissLoading()
            picCaptchaDialog?.dismiss()
            startCaptchaCountdown(expireTime)
        }

    }

    /**
     * A non-empty captcha_data opens the picture dialog with error_description, which is also
     * shown as the error tip. Null extras leave everything unchanged, including the loading
     * dialog.
     */
    override fun onBindSuccess(extra: Bundle?) {
        if (extra != null) {
            val picCaptcha = extra.getString("captcha_data")
            val errorDescription = extra.getString("error_description")
            if (!TextUtils.isEmpty(picCaptcha)) {
                showPicCaptcha(picCaptcha!!, errorDescription)
            }
            showErrorTip(errorDescription)
            dismissLoading()
        }
    }

    /**
     * Shows the picture-captcha dialog with no error text.
     */
    override fun showError(picCaptcha: String) {
        dismissLoading()
        showPicCaptcha(picCaptcha, null)
    }


    override fun showCaptchaPrompt(msg: String) {
        dismissLoading()
        showErrorTip(msg)
    }

    /**
     * Null sessions are ignored, and the loading dialog is left as it is.
     */
    override fun onUserInfoLoaded(userSession: UserSession?) {
        if (userSession != null) {
            handleLoginSuccess(userSession)
        }
    }

    /**
     * Stores the session and the unformatted phoneNumber, then logs success. The activity finishes
     * only later, when UserCenterService calls userInfoListener. If ServiceLocator returns null,
     * no listener is added and this path does not finish the screen.
     */
    private fun handleLoginSuccess(userSession: UserSession) {
        needLogout = false
        AccountSessionManager.setUserInfo(userSession)
        AccountSessionManager.saveLastLoginMobileNumber(phoneNumber)
        AccountAnalytics.logVerifyingRecognize(true)
        // 添加上登录类型参数
        AccountAnalytics.logLoginSuccess(platform)
        ServiceLocator.create(UserCenterService::class.java)?.addUserListener(userInfoListener)
    }

    /**
     * Logs a failed verification, then shows msg as the error tip under the code boxes.
     */
    override fun showCaptcha(msg: String) {
        dismissLoading()
        AccountAnalytics.logVerifyingRecognize(false)
        showErrorTip(msg)
    }

    /**
     * Bind path: completes like a login through handleLoginSuccess, dismisses the dialog directly
     * and shows the bind-success toast.
     */
    override fun onUserInfoSaved(userSession: UserSession) {
        handleLoginSuccess(userSession)
        loadingDialog?.dismiss()
        // 绑定成功
        ToastUtils.showResourceDefault(this, R.string.account_bind_success)
    }


    /**
     * Codes 1001, 1007 and 1035 are logged as bind errors. When scenario is 8 and
     * onAccountResolved set needLogout, they count as a finished bind: needLogout is cleared, the
     * number saved, RESULT_OK set and the screen finished. All other codes, and those three
     * outside that case, only show errorDescription.
     */
    override fun showCountdown(errorDescription: String, errorCode: Int) {
        dismissLoading()
        when (errorCode) {
            1001,
            1007,
            1035 -> {
                AccountAnalytics.logBindError(phoneNumber)
                if (scenario == 8 && needLogout) {
                    needLogout = false
                    AccountSessionManager.saveLastLoginMobileNumber(phoneNumber)
                    ToastUtils.showResourceDefault(this, R.string.account_bind_success)
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    showErrorTip(errorDescription)
                }
            }
            else -> showErrorTip(errorDescription)
        }
    }

    /**
     * A session without a mobile sets needLogout and asks for a number, keeping the screen open; a
     * session with a mobile completes like any other login.
     */
    override fun onAccountResolved(userSession: UserSession?) {
        if (userSession != null) {
            val mobile = userSession.getMobile()
            if (TextUtils.isEmpty(mobile)) {
                showErrorTip("请绑定手机号")
                needLogout = true
            } else {
                handleLoginSuccess(userSession)
            }
        }
    }

    /**
     * Sets RESULT_CANCELED before super so the caller sees a cancel; the close button also routes
     * here.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
        phoneNumber = ""
    }

    /**
     * finish() can run from onCreate before mPresenter is assigned, hence the isInitialized check.
     * The response callback is cleared only while needLogout is still set; a finished login or
     * bind has already cleared it.
     */
    override fun finish() {
        super.finish()
        if (this::mPresenter.isInitialized) {
            mPresenter.release()
        }
        if (needLogout) {
            AccountServiceImpl.setResponseCallback(null)
        }
        KeyboardUtils.hideKeyboard(this)
    }

    /**
     * Unformatted number of the latest send or submit. handleLoginSuccess saves it, and
     * onCaptchaSubmit and showCountdown use it.
     */
    private var phoneNumber = ""

    private fun showLoading(msg: String) {
        loadingDialog?.setMessage(msg)
        loadingDialog?.show()
    }

    private fun dismissLoading() {
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog?.dismiss()
        }
    }

    /**
     * Reuses the dialog once created, showing it again only when no fragment tagged pic_captcha is
     * attached, so a visible dialog is not shown twice. The first time, it is added through a
     * fragment transaction with event_page=login, and an impression is logged. In both cases the
     * new image data and error text are passed to the dialog.
     */
    private fun showPicCaptcha(picCaptcha: String, errorDescription: String?) {
        // 先弹出验证码对话框
        if (picCaptchaDialog != null) {
            picCaptchaDialog?.let {
                if (supportFragmentManager.findFragmentByTag("pic_captcha") == null) {
                    it.show(supportFragmentManager, "pic_captcha")
                }
            }

        } else {
            val captchaDialogFragment = CaptchaDialogFragment()
            captchaDialogFragment.setCaptchaListener(this)
            val args = Bundle()
            args.putString("event_page", "login")
            captchaDialogFragment.arguments = args
            picCaptchaDialog = captchaDialogFragment
            supportFragmentManager
                    .beginTransaction()
                    .add(captchaDialogFragment, "pic_captcha")
                    .commit()
            AccountAnalytics.logAuthenticationShow()
        }
        picCaptchaDialog?.showCaptcha(picCaptcha, errorDescription)
    }

    // 这里是只针对的captcha倒计时
    override fun handleMsg(msg: Message) {
        // Ticks are ignored once the activity is finishing or destroyed, so no further message is
        // posted. Each tick decrements the shared countdown and stamps lastSendTime. From 3, the
        // labels show 2 and then 1, and the tick that reaches 0 shows the completion text and
        // enabled colours without posting again.
        if (!isFinishing && !isDestroyed) {
            captchaCountdown -= 1
            lastSendTime = System.currentTimeMillis()
            if (captchaCountdown > 0) {
                account_tv_bottom_text.text = getString(R.string.account_resend_captcha, captchaCountdown)
                handler.sendEmptyMessageDelayed(1, 1000L)
            } else {
                // 设置重新发送
                account_tv_bottom_text.text = getString(R.string.account_resend_captcha_complete)
                account_tv_bottom_text.setBackgroundColor(resources.getColor(R.color.c1))
                account_tv_bottom_text.setTextColor(resources.getColor(R.color.c7))
            }
        }
    }

    /**
     * Order of preference: the shared number from this process, then the last number saved after
     * login, then ContactsUtil.getLocalMobile with the TelephonyManager service. Any exception
     * returns an empty string, which initViews puts into the field as empty text.
     */
    private fun getMobileNumber(): String {
        try {
            if (!TextUtils.isEmpty(mobileNumber)) {
                return mobileNumber
            } else {
                var number = AccountSessionManager.getLastLoginMobileNumber()
                if (TextUtils.isEmpty(number)) {
                    number = ContactsUtil.getLocalMobile(getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
                }
                return number
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Reformats on every non-empty change. setText re-enters this watcher with formatted text,
     * which takes the else branch and updates the button. Typing a fourth digit into 138 (start 3,
     * before 0) gives 138 1; index 3 is a space, so the cursor goes to 5, after the new digit.
     * Deleting the space in 138 1 (start 3, before 1) reformats it back to 138 1 and puts the
     * cursor at 3.
     */
    private val mobileWatcher = object : TextWatcherAdapter() {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s != null && s.isNotEmpty()) {
                val formattedNumber = formatPhoneNumber(s.toString())
                if (formattedNumber != s.toString()) {
                    // 需要重新输入下光标位置
                    var cursor = start + 1
                    if (formattedNumber[start] == ' ') {
                        if (before == 0) {
                            cursor++
                        } else {
                            cursor--
                        }
                    } else {
                        if (before == 1) {
                            cursor--
                        }
                    }
                    account_edit_mobile_number.setText(formattedNumber)
                    account_edit_mobile_number.setSelection(cursor)
                } else {
                    // 设置按钮的开关和文字显示
                    updateLoginButton(formattedNumber)
                }
            }
        }
    }

    /**
     * 13 chars is a complete formatted 11-digit number, and only that enables the send button. The
     * delete icon and bold text appear for any non-empty input.
     */
    private fun updateLoginButton(inputNumber: String) {
        when (inputNumber.length) {
            13 -> {
                account_tv_bottom_text.isEnabled = true
                account_tv_bottom_text.setBackgroundColor(resources.getColor(R.color.c1))
                account_tv_bottom_text.setTextColor(resources.getColor(R.color.c7))
            }
            else -> {
                account_tv_bottom_text.isEnabled = false
                account_tv_bottom_text.setBackgroundColor(resources.getColor(R.color.c6))
                account_tv_bottom_text.setTextColor(resources.getColor(R.color.c4))
            }
        }
        when (inputNumber.length) {
            0 -> {
                account_account_iv_delete.visibility = View.INVISIBLE
                account_edit_mobile_number.setTypeface(null, Typeface.NORMAL)
            }
            else -> {
                account_account_iv_delete.visibility = View.VISIBLE
                account_edit_mobile_number.setTypeface(null, Typeface.BOLD)
            }
        }
    }

    /**
     * The send button starts disabled until the formatted number reaches 13 chars.
     */
    private fun setupClickListeners() {
        account_tv_bottom_text.isEnabled = false
        account_tv_bottom_text.setOnClickListener(this)
        account_iv_close.setOnClickListener(this)
    }

    /**
     * Registered in handleLoginSuccess and removed in LoginFinishRunnable.
     */
    private val userInfoListener = UserInfoCallback()

    /**
     * Posts to the main looper, so the UI work and finish() run on the main thread whatever thread
     * delivers onUserLoaded.
     */
    private inner class UserInfoCallback: UserInfoListener {
        override fun onUserLoaded(userInfo: UserInfo) {
            // 先通知出去，然后关闭自己
            Handler(Looper.getMainLooper()).post(LoginFinishRunnable())
        }
    }

    /**
     * Removes the listener before finishing so it is not called again, then returns RESULT_OK with
     * user_info_saved=true.
     */
    private inner class LoginFinishRunnable : Runnable {
        override fun run() {
            dismissLoading()
            ServiceLocator.create(UserCenterService::class.java)?.removeUserListener(userInfoListener)
            val data = Intent()
            data.putExtra("user_info_saved", true)
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    /**
     * Besides the third-party buttons, this wires the number field's watcher and the delete and
     * empty-area clicks. Each third-party button is shown only when login is enabled, its key is
     * non-empty and at least one listed package is installed. Hidden buttons get no click listener
     * and log no impression.
     */
    private fun setupThirdPartyLogin() {
        account_edit_mobile_number.addTextChangedListener(mobileWatcher)
        account_account_iv_delete.setOnClickListener(this)
        account_login_empty_view.setOnClickListener(this)

        val qqEnable = AccountSessionManager.loginEnabled &&
                !TextUtils.isEmpty(AccountSessionManager.qqKey) &&
                (PackageUtils.isPackageInstalled(this, "com.tencent.mobileqq") ||
                        PackageUtils.isPackageInstalled(this, "com.tencent.minihd.qq") ||
                        PackageUtils.isPackageInstalled(this, "com.qzone") ||
                        PackageUtils.isPackageInstalled(this, "com.tencent.tim"))
        if (qqEnable) {
            account_iv_qq_login.visibility = View.VISIBLE
            account_iv_qq_login.setOnClickListener(this)
            AccountAnalytics.logLoginPlatformShow("qzone_sns")
        } else {
            account_iv_qq_login.visibility = View.GONE
        }
        if (AccountSessionManager.loginEnabled &&
                !TextUtils.isEmpty(AccountSessionManager.wxKey) &&
                PackageUtils.isPackageInstalled(this, "com.tencent.mm")) {
            account_iv_wechat_login.visibility = View.VISIBLE
            account_iv_wechat_login.setOnClickListener(this)
            AccountAnalytics.logLoginPlatformShow("weixin")
        } else {
            account_iv_wechat_login.visibility = View.GONE
        }
    }

    /**
     * On each layout pass with a gap under 8 px between the third-party row's bottom and the tip's
     * top, this shrinks the title, the close button's margins and the top margins of the number
     * field and code row. Setting layoutParams triggers another pass, so the cuts repeat and grow
     * until the gap reaches 8. With marginOffset 60, passes give 60, 52, 36, 12, then 0. The
     * listener is removed at the first passing check, but only after at least one shrink.
     */
    private fun setupKeyboardLayoutListener() {
        // 底部提示与第三方登录栏挨得太近时，逐步压缩上方的布局
        val step = 10
        marginOffset = resources.getDimensionPixelOffset(R.dimen.account_login_close_margin_bottom_small)
        account_edit_text_bottom_line.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val thirdBottom = account_ll_third_login.bottom.toFloat()
                val tipTop = account_tv_bottom_tip.top.toFloat()
                if (tipTop - thirdBottom < 8) {
                    marginOffset -= 8 * layoutStep
                    if (marginOffset < 0) {
                        marginOffset = 0
                    }
                    account_tv_login.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelOffset(R.dimen.account_tv_login_size_small).toFloat())
                    val padding = resources.getDimensionPixelOffset(R.dimen.account_close_btn_padding)
                    account_iv_close.setPadding(padding, padding, padding, padding)
                    val lp = account_iv_close.layoutParams as RelativeLayout.LayoutParams
                    lp.setMargins(lp.leftMargin, Math.max(lp.topMargin - step * layoutStep, 0), lp.rightMargin, marginOffset)
                    account_iv_close.layoutParams = lp

                    var mobileLp = account_edit_mobile_number.layoutParams as RelativeLayout.LayoutParams
                    mobileLp.setMargins(mobileLp.leftMargin, marginOffset, mobileLp.rightMargin, mobileLp.bottomMargin)
                    account_edit_mobile_number.layoutParams = mobileLp

                    var captchaLp = account_captcha_layout.layoutParams as RelativeLayout.LayoutParams
                    captchaLp.setMargins(captchaLp.leftMargin, marginOffset, captchaLp.rightMargin, captchaLp.bottomMargin)
                    account_captcha_layout.layoutParams = captchaLp

                    layoutStep += 1
                } else {
                    if (layoutStep > 0) {
                        account_edit_text_bottom_line.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.account_tv_bottom_text -> {
                // 点击获取验证码
                if (loginMode == 1) {
                    // In mode 1, the text must have 13 chars and pass isValidMobileNumber,
                    // otherwise a format toast is shown.
                    val mobileNumber = account_edit_mobile_number.text.toString()
                    if (!TextUtils.isEmpty(mobileNumber) && mobileNumber.length == 13 && isValidMobileNumber(mobileNumber)){
                        if (TextUtils.equals(LoginActivity.mobileNumber, mobileNumber) && !TextUtils.isEmpty(LoginActivity.mobileNumber)) {
                            // 判断是否超过了验证码时间
                            val countDownPassedTime = (System.currentTimeMillis() - lastSendTime).toInt() / 1000
                            // For the same shared number with time left, the countdown resumes
                            // instead of sending again: captchaCountdown 40 with 5 s since
                            // lastSendTime gives startCaptchaCountdown(35). A new number is saved
                            // to the companion and requested.
                            if (captchaCountdown > 0 && countDownPassedTime <= captchaCountdown) {
                                startCaptchaCountdown(captchaCountdown - countDownPassedTime)
                            } else {
                                requestCaptcha(LoginActivity.mobileNumber.replace(" ".toRegex(), ""))
                            }
                        } else {
                            LoginActivity.mobileNumber = mobileNumber
                            requestCaptcha(LoginActivity.mobileNumber.replace(" ".toRegex(), ""))
                        }
                    } else {
                        ToastUtils.showResourceDefault(this, R.string.account_error_mobile_number_format)
                    }
                }
                else {
                    // In mode 2, the button resends only after the countdown reaches 0.
                    if (captchaCountdown > 0) {
                        ToastUtils.showResourceDefault(this, R.string.account_try_later_while_sending_captcha)
                    } else {
                        requestCaptchaResend(LoginActivity.mobileNumber.replace(" ".toRegex(), ""))
                    }
                }
            }
            R.id.account_account_iv_delete -> {
                account_edit_mobile_number.setText("")
            }
            R.id.account_iv_close -> {
                onBackPressed()
            }
            // Web auth for the qzone_sns platform; its result comes back under request 101.
            R.id.account_iv_qq_login -> {
                val intent = Intent(this, WebAuthActivity::class.java)
                intent.putExtra("platform", "qzone_sns")
                intent.data = Uri.parse(AccountApi.getWebLoginUrl())
                startActivityForResult(intent, 101)
                AccountAnalytics.logLoginPlatformClick("qzone_sns")
            }
            // Its result comes back under request 100, where any non-cancel result finishes this
            // screen.
            R.id.account_iv_wechat_login -> {
                val intent = Intent(this, WXAuthorizeActivity::class.java)
                intent.putExtra("platform", "weixin")
                startActivityForResult(intent, 100)
                AccountAnalytics.logLoginPlatformClick("weixin")
            }
            // Returns to mode 1. The hide animation pauses the countdown but keeps
            // captchaCountdown, so a later tap with the same number resumes it.
            R.id.account_modify_mobile_number -> {
                // 回到输入手机号的模式
                loginMode = 1
                animateHideCaptcha()
                AccountAnalytics.logPhoneNumberAlter()
            }
            R.id.account_login_empty_view -> {
                KeyboardUtils.showKeyboard(account_edit_mobile_number)
            }
        }
    }

    /**
     * All four boxes share one watcher and one focus listener, and long click is disabled on each,
     * which keeps the long-press text menu off.
     */
    private fun initCaptchaViews() {
        mMobileCaptchas.add(findViewById(R.id.edit_captcha_0)!!)
        mMobileCaptchas.add(findViewById(R.id.edit_captcha_1)!!)
        mMobileCaptchas.add(findViewById(R.id.edit_captcha_2)!!)
        mMobileCaptchas.add(findViewById(R.id.edit_captcha_3)!!)
        captchaBottomLines.add(findViewById(R.id.edit_bottom_0)!!)
        captchaBottomLines.add(findViewById(R.id.edit_bottom_1)!!)
        captchaBottomLines.add(findViewById(R.id.edit_bottom_2)!!)
        captchaBottomLines.add(findViewById(R.id.edit_bottom_3)!!)
        for (captchaEdit in mMobileCaptchas) {
            captchaEdit.addTextChangedListener(captchaWatcher)
            captchaEdit.onFocusChangeListener = focusListener
            captchaEdit.isLongClickable = false
        }
        account_modify_mobile_number.setOnClickListener(this)

        setupAgreementText()
    }

    /**
     * The first span covers exactly serviceAgreement. The second starts one char after
     * privacyAgreement begins, so its first char stays plain text and the rest is clickable. Both
     * spans draw in c4 with an underline and open BrowserActivity; the transparent highlight
     * removes the tap colour.
     */
    private fun setupAgreementText() {
        val builder = SpannableStringBuilder("登录即代表您同意")
        val serviceAgreement = "用户服务"
        builder.append(serviceAgreement)
        builder.setSpan(object: ClickableSpan() {
            override fun onClick(widget: View) {
                // 跳转到用户协议页
                val uri = Uri.parse("https://h5.app.example/web_proto/user_agreement/")
                val intent = Intent(this@LoginActivity, BrowserActivity::class.java)
                intent.data = uri
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = resources.getColor(R.color.c4)
                ds.isUnderlineText = true
            }

        }, "登录即代表您同意".length, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val privacyAgreement = "和隐私协议"
        builder.append(privacyAgreement)
        builder.setSpan(object: ClickableSpan() {
            override fun onClick(widget: View) {
                // 跳转到隐私协议页
                val uri = Uri.parse("https://h5.app.example/web_proto/user_privacy/")
                val intent = Intent(this@LoginActivity, BrowserActivity::class.java)
                intent.data = uri
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = resources.getColor(R.color.c4)
                ds.isUnderlineText = true
            }

        }, builder.length - privacyAgreement.length + 1, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        bottomTipSpannableStringBuilder = builder
        account_tv_bottom_tip.movementMethod = ClickableSpanMovementMethod.getInstance()
        account_tv_bottom_tip.setHighlightColor(resources.getColor(R.color.transparent))
    }

    /**
     * Entry point after a successful send. In mode 1 the screen animates first and
     * enterCaptchaMode runs at the animation's end; in mode 2 (a resend) it runs at once.
     */
    private fun startCaptchaCountdown(countDownSeconds: Int) {
        captchaCountdown = countDownSeconds
        // 显示验证码对应的手机号
        account_tv_mobile_number.text = mobileNumber
        account_tv_bottom_tip.visibility = View.VISIBLE
        if (loginMode == 1) {
            animateShowCaptcha()
        }
        else {
            enterCaptchaMode()
        }
    }

    /**
     * Stamps lastSendTime, clears the boxes and focuses box 0 with loginNow false, so nothing is
     * submitted. It then posts the first tick one second later.
     */
    private fun enterCaptchaMode() {
        lastSendTime = System.currentTimeMillis()
        loginMode = 2
        // 清除验证码栏内之前输入的字符
        clearCaptchaInput()
        setCaptchaEnabled(captchaIndex, false)
        // 倒计时和提示语只有在这时才需要
        startResendCountdown()
        showBottomTip(bottomTipSpannableStringBuilder)
        account_tv_bottom_tip.gravity = Gravity.CENTER
    }

    /**
     * Moves the number field onto account_modify_mobile_number's position and scales it to
     * account_tv_mobile_number's measured size, so the field itself stands in for the label;
     * widths 300 and 600 give scaleX 0.5. A top-left pivot keeps the field's corner on the target
     * while it shrinks. The bottom line, third-party row and code row fade separately.
     */
    private fun animateShowCaptcha() {
        // 显示验证码
        account_captcha_layout.visibility = View.VISIBLE
        // 手机号下的白线透明化
        account_edit_text_bottom_line.animate().alpha(0f).setInterpolator(DecelerateInterpolator(1.5f)).setDuration(200).start()
        account_captcha_layout.animate().alpha(1f).setInterpolator(DecelerateInterpolator(1.5f)).setDuration(200).start()
        // 第三方登录栏也透明化
        account_ll_third_login.animate().alpha(0f).setInterpolator(DecelerateInterpolator(1.5f)).setDuration(200).start()
        // 占位EditText移动动画
        val translationAnimator = ObjectAnimator.ofFloat(account_edit_mobile_number, "translationY", account_modify_mobile_number.y - account_edit_mobile_number.y)
        // 占位EditText缩小动画
        val scaleXAnimator = ObjectAnimator.ofFloat(account_edit_mobile_number, "scaleX", account_tv_mobile_number.measuredWidth * 1.0f / account_edit_mobile_number.measuredWidth)
        val scaleYAnimator = ObjectAnimator.ofFloat(account_edit_mobile_number, "scaleY", account_tv_mobile_number.measuredHeight * 1.0f / account_edit_mobile_number.measuredHeight)
        // 占位EditText颜色渐变动画
        val colorAnimator = ObjectAnimator.ofInt(account_edit_mobile_number, "textColor", resources.getColor(R.color.c2), resources.getColor(R.color.c4))
        colorAnimator.setEvaluator(ArgbEvaluator())
        // 缩放的轴点为左上角
        account_edit_mobile_number.pivotX = 0f
        account_edit_mobile_number.pivotY = 0f
        val set = AnimatorSet()
        set.playTogether(translationAnimator, scaleXAnimator, scaleYAnimator, colorAnimator)
        set.setDuration(200).interpolator = DecelerateInterpolator(1.5f)
        set.start()
        set.addListener(object: AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // 显示复原点击区域
                account_modify_mobile_number.visibility = View.VISIBLE
                // 显示验证码提示语
                account_tv_bottom_tip.visibility = View.VISIBLE
                // ET不可用
                account_edit_mobile_number.isFocusable = false
                account_edit_mobile_number.isFocusableInTouchMode = false
                // 动画结束后再进入验证码输入模式
                enterCaptchaMode()
            }

        })
        // delete按钮隐藏
        account_account_iv_delete.visibility = View.GONE
        account_login_empty_view.visibility = View.GONE
    }

    /**
     * Pauses the countdown and reverses the show animation. View.y includes translationY, so after
     * a completed show the target is about 0. With field y 300 and modify y 200, showing sets
     * translationY -100 (y 200); hiding computes 200 - 200 = 0 and the field returns to 300. Focus
     * and delete controls return at the animation's end, and the button text and colours reset at
     * once.
     */
    private fun animateHideCaptcha() {
        // 停止重新发送的倒计时消息
        handler.removeMessages(1)
        // 修改手机号的按钮隐藏
        account_modify_mobile_number.visibility = View.INVISIBLE
        // 手机号下白线出现
        account_edit_text_bottom_line.animate().alpha(1f).setInterpolator(AccelerateDecelerateInterpolator()).setDuration(160).start()
        account_captcha_layout.animate().alpha(0f).setInterpolator(AccelerateDecelerateInterpolator()).setDuration(160).start()
        // 第三方登录栏透明度恢复
        account_ll_third_login.animate().alpha(1f).setInterpolator(AccelerateDecelerateInterpolator()).setDuration(160).start()
        // 占位EditText移动回去
        val translationAnimator = ObjectAnimator.ofFloat(account_edit_mobile_number, "translationY", account_edit_mobile_number.y - account_modify_mobile_number.y)
        // 占位EditText缩放恢复
        val scaleXAnimator = ObjectAnimator.ofFloat(account_edit_mobile_number, "scaleX", 1f)
        val scaleYAnimator = ObjectAnimator.ofFloat(account_edit_mobile_number, "scaleY", 1f)
        // 占位EditText颜色渐变动画
        val colorAnimator = ObjectAnimator.ofInt(account_edit_mobile_number, "textColor", resources.getColor(R.color.c4), resources.getColor(R.color.c2))
        colorAnimator.setEvaluator(ArgbEvaluator())
        // 缩放的轴点为左上角
        account_edit_mobile_number.pivotX = 0f
        account_edit_mobile_number.pivotY = 0f
        val set = AnimatorSet()
        set.playTogether(translationAnimator, scaleXAnimator, scaleYAnimator, colorAnimator)
        set.setDuration(160).interpolator = AccelerateDecelerateInterpolator()
        set.start()
        set.addListener(object: AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                account_edit_mobile_number.isFocusable = true
                account_edit_mobile_number.isFocusableInTouchMode = true
                account_account_iv_delete.visibility = View.VISIBLE
                account_login_empty_view.visibility = View.VISIBLE
                // 隐藏验证码输入框
                account_captcha_layout.visibility = View.INVISIBLE
                // 隐藏验证码下方提示
                account_tv_bottom_tip.visibility = View.INVISIBLE
                account_tv_error_tip.visibility = View.INVISIBLE
            }
        })
        // 点击获取验证码按钮本身文字变回去
        account_tv_bottom_text.text = getString(R.string.account_get_mobile_captcha)
        account_tv_bottom_text.setBackgroundColor(resources.getColor(R.color.c1))
        account_tv_bottom_text.setTextColor(resources.getColor(R.color.c7))
    }

    /**
     * Shared by all four boxes, it acts on captchaIndex rather than on the box that fired, relying
     * on the focus listener to keep input in that box.
     */
    private val captchaWatcher = object : TextWatcherAdapter() {
        override fun afterTextChanged(s: Editable) {
            val text = s.toString()
            Logger.d("LoginActivity", "afterTextChanged edit text $captchaIndex text length is ${text.length}")
            // Each box holds one character. Typing into a full box gives 2 chars: the first stays
            // and the second is moved into the next box, or dropped in the last box. That setText
            // re-enters this watcher with length 1, which focuses the next box. A single char in
            // box 3 submits the login through setCaptchaEnabled.
            if (text.length == 1) {
                // 恢复底线颜色
                captchaBottomLines[captchaIndex].setBackgroundColor(resources.getColor(R.color.c1))
                setCaptchaEnabled(captchaIndex, true)
            } else if (text.isEmpty()) {
                // 底线变短颜色
                captchaBottomLines[captchaIndex].setBackgroundColor(resources.getColor(R.color.c5))
                // An emptied box steps the index back. From box 0 the index becomes -1, and
                // setCaptchaEnabled resets it to 0.
                captchaIndex -= 1
                setCaptchaEnabled(captchaIndex, false)
            } else if (text.length == 2) {
                // 把第一个字保留，第二个字给下一个编辑框
                mMobileCaptchas[captchaIndex].setText(text.substring(0, 1))
                if (captchaIndex < mMobileCaptchas.size - 1) {
                    captchaIndex += 1
                    mMobileCaptchas[captchaIndex].setText(text.substring(1))
                }
            }
        }
    }

    /**
     * A box other than captchaIndex that gains focus hands focus back to captchaIndex, so taps do
     * not move input to another box. A view not in the list gets index 4, which never equals a
     * valid index.
     */
    private val focusListener = object : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                // 找到获得焦点的验证码框，找不到时为框的个数
                var index = mMobileCaptchas.size
                val vId = v.id
                for ((i, captchaEdit) in mMobileCaptchas.withIndex()) {
                    if (vId == captchaEdit.id) {
                        index = i
                        break
                    }
                }
                if (index != captchaIndex) {
                    // 焦点拉回到当前应输入的验证码框
                    setCaptchaEnabled(captchaIndex, false)
                    KeyboardUtils.showKeyboard(mMobileCaptchas[captchaIndex])
                }

            }
        }
    }

    /**
     * Shows the current remaining seconds in the disabled colours; handleMsg posts each later
     * tick.
     */
    private fun startResendCountdown() {
        account_tv_bottom_text.text = getString(R.string.account_resend_captcha, captchaCountdown)
        account_tv_bottom_text.setBackgroundColor(resources.getColor(R.color.c6))
        account_tv_bottom_text.setTextColor(resources.getColor(R.color.c4))
        handler.sendEmptyMessageDelayed(1, 1000L)
    }

    /**
     * The parameter shadows the field, so this.captchaIndex refers to the field. An index of 0 to
     * 3 focuses that box with the cursor at its end and shows the keyboard. Index 3 with loginNow
     * joins the four boxes and submits them with the space-free shared number; index 0 hides the
     * error tip; a negative index only resets the field to 0.
     */
    private fun setCaptchaEnabled(captchaIndex: Int, loginNow : Boolean) {
        Logger.d("LoginActivity", "setMobileCaptchaEnable index is $captchaIndex")
        if (captchaIndex >= 0) {
            for (i in 0..3) {
                if (i == captchaIndex) {
                    mMobileCaptchas[captchaIndex].isFocusable = true
                    mMobileCaptchas[captchaIndex].isFocusableInTouchMode = true
                    mMobileCaptchas[captchaIndex].requestFocus()
                    mMobileCaptchas[captchaIndex].setSelection(mMobileCaptchas[captchaIndex].text.length)
                    KeyboardUtils.showKeyboard(mMobileCaptchas[captchaIndex])
                }
            }
            if (captchaIndex >= 3) {
                // 填完验证码之后去登录
                if (loginNow) {
                    val captchaBuilder = StringBuilder()
                    for (i in 0..3) {
                        captchaBuilder.append(mMobileCaptchas[i].text.toString())
                    }
                    val mobile = mobileNumber.replace(" ".toRegex(), "")
                    val captcha = captchaBuilder.toString()
                    submitLogin(mobile, captcha)
                    this.captchaIndex = 3
                }
            } else if (captchaIndex == 0) {
                account_tv_error_tip.visibility = View.INVISIBLE
            }
        } else {
            this.captchaIndex = 0
        }
    }

    /**
     * Empties the boxes from captchaIndex down to 0. Each setText may run the watcher, so the
     * index is set to 0 after the loop.
     */
    private fun clearCaptchaInput() {
        for (i in captchaIndex downTo 0) {
            mMobileCaptchas[i].setText("")
        }
        captchaIndex = 0
        account_tv_error_tip.visibility = View.INVISIBLE
    }

    /**
     * Null does nothing. The tip slides in from 20 dp to the left over 600 ms with an elastic
     * interpolator, and stays until clearCaptchaInput, setCaptchaEnabled on box 0 or
     * animateHideCaptcha hides it.
     */
    private fun showErrorTip(tip: String?) {
        if (tip != null) {
            account_tv_error_tip.text = tip
            account_tv_error_tip.visibility = View.VISIBLE
            val animator = ObjectAnimator.ofFloat(account_tv_error_tip, "translationX", 0 - UIUtils.dip2Px(this, 20f), 0f)
            animator.setDuration(600).interpolator = Interpolators.elasticSoft()
            animator.start()
        }
    }

    private fun showBottomTip(content: CharSequence) {
        account_tv_bottom_tip.visibility = View.VISIBLE
        account_tv_bottom_tip.text = content
    }

    /**
     * Shows the message left-aligned, unlike the centred agreement text, and logs a recall-tip
     * impression; a null message is ignored.
     */
    override fun showMessage(msg: String?) {
        if (msg != null) {
            showBottomTip(msg)
            account_tv_bottom_tip.gravity = Gravity.LEFT
            AccountAnalytics.logRecallTipShow()
        }
    }

}
