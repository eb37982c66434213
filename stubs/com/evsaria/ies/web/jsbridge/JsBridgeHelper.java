/*
 * Stand-in for the ies JS-bridge kit's JsBridgeHelper: opens a URL in a web view.
 */
package com.evsaria.ies.web.jsbridge;

import android.text.TextUtils;
import android.webkit.WebView;

public class JsBridgeHelper {
    public static void loadUrl(WebView webView, String url) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Opens the page in a web view whose clients are already set.
     */
    public static void attach(WebView webView, String url) {
        loadUrl(webView, url);
    }
}
