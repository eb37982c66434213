package com.evsaria.android.web;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Pause and release of the app's web views.
 */
public class WebViewUtils {

    /**
     * Stops the page loading when its screen is going away.
     */
    public static void pauseWebView(Activity activity, WebView webView) {
        if (activity != null && webView != null && activity.isFinishing()) {
            webView.stopLoading();
        }
    }

    public static void pause(Activity activity, WebView webView) {
        pauseWebView(activity, webView);
    }

    /**
     * Takes the web view out of its parent and destroys it.
     */
    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }

    public static void release(WebView webView) {
        destroyWebView(webView);
    }
}
