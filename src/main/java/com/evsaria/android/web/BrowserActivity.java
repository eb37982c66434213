/*
 * Hosts a BrowserFragment that shows a web URL taken from the launching Intent, under a title bar
 * with back, close and right-text controls. initData reads the extras, decodes the URL, sets the
 * orientation and title, and finishes at once for a non-web URL. Otherwise it packs the extras
 * into the fragment's arguments and adds the fragment. The fragment's page-finished callback may
 * replace the title, and back presses step through WebView history before finishing.
 */
package com.evsaria.android.web;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsaria.android.uikit.base.BaseActivity;
import com.evsaria.android.web.url.UrlUtils;
import com.evsaria.common.utility.Logger;
import com.evsaria.common.utility.StringUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

public class BrowserActivity extends BaseActivity {
    /**
     * Uses BaseActivity's simple name, so log lines are tagged "BaseActivity".
     */
    private static final String TAG = BaseActivity.class.getSimpleName();
    protected ImageView closeButton;
    /**
     * Shared by all three title-bar controls: the right text does nothing, back runs onBackPressed
     * with its history walk, and close finishes at once.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id != R.id.right_text) {
                if (id == R.id.back) {
                    BrowserActivity.this.onBackPressed();
                } else if (id == R.id.close_all_webpage) {
                    BrowserActivity.this.finish();
                }
            }
        }
    };
    /**
     * Read from "hide_more"; when true, the right text becomes invisible but keeps its space.
     */
    private boolean hideMore;
    private int orientation = 1;
    /**
     * Held weakly, so getWebView returns null once the fragment is gone.
     */
    private WeakReference<BrowserFragment> webFragmentRef;
    private BrowserFragment.PageListener webFragmentListener = new BrowserFragment.PageListener() {
        @Override
        public void onReceivedError2(int i) {
        }

        @Override
        public void onPageStarted2() {
        }

        @Override
        public void onPageFinished2(String str) {
            // The page title replaces the bar text only when no "title" extra was passed, the page
            // title is non-empty and not about:blank, and the current title is non-empty. For
            // example, with no extra, a page finishing with "News" shows "News".
            if (TextUtils.isEmpty(BrowserActivity.this.originalTitle) && !TextUtils.isEmpty(str) && !TextUtils.equals(str, "about:blank") && !TextUtils.isEmpty(BrowserActivity.this.title)) {
                BrowserActivity.this.titleView.setText(str);
                BrowserActivity.this.title = str;
            }
        }
    };
    private String originalTitle = null;
    protected TextView rightTextView;
    protected TextView titleView;
    protected View titleBar;
    private String url = null;
    protected TextView backButton;

    @Override
    protected void onCreate(Bundle bundle) {
        requestDisableOptimizeViewHierarchy();
        super.onCreate(bundle);
        // initViews must run first because initData sets text and listeners on the views it finds.
        initViews();
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initViews() {
        this.titleBar = findViewById(R.id.title_bar);
        this.titleView = (TextView) this.titleBar.findViewById(R.id.title);
        this.backButton = (TextView) this.titleBar.findViewById(R.id.back);
        this.rightTextView = (TextView) this.titleBar.findViewById(R.id.right_text);
    }

    private String title = "";

    protected void initData() {
        String wapHeaders;
        String trackKey;
        String gdExtJson;
        String gdLabel;
        String downloadAppLogExtra;
        boolean useWebViewTitle;
        String titleExtra;
        boolean noHwAcceleration;
        Intent intent = getIntent();
        if (intent != null) {
            this.url = intent.getStringExtra("url");
            if (!TextUtils.isEmpty(this.url)) {
                try {
                    this.url = URLDecoder.decode(this.url, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    Logger.e(TAG, "URLDecoder.decode error", e);
                }
            } else {
                this.url = intent.getDataString();
            }
            // Defaults to 1, which setOrientation maps to portrait.
            this.orientation = intent.getIntExtra("orientation", 1);
            boolean booleanExtra = intent.getBooleanExtra("bundle_user_webview_title", false);
            downloadAppLogExtra = intent.getStringExtra("bundle_download_app_log_extra");
            noHwAcceleration = intent.getBooleanExtra("bundle_no_hw_acceleration", false);
            gdLabel = intent.getStringExtra("gd_label");
            gdExtJson = intent.getStringExtra("gd_ext_json");
            trackKey = intent.getStringExtra("webview_track_key");
            wapHeaders = intent.getStringExtra("wap_headers");
            this.hideMore = intent.getBooleanExtra("hide_more", false);
            useWebViewTitle = booleanExtra;
            titleExtra = null;
        } else {
            downloadAppLogExtra = null;
            gdLabel = null;
            gdExtJson = null;
            trackKey = null;
            wapHeaders = null;
            noHwAcceleration = false;
            titleExtra = null;
            useWebViewTitle = false;
        }
        // Runs even with no Intent, using the default of 1.
        setOrientation(this.orientation);
        if (intent != null) {
            titleExtra = intent.getStringExtra("title");
        }
        // The raw extra is kept apart from the shown title, so the page-finished callback can tell
        // whether a title was passed.
        this.originalTitle = titleExtra;
        if (StringUtils.isEmpty(titleExtra)) {
            titleExtra = getString(R.string.web_ss_title_browser);
        }
        this.title = titleExtra;
        this.titleView.setText(titleExtra);
        this.rightTextView.setOnClickListener(this.clickListener);
        this.backButton.setOnClickListener(this.clickListener);
        this.closeButton = (ImageView) findViewById(R.id.close_all_webpage);
        this.closeButton.setOnClickListener(this.clickListener);
        // UrlUtils decides what counts as a web URL; if it rejects the URL, the activity finishes
        // before any fragment is created.
        if (!UrlUtils.isWebUrl(this.url)) {
            finish();
            return;
        }
        // The URL, day-night flag and webview-title flag are always set; the other extras go in
        // only when non-empty, or true for the acceleration flag.
        Bundle bundle = new Bundle();
        bundle.putString("bundle_url", this.url);
        bundle.putBoolean("bundle_use_day_night", true);
        bundle.putBoolean("bundle_user_webview_title", useWebViewTitle);
        if (!StringUtils.isEmpty(trackKey)) {
            bundle.putString("webview_track_key", trackKey);
        }
        if (!TextUtils.isEmpty(downloadAppLogExtra)) {
            bundle.putString("bundle_download_app_log_extra", downloadAppLogExtra);
        }
        if (noHwAcceleration) {
            bundle.putBoolean("bundle_no_hw_acceleration", noHwAcceleration);
        }
        if (!StringUtils.isEmpty(gdLabel)) {
            bundle.putString("gd_label", gdLabel);
        }
        if (!StringUtils.isEmpty(gdExtJson)) {
            bundle.putString("gd_ext_json", gdExtJson);
        }
        if (!StringUtils.isEmpty(wapHeaders)) {
            bundle.putString("wap_headers", wapHeaders);
        }
        BrowserFragment createFragment = createFragment();
        // The listener and weak reference are set before the commit, so callbacks from the new
        // fragment reach this activity.
        createFragment.setPageListener(this.webFragmentListener);
        this.webFragmentRef = new WeakReference<>(createFragment);
        createFragment.setArguments(bundle);
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.add(R.id.browser_fragment, createFragment);
        beginTransaction.commit();
        this.backButton.setOnClickListener(this.clickListener);
        this.closeButton = (ImageView) findViewById(R.id.close_all_webpage);
        this.closeButton.setOnClickListener(this.clickListener);
        // 4 is View.INVISIBLE.
        if (this.hideMore) {
            this.rightTextView.setVisibility(4);
        }
    }

    /**
     * Maps 0 to sensor (4), 1 to portrait (1), 2 to landscape (0), and any other value to sensor.
     * For example, an extra of 7 gives sensor-driven rotation.
     */
    public void setOrientation(int i) {
        if (i == 0) {
            setRequestedOrientation(4);
        } else if (i == 1) {
            setRequestedOrientation(1);
        } else if (i != 2) {
            setRequestedOrientation(4);
        } else {
            setRequestedOrientation(0);
        }
    }

    /**
     * Subclasses can return their own fragment type; initData still applies the arguments, the
     * listener and the transaction.
     */
    protected BrowserFragment createFragment() {
        return new BrowserFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.web_activity_browser;
    }

    @Override
    public int getRootViewId() {
        return R.id.root_view;
    }

    /**
     * Returns null when no fragment was created, the weak reference was cleared, or the fragment
     * reports its WebView unavailable.
     */
    private WebView getWebView() {
        BrowserFragment browserFragment = null;
        if (this.webFragmentRef != null) {
            browserFragment = this.webFragmentRef.get();
        }
        if (browserFragment == null || !browserFragment.isWebViewAvailable()) {
            return null;
        }
        return browserFragment.webView;
    }

    @Override
    public void onBackPressed() {
        // 0 is View.VISIBLE. A hidden close button is revealed 300 ms after a back press, so later
        // presses offer a way to leave all pages at once.
        if (this.closeButton != null && this.closeButton.getVisibility() != 0) {
            this.closeButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BrowserActivity.this.closeButton.setVisibility(0);
                }
            }, 300);
        }
        WebView webView = getWebView();
        // Steps back in page history while possible; with no history or no WebView, the activity
        // finishes.
        if (webView == null || !webView.canGoBack()) {
            finish();
        } else {
            webView.goBack();
        }
    }
}
