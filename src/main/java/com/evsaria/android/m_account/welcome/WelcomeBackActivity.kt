/*
 * Shows a welcome-back popup for the user stored in AccountSessionManager.welcomeBack. It puts
 * userName in the title, avatarUrl in a description with highlighted numbers, and mobileNumber on
 * the confirm button. Confirming logs a click, routes to the user's platforms value and closes the
 * screen; the close icon just finishes it.
 */
package com.evsaria.android.m_account.welcome

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.evsaria.android.m_account.AccountSessionManager
import com.evsaria.android.m_account.R
import com.evsaria.android.m_account.analytics.AccountAnalytics
import com.evsaria.android.m_account.user.UserInfo2
import com.evsaria.android.uikit.base.BaseActivity
import com.evsaria.router.Router
import java.util.regex.Pattern

class WelcomeBackActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.account_activity_welcome_back

    override fun configureWindowFeatures() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    /**
     * Runs on every resume, so the views are filled again and the show event is logged each time
     * the screen comes back. If welcomeBack is null, only the close listener is set.
     */
    override fun onResume() {
        super.onResume()
        val userInfo = AccountSessionManager.welcomeBack
        if (userInfo != null) {
            findViewById<TextView>(R.id.account_tv_welcome_title)!!.text = userInfo.userName
            showDescriptionWithHighlights(userInfo.avatarUrl)
            findViewById<TextView>(R.id.account_tv_welcome_confirm)!!.text = userInfo.mobileNumber
            findViewById<TextView>(R.id.account_tv_welcome_confirm)!!.setOnClickListener(
                    ConfirmClickListener(userInfo, this))
        }
        findViewById<ImageView>(R.id.account_iv_welcome_close)!!.setOnClickListener { finish() }
        AccountAnalytics.logPopupShow()
    }

    /**
     * The pattern matches numbers that start with 1-9, or "0." followed by digits ending in a
     * nonzero digit. For "20.5 or 0.50" it colours "20.5" and "0.5", while a lone "0" stays plain.
     */
    private fun showDescriptionWithHighlights(description: String) {
        val spannable = SpannableString(description)
        // 高亮描述中的数字
        val matcher = Pattern.compile("([1-9]\\d*\\.?\\d*)|(0\\.\\d*[1-9])").matcher(spannable)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            spannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.c1)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        findViewById<TextView>(R.id.account_tv_welcome_desc)!!.text = spannable
    }

    /**
     * Keeps the activity so it can be finished after the route opens; this prevents the popup from
     * staying under the new screen.
     */
    private class ConfirmClickListener(private val userInfo: UserInfo2, private val activity: WelcomeBackActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            AccountAnalytics.logPopupClick()
            Router.buildRoute(activity, userInfo.platforms).open()
            activity.finish()
        }
    }
}
