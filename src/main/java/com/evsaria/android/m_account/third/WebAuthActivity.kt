/*
 * Shows a third-party authorization page in a WebView and returns the final callback URL to the
 * caller. The page URL comes from the intent data and must start with "http", or the activity
 * finishes at once. Each navigation passes through AuthWebViewClient into handleUrl, which
 * finishes with RESULT_OK and the URL in the "callback" extra once an snssdk-scheme URL appears.
 * AuthChromeClient feeds load progress to a progress bar, and a shared Handler hides it 500 ms
 * after loading completes or fails.
 */
package com.evsaria.android.m_account.third

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AnimationUtils
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import com.evsaria.android.m_account.R
import com.evsaria.android.m_account.analytics.PlatformMapper
import com.evsaria.android.uikit.base.BaseActivity
import com.evsaria.android.web.WebViewUtils
import com.evsaria.android.web.webview.SSWebView
import com.evsaria.common.utility.Logger
import com.evsaria.ies.web.jsbridge.JsBridgeHelper
import com.evsaria.ies.web.jsbridge.JsBridgeWebViewClient

class WebAuthActivity : BaseActivity() {

    /**
     * Left unset when the URL is rejected, hence the isInitialized checks in onPause and
     * onDestroy.
     */
    private lateinit var webView: SSWebView
    private lateinit var handler: Handler
    /**
     * A single Runnable instance, so removeCallbacks can cancel a pending hide.
     */
    private lateinit var hideCallback: Runnable

    override fun getLayoutId(): Int = R.layout.account_activity_web_auth

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initWebView()
    }

    @SuppressLint("SetJavaScriptEnabled", "SetTextI18n")
    private fun initWebView() {
        handler = Handler()
        hideCallback = Runnable { hideProgressBar() }
        val url = intent.dataString
        if (url != null && url.startsWith("http")) {
            // A failure to set the title is ignored so the page still loads; the title is the
            // login text followed by the platform's display name.
            try {
                val uri = Uri.parse(url)
                val contentView = findViewById<TextView>(R.id.account_web_title)!!
                contentView.text = getString(R.string.login) + PlatformMapper.toDisplayName(uri.getQueryParameter("platform"))
            } catch (ignored: Exception) {
            }

            CookieManager.getInstance().setAcceptCookie(true)
            webView = findViewById<SSWebView>(R.id.ss_webview)!!
            val webSettings = webView.settings
            webSettings.javaScriptEnabled = true
            webSettings.setSupportZoom(true)
            webSettings.setSupportMultipleWindows(false)
            webSettings.builtInZoomControls = true
            webView.webViewClient = AuthWebViewClient()
            webView.webChromeClient = AuthChromeClient()
            JsBridgeHelper.attach(webView, url)
        } else {
            finish()
        }
    }

    fun handleUrl(url: String): Boolean {
        Logger.d("AuthActivity", "loading url: $url")
        // The authorization result comes back as an snssdk-scheme URL and is handed to the caller as is
        if (url.startsWith("snssdk")) {
            try {
                val uri = Uri.parse(url)
                uri.getQueryParameter("session_key")
            } catch (ignored: Exception) {
            }

            val result = Intent()
            result.putExtra("callback", url)
            setResult(Activity.RESULT_OK, result)
            finish()
            // Returning true stops the WebView from loading the snssdk URL; any other URL returns
            // false and loads normally.
            return true
        }
        return false
    }

    fun updateProgress(progress: Int) {
        findViewById<ProgressBar>(R.id.ss_htmlprogessbar)!!.progress = progress
        // Cancels a pending hide so a new load after a finished one keeps the bar visible; the
        // fade-in plays only when the bar was not already visible.
        handler.removeCallbacks(hideCallback)
        if (findViewById<ProgressBar>(R.id.ss_htmlprogessbar)!!.visibility != View.VISIBLE) {
            val burst = AnimationUtils.loadAnimation(this, android.R.anim.fade_in)
            findViewById<ProgressBar>(R.id.ss_htmlprogessbar)!!.startAnimation(burst)
            findViewById<ProgressBar>(R.id.ss_htmlprogessbar)!!.visibility = View.VISIBLE
        }
    }

    private fun hideProgressBar() {
        if (findViewById<ProgressBar>(R.id.ss_htmlprogessbar)!!.visibility == View.VISIBLE) {
            val burst = AnimationUtils.loadAnimation(this, android.R.anim.fade_out)
            findViewById<ProgressBar>(R.id.ss_htmlprogessbar)!!.startAnimation(burst)
            findViewById<ProgressBar>(R.id.ss_htmlprogessbar)!!.visibility = View.GONE
        }
    }

    fun scheduleHideProgress() {
        handler.removeCallbacks(hideCallback)
        // Restarting the 500 ms delay means repeated completion or error reports hide the bar
        // once, 500 ms after the last report.
        handler.postDelayed(hideCallback, 500)
    }

    override fun onPause() {
        super.onPause()
        if (::webView.isInitialized) WebViewUtils.pause(this, webView)
    }

    override fun onDestroy() {
        if (::webView.isInitialized) WebViewUtils.release(webView)
        super.onDestroy()
    }

    inner class AuthWebViewClient : JsBridgeWebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return handleUrl(url)
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            scheduleHideProgress()
        }

        @TargetApi(8)
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            Logger.w("AuthActivity", "ssl error: $error")
            // Cancelling refuses the page on any certificate error instead of proceeding.
            handler.cancel()
        }
    }

    inner class AuthChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            updateProgress(newProgress)
            // Only progress of 100 or more schedules the hide; lower values cancel a pending hide
            // through updateProgress.
            if (newProgress >= 100) {
                scheduleHideProgress()
            }
        }
    }
}
