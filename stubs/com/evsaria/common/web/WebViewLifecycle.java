/*
 * Stand-in for the common web library's WebViewLifecycle: passes the page's resume and pause on to
 * its WebView.
 */
package com.evsaria.common.web;

import android.webkit.WebView;

public class WebViewLifecycle {
    public static void resume(WebView webView) {
        if (webView != null) {
            webView.onResume();
        }
    }

    public static void pause(WebView webView) {
        if (webView != null) {
            webView.onPause();
        }
    }
}
