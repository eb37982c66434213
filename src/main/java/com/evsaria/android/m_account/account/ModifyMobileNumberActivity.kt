/*
 * Runs a three-step screen for replacing the account's mobile number. First it verifies a code
 * sent to the stored number, then takes a new number, then verifies a code sent to that number and
 * binds it. The integer step decides which request the shared Next button sends, what back does,
 * and which branch the picture-captcha listener takes. All requests go through one AccountApi, and
 * their callback objects dismiss the shared LoadingDialog and advance the step. Four single-digit
 * boxes share captchaIndex, which the text, key and touch listeners keep in step. expireSeconds
 * holds the resend countdown and also decides whether Next verifies or re-sends.
 */
package com.evsaria.android.m_account.account

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.evsaria.android.m_account.AccountSessionManager
import com.evsaria.android.m_account.R
import com.evsaria.android.m_account.analytics.AccountAnalytics
import com.evsaria.android.m_account.mobile.CaptchaDialogFragment
import com.evsaria.android.m_account.mobile.LoginActivity
import com.evsaria.android.m_account.user.UserSession
import com.evsaria.android.uikit.base.BaseActivity
import com.evsaria.android.uikit.base.LoadingDialog
import com.evsaria.android.uikit.base.TextWatcherAdapter
import com.evsaria.android.uikit.base.ToastUtils
import com.evsaria.common.utility.Logger
import com.evsaria.sdk.account.api.AccountApi
import com.evsaria.sdk.account.api.response.DataResponse
import com.evsaria.sdk.account.api.response.TicketResponse
import com.evsaria.sdk.account.delegate.BDAccountDelegate
import com.evsaria.sdk.account.callback.ChannelRequest
import com.evsaria.sdk.account.callback.LoginRequest
import com.evsaria.sdk.account.callback.LogoutRequest
import com.evsaria.sdk.account.callback.ProfileRequest
import com.evsaria.sdk.account.model.CaptchaParams
import com.evsaria.sdk.account.model.LoginParams
import com.evsaria.sdk.account.model.MobileVerifyParams

class ModifyMobileNumberActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_modify_mobile_number

    /**
     * 原手机号
     */
    private var originNumber: String = AccountSessionManager.getLastLoginMobileNumber()

    /**
     * 新手机号
     */
    private var mobileNumber: String = ""

    /**
     * 手机号和数字验证码的输入框
     */
    private lateinit var mVSInputNumber: ViewStub
    /**
     * Inflated straight away in bindViews, so the four captcha boxes exist before listeners are
     * bound; later steps only toggle its visibility.
     */
    private lateinit var mVSInputCaptcha: ViewStub

    /**
     * The four digit boxes in order; box i pairs with captchaIndex i and with the edit_bottom_i
     * underline in mCaptchaBottoms.
     */
    private lateinit var mCaptchaETs: ArrayList<EditText>

    private lateinit var mCaptchaBottoms: ArrayList<View>

    /**
     * Step的描述
     *
     * Step 1 验证原手机号的验证码阶段
     * Step 2 输入新的手机号阶段
     * Step 3 输入新手机号接收的验证码阶段
     */
    private var step = 1

    /**
     * Index of the box that accepts input, normally 0..3. The text watcher briefly pushes it to 4
     * after the last digit, and setMobileCaptchaEnable sets it back to 3.
     */
    private var captchaIndex = 0

    /**
     * 图形验证码弹窗
     */
    private var picCaptchaFragment: CaptchaDialogFragment? = null

    /**
     * 发送验证码倒计时剩余秒
     */
    private var expireSeconds = 1
    private val logTag = ModifyMobileNumberActivity::class.java.simpleName

    /**
     * Created in onCreate before any request; every send, verify and bind call below goes through
     * it.
     */
    private lateinit var mAccountApi: AccountApi

    /**
     * The order matters: views must be found before listeners are bound, and showOriginNumberStep
     * fires the first SMS request at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAccountApi = BDAccountDelegate.createBDAccountApi(this)
        bindViews()
        bindListeners()
        showOriginNumberStep()
    }

    /**
     * 聚焦到第 index 位验证码输入框，四位填满后启用下一步
     */
    private fun setMobileCaptchaEnable(index: Int) {
        // Index 4 means all four boxes are filled, so Next is enabled and captchaIndex is reset to
        // 3 so deletes start from the last box. For 0..3 only that box is made focusable and
        // focused, and Next stays disabled. A negative index only resets captchaIndex to 0.
        Logger.i(logTag, "setMobileCaptchaEnable index is $index")
        if (index >= 0) {
            if (index >= 4) {
                setNextButtonState(true)
                captchaIndex = 3
            } else if (index >= 0) {
                for (i in 0..3) {
                    if (i == index) {
                        mCaptchaETs[index].isFocusable = true
                        mCaptchaETs[index].isFocusableInTouchMode = true
                        mCaptchaETs[index].requestFocus()
                    }
                }
                setNextButtonState(false)
            }
        } else {
            captchaIndex = 0
        }
    }

    /**
     * The first call creates the dialog and adds it under the tag "pic_captcha". Later calls reuse
     * the same instance and show it again only when no fragment with that tag is attached. Every
     * call then hands it the image and token.
     */
    private fun showPicCaptchaDialog(captchaBase64: String, captchaToken: String) {
        if (picCaptchaFragment == null) {
            picCaptchaFragment = CaptchaDialogFragment()
            picCaptchaFragment!!.setCaptchaListener(PicCaptchaListener(picCaptchaFragment!!, this))
            val bundle = Bundle()
            bundle.putString("event_page", "account_detail")
            picCaptchaFragment!!.arguments = bundle
            supportFragmentManager.beginTransaction().apply {
                this.add(picCaptchaFragment!!, "pic_captcha")
                commit()
            }
        } else if (null == supportFragmentManager.findFragmentByTag("pic_captcha")) {
            picCaptchaFragment?.show(supportFragmentManager, "pic_captcha")
        }

        picCaptchaFragment?.showCaptcha(captchaBase64, captchaToken)
    }

    private fun bindViews() {
        // Only the captcha stub is inflated here; the number stub waits for showNewNumberStep.
        // Each !! throws if the layout lacks that id.
        mVSInputCaptcha = findViewById(R.id.vs_input_mobile_captcha)!!
        mVSInputCaptcha.inflate()
        mVSInputNumber = findViewById(R.id.vs_input_mobile_number)!!
        mCaptchaETs = arrayListOf(
                findViewById<EditText>(R.id.edit_captcha_0)!!,
                findViewById<EditText>(R.id.edit_captcha_1)!!,
                findViewById<EditText>(R.id.edit_captcha_2)!!,
                findViewById<EditText>(R.id.edit_captcha_3)!!
        )

        mCaptchaBottoms = arrayListOf(
                findViewById<View>(R.id.edit_bottom_0)!!,
                findViewById<View>(R.id.edit_bottom_1)!!,
                findViewById<View>(R.id.edit_bottom_2)!!,
                findViewById<View>(R.id.edit_bottom_3)!!
        )
    }

    private fun bindListeners() {
        // Every box gets the same three listeners, all reading and writing the shared
        // captchaIndex.
        mCaptchaETs.forEach {
            it.addTextChangedListener(captchaTextWatcher)
            it.setOnKeyListener (captchaKeyListener)
            it.setOnTouchListener(captchaTouchListener)
        }

        findViewById<TextView>(R.id.tv_next)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // While expireSeconds > 0 Next verifies the typed code; once the countdown reaches
                // 0 it re-sends a code instead.
                when (step) {
                    1 -> {
                        if (expireSeconds > 0) {
                            // Verifies the four typed digits for the original number;
                            // modifyCaptchaListener moves to step 2 on success.
                            mAccountApi.sendMobileCode(getCaptcha(), 22, true, modifyCaptchaListener)
                        } else {
                            originNumberSendCode("")
                        }
                    }
                    2 -> {
                        // Spaces are stripped, so "123 4567 8901" becomes "12345678901". If a
                        // number already got a code and is entered again unchanged, no new code is
                        // sent: the screen returns to step 3 and restarts the countdown from the
                        // current expireSeconds. A first or different number is stored and a code
                        // is requested.
                        val newNumberStr = if (mobileNumber.isEmpty()) {
                            findViewById<EditText>(R.id.account_edit_mobile_number)!!.text.toString().replace(" ", "")
                        } else {
                            val newMobileStr = findViewById<EditText>(R.id.account_edit_mobile_number)!!.text.toString().replace(" ", "")
                            if (TextUtils.equals(newMobileStr, mobileNumber)) {
                                showNewCaptchaStep()
                                findViewById<TextView>(R.id.tv_next)!!.text = getString(R.string.account_next_with_expire, expireSeconds)
                                startResendCountdown()
                                return
                            } else {
                                newMobileStr
                            }
                        }
                        mobileNumber = newNumberStr
                        sendNewNumberCaptcha("")
                    }
                    else -> {
                        // Within the countdown the typed code is submitted with an empty picture
                        // captcha; after it expires Next asks for a fresh code for the new number.
                        if (expireSeconds > 0) {
                            ToastUtils.showText(this@ModifyMobileNumberActivity, getCaptcha())
                            submitNewNumber("")
                        } else {
                            sendNewNumberCaptcha("")
                        }
                    }
                }
            }
        })

        findViewById<TextView>(R.id.account_tv_bottom_tip)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ToastUtils.showText(this@ModifyMobileNumberActivity, "人工申诉")
            }
        })

        // Routes the toolbar button through onBackPressed, so both back paths share the step
        // handling.
        findViewById<ImageView>(R.id.btn_back)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
    }

    /**
     * Joins the boxes in order; an empty box adds nothing, so the result can be shorter than four
     * characters.
     */
    private fun getCaptcha(): String {
        val captcha = StringBuilder()
        for (index in 0..3) {
            captcha.append(mCaptchaETs[index].text.toString())
        }
        return captcha.toString()
    }

    private fun showOriginNumberStep() {
        findViewById<TextView>(R.id.tv_title)!!.text = getString(R.string.account_and_safety)
        findViewById<TextView>(R.id.tv_top)!!.text = getString(R.string.account_input_origin_captcha_tips, originNumber)
        findViewById<TextView>(R.id.account_tv_bottom_tip)!!.visibility = View.VISIBLE
        originNumberSendCode("")
    }

    /**
     * The first call creates mProgressDialog. sendNewNumberCaptcha and PicCaptchaListener use it
     * without checking, so they rely on step 1 having run first.
     */
    private fun originNumberSendCode(captcha: String) {
        mAccountApi.smsLogin(originNumber, captcha, 22, sendCaptchaListener)

        if (!this::mProgressDialog.isInitialized) {
            mProgressDialog = LoadingDialog(this)
        }

        mProgressDialog.setMessage(getString(R.string.account_sending_captcha))
        mProgressDialog.show()
    }

    private fun showNewNumberStep() {
        // With step 2 the countdown Runnable stops rescheduling itself, and expireSeconds starts
        // from 0 until the new number's send succeeds.
        step = 2
        expireSeconds = 0

        findViewById<TextView>(R.id.tv_top)!!.text = getString(R.string.account_input_new_number_tips)
        findViewById<TextView>(R.id.tv_next)!!.text = getString(R.string.account_next)

        // Setting VISIBLE on a ViewStub that is still in its parent inflates it, the same as
        // inflate().
        if (mVSInputNumber.parent != null) {
            mVSInputNumber.visibility = View.VISIBLE
        } else {
            mVSInputNumber.inflate()
        }
        mVSInputCaptcha.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.account_tv_bottom_tip)!!.visibility = View.INVISIBLE

        setNextButtonState(false)

        // Runs each time step 2 is entered; the watcher reformats the number and enables Next only
        // at 13 characters.
        findViewById<EditText>(R.id.account_edit_mobile_number)!!.addTextChangedListener(mobileNumberWatcher)
    }

    private fun showNewCaptchaStep() {
        step = 3
        // Clearing leaves captchaIndex at 0 and focus on the first box, so the new code is typed
        // from the start.
        clearCaptchaInputs()
        findViewById<TextView>(R.id.tv_top)!!.text = getString(R.string.account_input_new_captcha_tips)
        mVSInputCaptcha.visibility = View.VISIBLE
        mVSInputNumber.visibility = View.INVISIBLE
        setNextButtonState(false)
    }

    /**
     * Uses the dialog created in step 1. It sends with 20, where the original-number send used 22.
     */
    private fun sendNewNumberCaptcha(captcha: String) {
        mProgressDialog.setMessage(getString(R.string.account_sending_captcha))
        mProgressDialog.show()
        mAccountApi.smsLogin(mobileNumber, captcha, 20, sendCaptchaListener)
    }

    /**
     * The four typed digits go in as the SMS code. The parameter is only the picture captcha:
     * empty on the first try, the user's input when PicCaptchaListener retries.
     */
    private fun submitNewNumber(captcha: String) {
        mAccountApi.bindPlatform(mobileNumber, getCaptcha(), captcha, modifyCaptchaCallback)
    }

    /**
     * Ticks every second on tv_next, decrementing expireSeconds and reposting itself. At 0 it
     * shows the resend text, which is also when Next switches to re-sending. With a timeout of 3
     * the label reads 3, 2, 1, 0 a second apart, then the resend text a second later. It stops
     * once the activity is destroyed or step is 2.
     */
    private fun startResendCountdown() {
        findViewById<TextView>(R.id.tv_next)!!.postDelayed(object : Runnable {
            override fun run() {
                if (!this@ModifyMobileNumberActivity.isDestroyed && step != 2) {
                    if (expireSeconds > 0) {
                        expireSeconds--
                        findViewById<TextView>(R.id.tv_next)!!.text = getString(R.string.account_next_with_expire, expireSeconds)
                        findViewById<TextView>(R.id.tv_next)!!.postDelayed(this, 1000L)
                    } else {
                        findViewById<TextView>(R.id.tv_next)!!.text = getString(R.string.account_resend_captcha_complete)
                    }
                }
            }

        }, 1000L)
    }

    /**
     * The mask is shown over a disabled button and hidden over an enabled one, so both are always
     * toggled together.
     */
    private fun setNextButtonState(enable: Boolean) {
        if (enable) {
            findViewById<TextView>(R.id.tv_next)!!.isEnabled = true
            findViewById<View>(R.id.view_next_mask)!!.visibility = View.INVISIBLE
        } else {
            findViewById<TextView>(R.id.tv_next)!!.isEnabled = false //设置不可点击
            findViewById<View>(R.id.view_next_mask)!!.visibility = View.VISIBLE
        }
    }

    /**
     * Clears from the last box down, so each setText("") runs the text watcher with captchaIndex
     * already on that box. That resets the box's underline and focus, and the loop ends at index
     * 0.
     */
    private fun clearCaptchaInputs() {
        var index = 3
        while (index >= 0) {
            captchaIndex = index
            mCaptchaETs[index].setText("")
            index--
        }
    }

    /**
     * Back always clears the boxes and re-enables Next. Steps 1 and 2 close the screen. Step 3
     * returns to number entry with the number still typed, so Next can reuse the code already sent
     * if the number is unchanged.
     */
    override fun onBackPressed() {
        clearCaptchaInputs()
        setNextButtonState(true)
        when (step) {
            1 -> finish()
            2 -> {
                finish()
            }
            3 -> {
                findViewById<TextView>(R.id.tv_next)!!.text = getString(R.string.account_next)
                mVSInputCaptcha.visibility = View.INVISIBLE
                mVSInputNumber.visibility = View.VISIBLE
                step = 2
            }
        }
    }


    /**
     * Carries the user's picture captcha into whichever request the current step needs: re-sending
     * to the original number, re-sending to the new number, or re-submitting the binding.
     */
    class PicCaptchaListener(private val dialog: CaptchaDialogFragment, private val activity: ModifyMobileNumberActivity) : CaptchaDialogFragment.CaptchaListener {

        override fun onCaptchaSubmit(captcha: String) {
            activity.mProgressDialog.setMessage(dialog.getString(R.string.account_sending_captcha))
            activity.mProgressDialog.show()
            when (activity.step) {
                1 -> activity.originNumberSendCode(captcha)
                2 -> activity.sendNewNumberCaptcha(captcha)
                else -> activity.submitNewNumber(captcha)
            }
        }

        /**
         * Asks for a new image through unbindPlatform, with 22 on step 1 and 20 otherwise;
         * sendCaptchaCallback puts the result into the same dialog.
         */
        override fun onCaptchaRefresh() {
            activity.mProgressDialog.setMessage(dialog.getString(R.string.account_refreshing_pic_captcha))
            activity.mProgressDialog.show()
            when (activity.step) {
                1 -> activity.mAccountApi.unbindPlatform(22, activity.sendCaptchaCallback)
                else -> activity.mAccountApi.unbindPlatform(20, activity.sendCaptchaCallback)
            }
        }
    }

    /**
     * Handles the reply to an image refresh. onSuccess (via captcha5) and onNeedCaptcha both push
     * an image into the dialog with an empty token. Every outcome dismisses the loading dialog.
     */
    class PicCaptchaCallback(private val activity: ModifyMobileNumberActivity) : LogoutRequest() {
        override fun onNeedCaptcha(response: DataResponse<CaptchaParams>, captcha: String) {
            activity.showPicCaptchaDialog(captcha, "")
            activity.mProgressDialog.dismiss()
        }

        override fun onError(response: DataResponse<CaptchaParams>, errorCode: Int) {
            ToastUtils.showText(activity, response.data.errorDescription)
            activity.mProgressDialog.dismiss()
        }

        override fun onSuccess(response: DataResponse<CaptchaParams>) {
            val captcha = response.data.captcha5
            activity.showPicCaptchaDialog(captcha, "")
            activity.mProgressDialog.dismiss()
        }

    }

    /**
     * Shared by every request and dismissed by every callback; created lazily in
     * originNumberSendCode.
     */
    private lateinit var mProgressDialog: LoadingDialog

    /**
     * Built during construction, before onCreate; it only keeps the activity reference until a
     * refresh reply arrives.
     */
    private val sendCaptchaCallback = PicCaptchaCallback(this)

    /**
     * If formatting changes the text, the field is rewritten and the caret moved. It starts just
     * after the edited character and moves one further when typing onto a space position, or one
     * back when deleting there. Example: a keystroke at start 3 whose formatted text has a space
     * at index 3 puts the caret at 5. The rewrite re-enters this watcher with formatted text,
     * which takes the else branch.
     */
    private val mobileNumberWatcher = object : TextWatcherAdapter() {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s == null || s.isEmpty()) {
                return
            }
            val reformatS = LoginActivity.formatPhoneNumber(s.toString())
            if (reformatS != s.toString()) {
                var position = start + 1
                if (reformatS[start] == ' ') {
                    //光标在空格位置
                    if (before == 0) {
                        //敲击
                        position++
                    } else {
                        //退格
                        position--
                    }
                } else if (before == 1) {
                    // A one-character deletion not at a space puts the caret back at start.
                    position--
                }
                findViewById<EditText>(R.id.account_edit_mobile_number)!!.setText(reformatS)
                findViewById<EditText>(R.id.account_edit_mobile_number)!!.setSelection(position)
            } else {
                // Next is enabled only when the formatted text is exactly 13 characters, spaces
                // included.
                setNextButtonState(reformatS.length == 13)
            }
        }
    }

    /**
     * 逐位填满四位验证码
     */
    private val captchaTextWatcher = object : TextWatcherAdapter() {
        // A box that now holds one digit gets the c1 underline and focus moves on; reaching index
        // 4 enables Next. Any other length means the box was cleared, so the current box gets c5
        // and keeps focus.
        override fun afterTextChanged(s: Editable) {
            if (s.toString().length == 1) {
                Logger.d(logTag, "afterTextChanged edit text $captchaIndex")
                mCaptchaBottoms[captchaIndex].setBackgroundColor(resources.getColor(R.color.c1))
                captchaIndex++
                setMobileCaptchaEnable(captchaIndex)
            }else {
                mCaptchaBottoms[captchaIndex].setBackgroundColor(resources.getColor(R.color.c5))
                setMobileCaptchaEnable(captchaIndex)
            }
        }
    }

    /**
     * isEmpty is sampled on key down. So only a delete pressed while the current box was already
     * empty moves captchaIndex back and clears the previous box. A delete in a filled box just
     * removes its digit through the EditText.
     */
    private val captchaKeyListener = object : View.OnKeyListener {
        private var isEmpty = false
        override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.action == KeyEvent.ACTION_UP) {
                    Logger.i(logTag, "enter delete key")
                    if (captchaIndex>= 0 && TextUtils.isEmpty(mCaptchaETs[captchaIndex].text.toString()) && captchaIndex > 0 && isEmpty) {
                        captchaIndex--
                        mCaptchaETs[captchaIndex].setText("")
                    }
                } else if (event.action == KeyEvent.ACTION_DOWN) {
                    isEmpty = TextUtils.isEmpty(mCaptchaETs[captchaIndex].text.toString())
                }
            }
            // Returning false lets the EditText still handle every key, including the delete
            // itself.
            return false
        }
    }

    /**
     * Touches on any box except the one at captchaIndex are consumed, so tapping cannot move input
     * out of order. Returning false lets the current box take focus and the keyboard.
     */
    private val captchaTouchListener = object : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (v.id) {
                R.id.edit_captcha_0 -> {
                    if (captchaIndex == 0) {
                        return false
                    }
                    return true
                }
                R.id.edit_captcha_1 -> {
                    if (captchaIndex == 1) {
                        return false
                    }
                    return true
                }
                R.id.edit_captcha_2 -> {
                    if (captchaIndex == 2) {
                        return false
                    }
                    return true
                }
                R.id.edit_captcha_3 -> {
                    if (captchaIndex == 3) {
                        return false
                    }
                    return true
                }
            }
            return false
        }
    }

    /**
     * Result of verifying the original number's code: success advances to step 2, and an error
     * shows the server message.
     */
    private val modifyCaptchaListener = object : ChannelRequest() {
        override fun onSuccess(response: TicketResponse) {
            onVerifySuccess(response)
        }

        override fun onError(response: TicketResponse, errorCode: Int) {
            ToastUtils.showText(this@ModifyMobileNumberActivity, response.errorMessage)
            mProgressDialog.dismiss()
        }

        fun onVerifySuccess(response: TicketResponse) {
            showNewNumberStep()
        }
    }

    /**
     * Shared by both code sends. Success stores the server timeout in expireSeconds and starts the
     * countdown, and after a send for the new number (step 2) it moves to step 3. onNeedCaptcha
     * opens the picture dialog, passing errorDescription as its token.
     */
    private val sendCaptchaListener = object : ProfileRequest() {
        override fun onNeedCaptcha(response: DataResponse<LoginParams>, captcha: String) {
            showPicCaptchaDialog(captcha, response.data.errorDescription)
            mProgressDialog.dismiss()
        }

        override fun onError(response: DataResponse<LoginParams>, errorCode: Int) {
            ToastUtils.showText(this@ModifyMobileNumberActivity, response.data.errorDescription)
            mProgressDialog.dismiss()
        }

        override fun onSuccess(response: DataResponse<LoginParams>) {
            expireSeconds = response.data.timeout
            findViewById<TextView>(R.id.tv_next)!!.text = getString(R.string.account_next_with_expire, expireSeconds)
            startResendCountdown()
            mProgressDialog.dismiss()
            if (step == 2) {
                showNewCaptchaStep()
            }
        }

    }

    /**
     * Result of binding the new number. Success stores the returned user and saves mobileNumber as
     * the last login number, so the next visit verifies against it, then closes the screen.
     */
    private val modifyCaptchaCallback = object : LoginRequest() {
        override fun onSuccess(response: DataResponse<MobileVerifyParams>) {
            AccountAnalytics.logChangePhoneVerifying(true)
            ToastUtils.showText(this@ModifyMobileNumberActivity, "更换成功")
            AccountSessionManager.setUserInfo(UserSession.fromAccount(response.data.result))
            AccountSessionManager.saveLastLoginMobileNumber(mobileNumber)
            mProgressDialog.dismiss()
            finish()
        }

        override fun onNeedCaptcha(response: DataResponse<MobileVerifyParams>, captcha: String) {
            showPicCaptchaDialog(captcha, response.data.errorDescription)
            mProgressDialog.dismiss()
        }

        override fun onError(response: DataResponse<MobileVerifyParams>, errorCode: Int) {
            AccountAnalytics.logChangePhoneVerifying(false)
            ToastUtils.showText(this@ModifyMobileNumberActivity, response.data.errorDescription)
            mProgressDialog.dismiss()
        }

    }

    companion object
}
