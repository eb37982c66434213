package com.evsaria.android.web.webview;

import android.app.Activity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Sets up a web view for the app's pages: script and DOM storage for the JS bridge, geolocation
 * (asked through the chrome client), and software drawing when hardware acceleration is off.
 */
public class WebViewConfigurator {
    private boolean hardwareAccelerationEnabled = true;

    public static WebViewConfigurator with(Activity activity) {
        return new WebViewConfigurator();
    }

    public WebViewConfigurator setHardwareAccelerationEnabled(boolean enabled) {
        this.hardwareAccelerationEnabled = enabled;
        return this;
    }

    public void apply(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        if (!hardwareAccelerationEnabled) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
