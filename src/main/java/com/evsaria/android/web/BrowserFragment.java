/*
 * Hosts a WebView inside a fragment and wires it to a JavaScript bridge, a URL scheme dispatcher,
 * an offline resource store, a progress bar and a fullscreen video container. onCreateView
 * inflates the layout and creates the chrome client. onActivityCreated then reads the fragment
 * arguments, configures cookies, hardware acceleration and cache mode, builds the bridge and loads
 * the start URL. The lifecycle callbacks forward resume and pause to the WebView and tell the page
 * when it becomes visible or hidden. Page start, error and finish events reach an optional
 * PageListener.
 */
package com.evsaria.android.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.evsaria.android.utils.MetaDataReader;
import com.evsaria.android.web.bridge.WebBridgeHandler;
import com.evsaria.android.web.gecko.WebOfflineManager;
import com.evsaria.android.web.scheme.SchemeDispatcher;
import com.evsaria.android.web.url.UrlUtils;
import com.evsaria.android.web.webview.SSWebView;
import com.evsaria.android.web.webview.WebViewConfigurator;
import com.evsaria.common.utility.Logger;
import com.evsaria.common.utility.StringUtils;
import com.evsaria.common.utility.UIUtils;
import com.evsaria.common.utility.collection.WeakHandler;
import com.evsaria.common.web.WebViewLifecycle;
import com.evsaria.ies.uikit.base.BaseFragment;
import com.evsaria.ies.uikit.layout.FullscreenVideoFrame;
import com.evsaria.ies.web.jsbridge.JsBridge;
import com.evsaria.ies.web.jsbridge.JsBridgeHelper;
import com.evsaria.ies.web.jsbridge.JsBridgeWebViewClient;
import com.evsaria.ies.weboffline.OfflineResourceStore;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserFragment extends BaseFragment implements WeakHandler.IHandler {

  public WebView webView;
  private ProgressBar progressBar;
  protected String url;

  protected boolean hasLoadError;
  protected PageListener pageListener;

  private JsBridge jsBridge;
  private WebBridgeHandler webHelper;
  /**
   * Holds the parsed "wap_headers" argument; stays null when the argument is absent, empty or not
   * valid JSON.
   */
  private JSONObject wapHeaders;
  private SchemeDispatcher urlHandler;

  Context context;
  Handler handler;
  /**
   * Runnable posted on handler by scheduleHideProgress; both are created in onActivityCreated, so
   * scheduling before then would hit a null handler.
   */
  Runnable hideProgressTask;

  FullscreenVideoFrame customViewContainer;
  /**
   * Non-null only while a fullscreen custom view is attached to customViewContainer;
   * customViewCallback is the callback that must be told when that view is hidden.
   */
  View customView;
  WebChromeClient.CustomViewCallback customViewCallback;
  BrowserChromeClient chromeClient;

  String packageName;
  boolean userWebViewTitle = false;
  private boolean customViewEnabled = true;
  /**
   * Set to true by the web view client whenever the WebView reports a visited-history update.
   */
  boolean historyUpdated = false;
  public boolean loading = false;

  private boolean appCacheEnabled = false;
  private boolean noCache = false;
  /**
   * False until the first onResume completes, so the first resume sends no visibility event and
   * only later resumes send visible=true.
   */
  private boolean resumed = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(getLayoutId(), container, false);
    progressBar = (ProgressBar) view.findViewById(R.id.ss_htmlprogessbar);
    // The chrome client is created in this method, before onActivityCreated passes it to the
    // bridge, so the layout must be inflated before the bridge is built.
    webView = findWebView(view);
    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    customViewContainer = (FullscreenVideoFrame) view.findViewById(R.id.customview_layout);
    chromeClient = new BrowserChromeClient();
    // Lets the container's own exit-fullscreen action tear down the video through the same
    // onHideCustomView path the WebView uses.
    customViewContainer.setListener(new FullscreenVideoFrame.Listener() {
      @Override
      public void onExitFullscreen() {
        if (chromeClient != null) {
          chromeClient.onHideCustomView();
        }
      }
    });
    return view;
  }

  protected int getLayoutId() {
    return R.layout.web_fragment_browser;
  }

  protected SSWebView findWebView(View view) {
    return (SSWebView) view.findViewById(R.id.ss_webview);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    hideProgressTask = new Runnable() {
      @Override
      public void run() {
        hideProgress();
      }
    };
    handler = new WeakHandler(this);
    context = getActivity();

    boolean noHardwareAcceleration = false;

    Bundle extra = getArguments();
    // Defaults to an empty string when there are no arguments or the key is missing, so the load
    // at the end of the method never receives null.
    String url = "";
    if (extra != null) {
      noHardwareAcceleration = extra.getBoolean("bundle_no_hw_acceleration", false);
      appCacheEnabled = extra.getBoolean("bundle_enable_app_cache", false);
      noCache = extra.getBoolean("bundle_load_no_cache", false);
      url = extra.getString("bundle_url");
      if (url == null) {
        url = "";
      }
      packageName = extra.getString("bundle_package_name");
      userWebViewTitle = extra.getBoolean("bundle_user_webview_title", false);
      String wapHeadersJson = extra.getString("wap_headers");
      try {
        // Empty strings skip parsing entirely; a parse failure leaves wapHeaders unchanged.
        if (!StringUtils.isEmpty(wapHeadersJson)) {
          wapHeaders = new JSONObject(wapHeadersJson);
        }
      } catch (JSONException e) {
        // malformed headers are ignored
      }
    }

    // 接受服务器端的 cookie
    CookieManager.getInstance().setAcceptCookie(true);

    WebViewConfigurator.with(getActivity())
      .setHardwareAccelerationEnabled(!noHardwareAcceleration)
      .apply(webView);
    // noCache takes priority: with both flags set the mode is LOAD_NO_CACHE, with only
    // appCacheEnabled it is LOAD_CACHE_ELSE_NETWORK, and with neither it is LOAD_DEFAULT.
    if (noCache) {
      webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    } else {
      webView.getSettings().setCacheMode(appCacheEnabled?WebSettings.LOAD_CACHE_ELSE_NETWORK:
          WebSettings.LOAD_DEFAULT);
    }
    // Remote debugging of web contents is turned on only when the channel metadata value is
    // exactly "local_test"; the value is read twice, once for the null check and once for the
    // comparison.
    if (getUmengChannel(getActivity().getApplicationContext())!=null &&
        getUmengChannel(getActivity().getApplicationContext()).equals("local_test")) {
      WebView.setWebContentsDebuggingEnabled(true);
    }
    urlHandler = new SchemeDispatcher(context);

    // Must run before the bridge is built, because the bridge takes its allowed domains and
    // allowed APIs from webHelper.
    initWebHelper();
    jsBridge = JsBridge.create(webView)
      .setProtocol("bds")
      .setWebViewClient(new BrowserWebViewClient())
      .setWebChromeClient(chromeClient)
      .setBridgeHandler(webHelper)
      .setAllowedDomains(webHelper.getAllowedDomains());
    // Helper and bridge refer to each other, so the bridge is handed back to the helper only after
    // it exists.
    webHelper.setBridge(jsBridge);
    jsBridge.setAllowedApis(webHelper.getAllowedApis());
    jsBridge.setCallbackPrefix("javascript:JSBridge");
    jsBridge.setCallbackMethod("_handleMessageFromApp");

    // Records only the start URL; later calls to loadUrl(String, boolean) do not update this
    // field.
    this.url = url;
    JsBridgeHelper.loadUrl(webView, url);
  }

  /**
   * Keeps an existing helper, and falls back to a default WebBridgeHandler when a subclass's
   * createWebHelper returns null.
   */
  protected void initWebHelper() {
    if (webHelper == null) {
      webHelper = createWebHelper();
      if (webHelper == null) {
        webHelper = new WebBridgeHandler(context);
      }
    }
  }

  protected WebBridgeHandler createWebHelper() {
    return new WebBridgeHandler(context);
  }

  private String getUmengChannel(Context context) {
    return MetaDataReader.getInstance(context).getString("meta_umeng_channel", "");
  }

  public void loadUrl(String url) {
    loadUrl(url, false);
  }

  /**
   * Does nothing when the WebView is gone; with clearHistoryBeforeLoad set, history is cleared
   * 1000 ms after the load is issued rather than before it.
   */
  public void loadUrl(String url, boolean clearHistoryBeforeLoad) {
    if (webView != null) {
      url = com.ss.ttnet.a.a.a(getActivity()).d(url);
      JsBridgeHelper.loadUrl(webView, url);
      if (clearHistoryBeforeLoad) {
        webView.postDelayed(new Runnable() {

          @Override
          public void run() {
            clearHistory();
          }
        }, 1000);
      }
    }
  }

  public boolean isWebViewAvailable() {
    return webView != null;
  }

  public void clearHistory() {
    if (webView != null) {
      webView.clearHistory();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (chromeClient != null) {
      chromeClient.handleActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Resumes the WebView, then repaints the background white, and only afterwards notifies the
    // page.
    WebViewLifecycle.resume(webView);
    resetBackground();
    if (resumed) {
      notifyPageVisibility(true);
    }
    resumed = true;
  }

  @Override
  public void onPause() {
    super.onPause();
    WebViewLifecycle.pause(webView);
    WebViewUtils.pauseWebView(getActivity(), webView);
    notifyPageVisibility(false);
  }

  /**
   * Sends {"visible": true|false} to the page as a "pageVisibility" event; nothing is sent without
   * a helper, and any exception is printed so a lifecycle callback never fails because of it.
   */
  private void notifyPageVisibility(boolean visible) {
    try {
      final JSONObject data = new JSONObject();
      if (webHelper != null) {
        data.put("visible", visible);
        webHelper.sendToJs("pageVisibility", data);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    // The helper is released before the WebView is destroyed.
    super.onDestroy();
    if (webHelper != null) {
      webHelper.release();
    }
    WebViewUtils.destroyWebView(webView);
  }

  protected void resetBackground() {
    webView.setBackgroundColor(Color.WHITE);
  }

  /**
   * Marks the page as loading and updates the bar; if shouldShowProgress returns false the bar is
   * hidden on every progress event instead of shown.
   */
  public void setProgress(int newProgress) {
    loading = true;
    if (progressBar != null) {
      progressBar.setProgress(newProgress);

      if (!shouldShowProgress()) {
        progressBar.setVisibility(android.view.View.GONE);
      } else if (progressBar.getVisibility() != android.view.View.VISIBLE) {
        progressBar.setVisibility(android.view.View.VISIBLE);
      }
    }
  }

  public void hideProgress() {
    loading = false;
    // Hides the bar only when progress display is enabled; when it is disabled, setProgress has
    // already hidden it.
    if (progressBar != null && progressBar.getVisibility() == android.view.View.VISIBLE) {
      if (shouldShowProgress()) {
        progressBar.setVisibility(android.view.View.GONE);
      }
    }
  }


  /**
   * 是否显示进度条
   */
  protected boolean shouldShowProgress() {
    // Subclasses override this to suppress the bar; the default always shows it.
    return true;
  }

  public void scheduleHideProgress() {
    // Removing the pending task first collapses repeated calls, such as a 100% progress event
    // followed by an error, into a single hide 500 ms after the last call.
    handler.removeCallbacks(hideProgressTask);
    handler.postDelayed(hideProgressTask, 500);
  }

  class BrowserChromeClient extends FragmentChromeClient {

    BrowserChromeClient() {
      super(BrowserFragment.this);
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
      setProgress(progress);
      // Progress of 100 or more starts the delayed hide, so the full bar stays visible for half a
      // second.
      if (progress >= 100) {
        scheduleHideProgress();
      }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
      super.onReceivedTitle(view, title);
      // The activity title changes only when the flag is set, the fragment is attached, and the
      // title is non-empty and not "about:blank".
      if (userWebViewTitle && getActivity() != null && !StringUtils.isEmpty(title) && !TextUtils.equals(title, "about:blank")) {
        getActivity().setTitle(title);
      }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
      // When disabled, the request is ignored without calling the callback.
      if (!customViewEnabled) {
        return;
      }
      // if a view already exists then immediately terminate the new one
      if (customView != null) {
        callback.onCustomViewHidden();
        return;
      }

      FragmentActivity frontActivity = getActivity();

      customViewCallback = callback;
      customViewContainer.addView(view);
      customView = view;
      // Orientation is requested with true on entering fullscreen and with false in
      // onHideCustomView when leaving it.
      UIUtils.requestOrienation(frontActivity, true);
      customViewContainer.setVisibility(View.VISIBLE);
      customViewContainer.requestFocus();
    }

    @Override
    public void onHideCustomView() {
      // A hide request with no view attached only drops any stored callback.
      if (customView == null) {
        customViewCallback = null;
        return;
      }

      customViewContainer.setVisibility(View.GONE);
      customViewContainer.removeView(customView);
      UIUtils.requestOrienation(getActivity(), false);
      // customView is cleared before the callback runs, so a hide request triggered from inside
      // the callback returns early.
      customView = null;
      customViewCallback.onCustomViewHidden();
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
      if (Logger.debug()) {
        Logger.d("BrowserFragment", message + " -- line " + lineNumber);
      }
      // A console message equal to the DOM-ready URL after trimming is treated as a ready signal
      // and reported as a page finish with an empty title.
      if (message != null && message.trim().equals(getDomReadyUrl()) && pageListener != null) {
        pageListener.onPageFinished2("");
      }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
      // Geolocation prompts go to the helper; without one, the prompt is not answered.
      if (webHelper != null) {
        webHelper.showGeoPermissionDialog(origin, callback);
      }
    }


    @Override
    public void onGeolocationPermissionsHidePrompt() {
      if (webHelper != null) {
        webHelper.dismissGeoDialog();
      }
    }
  }

  /**
   * The weak handler is used only to post hideProgressTask, so no messages need handling here.
   */
  @Override
  public void handleMsg(Message msg) {

  }

  class BrowserWebViewClient extends JsBridgeWebViewClient {

    @Override
    public void onLoadResource(WebView view, String url) {
      if (Logger.debug()) {
        if (!UrlUtils.isWebUrl(url)) {
          Logger.d("BrowserFragment", "onLoadResource " + url);
        }
      }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // The bridge client gets the first chance at the URL, and the scheme dispatcher is asked
      // only if the bridge does not intercept it; true is returned if either one handles it.
      boolean intercept = super.shouldOverrideUrlLoading(view, url);
      if (!intercept) {
        intercept = urlHandler.dispatch(url);
      }
      return intercept;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      WebResourceResponse response = null;
      // A hit in the offline store is served directly; a missing store or a miss falls through to
      // the bridge client's own interception.
      OfflineResourceStore store = WebOfflineManager.getInstance().getOfflineManager();
      if (store != null) {
        response = store.getResponse(url);
        if (response != null) {
          return response;
        }
      }
      response = super.shouldInterceptRequest(view, url);
      return response;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      scheduleHideProgress();
      if (pageListener != null) {
        pageListener.onReceivedError2(errorCode);
      }
      // Stays true until the next onPageStarted resets it.
      hasLoadError = true;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
      if (Logger.debug()) {
        Logger.v("BrowserFragment", "doUpdateVisitedHistory " + view.getUrl() + " " + url + " " + isReload);
      }
      super.doUpdateVisitedHistory(view, url, isReload);
      historyUpdated = true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      if (Logger.debug()) {
        Logger.v("BrowserFragment", "onPageStarted " + url);
      }
      if (pageListener != null) {
        pageListener.onPageStarted2();
      }
      // Reset after onPageStarted2 runs, so the listener still sees the previous page's error flag
      // at that point.
      hasLoadError = false;
      onPageLoadStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      if (Logger.debug()) {
        Logger.v("BrowserFragment", "onPageFinished " + url);
      }
      if (pageListener != null) {
        // The listener receives the WebView's current title before the bridge client's own
        // onPageFinished runs.
        pageListener.onPageFinished2(view.getTitle());
      }
      super.onPageFinished(view, url);
    }
  }

  /**
   * Subclasses can change which console message counts as DOM ready; the default uses the same
   * "bds" scheme as the bridge protocol.
   */
  protected String getDomReadyUrl() {
    return "bds://domReady";
  }

  /**
   * 页面开始加载
   */
  protected void onPageLoadStarted() {

  }

  /**
   * A null listener is allowed; every call site checks for null.
   */
  public void setPageListener(PageListener pageListener) {
    this.pageListener = pageListener;
  }

  /**
   * onPageFinished2 can fire twice for one page: once with an empty title from the DOM-ready
   * console message and once with the page title from onPageFinished.
   */
  public interface PageListener {
    void onPageStarted2();

    void onReceivedError2(int errorCode);

    void onPageFinished2(String title);
  }

}
