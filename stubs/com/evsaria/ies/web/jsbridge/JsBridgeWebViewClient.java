/*
 * Stand-in for the ies JS-bridge kit's WebViewClient: hands its bridge the bridge messages a page
 * sends (and only those; other links go on to the subclass) and tells it which page started.
 */
package com.evsaria.ies.web.jsbridge;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class JsBridgeWebViewClient extends WebViewClient {
    JsBridge bridge;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return bridge != null && bridge.handleUrl(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (bridge != null) {
            bridge.onPageStarted(url);
        }
    }
}
