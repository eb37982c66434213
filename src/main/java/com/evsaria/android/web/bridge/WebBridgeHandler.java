/*
 * Answers the page's "config" bridge call by looking up which bridge calls the partner site may
 * use; it also owns the bridge's lifecycle and a geolocation permission dialog.
 * handleConfigRequest either replies at once through the response callback, or, when
 * JsConfigManager has started a fetch, records the call in pendingKey and pendingRequest. The
 * manager's listener callback later reaches onConfigResult, which replies only if the key still
 * matches and the WebView is still on that partner's host. Every handler sits in a static weak
 * container and is registered as a listener; release undoes both.
 */
package com.evsaria.android.web.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import com.ss.android.socialbase.basenetwork.utils.NetworkUtils;
import com.evsaria.android.web.R;
import com.evsaria.common.utility.Logger;
import com.evsaria.common.utility.StringUtils;
import com.evsaria.common.utility.collection.WeakContainer;
import com.evsaria.common.utility.collection.WeakHandler;
import com.evsaria.ies.web.jsbridge.JsBridge;
import com.evsaria.ies.web.jsbridge.JsCallHandler;
import com.evsaria.ies.web.jsbridge.JsMsg;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WebBridgeHandler implements JsConfigManager.ConfigListener, WeakHandler.IHandler, JsCallHandler {

    private static final String TAG = WebBridgeHandler.class.getSimpleName();
    /**
     * Weak, so handlers that were never released can still be collected; used to fan config
     * results out to all handlers.
     */
    protected static WeakContainer<WebBridgeHandler> instances = new WeakContainer<>();
    protected Handler handler;
    protected JsBridge bridge;
    protected JsConfigManager configManager;
    private List<String> allowedApis = new ArrayList<>();
    private JsConfig cachedConfig = null;
    /**
     * The key and call waiting for an asynchronous config. Both are set together and cleared
     * together, and each new config request replaces them.
     */
    private String pendingKey;
    private JsMsg pendingRequest;
    protected WeakReference<AlertDialog> geoDialog;
    protected WeakReference<Context> contextRef;
    protected List<String> allowedDomains;
    protected com.evsaria.ies.web.jsbridge.JsResponseCallback responseCallback;

    public WebBridgeHandler(Context context) {
        this.contextRef = new WeakReference<>(context);
        this.handler = new WeakHandler(Looper.getMainLooper(), this);

        if (context != null) {
            this.configManager = JsConfigManager.getInstance(context);
            this.configManager.addListener(this);
        }
        instances.add(this);
    }

    @Override
    public void onConfigLoaded(String key, JsConfig config, String partnerDomain) {
        if (Logger.debug()) {
            Logger.d(TAG, "onJsConfigLoaded " + key);
        }
        // Every handler is a listener and each delivery loops over all handlers, so a handler may
        // get the same result once per live handler. The first match clears its pending call, so
        // repeats return early.
        for (WebBridgeHandler instance : instances) {
            if (instance != null) {
                instance.onConfigResult(key, config, partnerDomain);
            }
        }
    }

    protected void onBridgeReady(JsBridge bridge) {

    }

    private void registerPlugins(JsBridge jsBridge) {
        JsPluginRegistry.getInstance().attachPlugins(this.contextRef, jsBridge);
    }

    public List<String> getAllowedApis() {
        return this.allowedApis;
    }

    @Override
    public void handleJsCall(JsMsg jsCall, JSONObject result, String params, com.evsaria.ies.web.jsbridge.JsResponseCallback responseCallback) {
        try {
            this.responseCallback = responseCallback;
            if (this.responseCallback != null) {
                handleConfigRequest(jsCall, result, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean canHandle(JsMsg jsCall) {
        // Takes only config calls that carry a callback id, since the reply must be routed back to
        // one JS callback.
        return jsCall != null && "call".equals(jsCall.type) && "config".equals(jsCall.func) && !StringUtils.isEmpty(jsCall.callbackId);
    }

    /**
     * Plugins are attached before onBridgeReady, so subclasses see a bridge with its plugins
     * already in place.
     */
    public void setBridge(JsBridge jsBridge) {
        this.bridge = jsBridge;
        if (this.bridge != null) {
            this.registerPlugins(this.bridge);
            this.onBridgeReady(this.bridge);
        }
    }

    @Override
    public void handleMsg(Message message) {
        if (message != null) {
            int what = message.what;
        }
    }

    /**
     * Leaves the fan-out and the manager's listeners and drops the callback, so a fetch finishing
     * later cannot reply through this handler.
     */
    public void release() {
        this.instances.remove(this);

        if (this.bridge != null) {
            this.bridge.release();
            this.bridge = null;
        }
        if (this.configManager != null) {
            this.configManager.removeListener(this);
        }

        this.responseCallback = null;
    }

    /**
     * Null when the context was collected or is not an Activity, such as an application context.
     */
    protected Activity getActivity() {
        Context context = null;
        if (this.contextRef != null) {
            context = this.contextRef.get();
        }

        if (context != null && context instanceof Activity) {
            return (Activity) context;
        } else {
            return null;
        }
    }

    public void sendToJs(String name, JSONObject message) {
        if (this.bridge != null) {
            this.bridge.sendJsEvent(name, message);
        }
    }

    private void onConfigResult(String targetKey, JsConfig config, String partnerDomain) {
        // A result for another key, or one arriving after the pending call was replaced or
        // cleared, is ignored.
        if (targetKey != null && targetKey.equals(pendingKey) && pendingRequest != null) {
            JsMsg jsCall = pendingRequest;
            pendingKey = null;
            pendingRequest = null;

            WebView webView = null;

            if (this.bridge != null) {
                webView = this.bridge.getWebView();
            }

            String url = null;
            if (webView != null) {
                url = webView.getUrl();
            }

            // No reply is sent when the page is gone or not http(s); the pending call has already
            // been cleared.
            if (StringUtils.isEmpty(url) || !isHttpUrl(url)) {
                return;
            }

            try {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();

                // Replies only while the page is still on the host the config was fetched for.
                // Success gives code 1 with the call list; a failed fetch gives code 0 with a null
                // list.
                if (host != null && host.equals(partnerDomain)) {
                    JSONObject result = new JSONObject();
                    result.put("code", config != null ? 1 : 0);
                    List<String> callList = config != null ? config.callList : null;

                    if (this.responseCallback != null) {
                        this.responseCallback.onResponse(callList, jsCall, result);
                    }

                    cachedConfig = config;
                }
            } catch (Exception ex) {
            }
        }
    }

    public static boolean isHttpUrl(String url) {
        return !StringUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * The third argument is used as the page URL, and its host becomes the partner domain. Returns
     * true when a reply was sent now. False means either the URL is not http(s) and nothing was
     * sent, or a fetch is pending.
     */
    private boolean handleConfigRequest(JsMsg jsCall, JSONObject result, String url) throws Exception {
        JSONObject data = jsCall.params;
        String clientID = null;
        boolean hasResult = false;

        this.pendingKey = null;
        this.pendingRequest = null;

        if (data != null) {
            // Accepts either client_id or clientID, preferring client_id when both are present.
            if (data.has("client_id")) {
                clientID = data.optString("client_id");
            } else {
                clientID = data.optString("clientID");
            }
        }

        if (StringUtils.isEmpty(clientID) || this.configManager == null) {
            result.put("code", 0);
            if (this.responseCallback != null) {
                this.responseCallback.onResponse(null, jsCall, result);
            }
            return true;
        }

        if (StringUtils.isEmpty(url)) {
            result.put("code", 0);
            if (this.responseCallback != null) {
                this.responseCallback.onResponse(null, jsCall, result);
            }
            return true;
        }

        String partner = null;
        try {
            Uri uri = Uri.parse(url);
            partner = uri.getHost();
        } catch (Exception ignore) {
        }

        // URLs the bridge accepts as its own get code 1 at once with no call list, skipping the
        // partner lookup.
        if (shouldIntercept(url)) {
            result.put("code", 1);
            if (this.responseCallback != null) {
                this.responseCallback.onResponse(null, jsCall, result);
            }

            return true;
        } else if (!isHttpUrl(url)) {
            return false;
        }

        JsConfig config = this.configManager.getConfig(partner, clientID);
        // Null with no network means no fetch was queued, so the call fails now rather than being
        // left pending.
        if (config == null && !NetworkUtils.isNetworkAvailable(this.getActivity())) {
            result.put("code", 0);

            if (this.responseCallback != null) {
                this.responseCallback.onResponse(null, jsCall, result);
            }

            return true;
        } else if (config != null) {
            this.cachedConfig = config;
            result.put("code", 1);
            if (this.responseCallback != null) {
                this.responseCallback.onResponse(config.callList, jsCall, result);
            }

            return true;
        }

        // Config is being fetched; the answer is sent from onConfigResult.
        String pendingKey = JsConfig.buildKey(partner, clientID);
        // The same key getConfig built, so onConfigResult can match the manager's callback.
        this.pendingKey = pendingKey;
        this.pendingRequest = jsCall;

        return hasResult;
    }

    public List<String> getAllowedDomains() {
        if (this.allowedDomains == null) {
            this.allowedDomains = new ArrayList<>();
        }

        this.allowedDomains.add(".host.example");
        return this.allowedDomains;
    }

    public boolean shouldIntercept(String url) {
        // Defers to the bridge's own URL check; false when no bridge is set.
        return bridge != null && this.bridge.isSafeUrl(url);
    }

    /**
     * Keeps at most one dialog: a showing one is dismissed before the new one replaces the weak
     * reference.
     */
    public void showGeoPermissionDialog(final String origin, final GeolocationPermissions.Callback callback) {
        if (StringUtils.isEmpty(origin) || callback == null) {
            return;
        }

        Activity activity = this.getActivity();

        if (activity != null) {
            AlertDialog alertDialog = this.geoDialog != null ? this.geoDialog.get() : null;
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.web_geo_dlg_title);
            builder.setMessage(activity.getString(R.string.web_geo_dlg_message, origin));
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        // Disallow denies without remembering; Allow grants and asks WebView to
                        // retain the choice for this origin.
                        callback.invoke(origin, false, false);
                        dialog.dismiss();
                    } else if (which == DialogInterface.BUTTON_POSITIVE) {
                        callback.invoke(origin, true, true);
                        dialog.dismiss();
                    }
                }
            };
            builder.setNegativeButton(R.string.web_geo_dlg_disallow, onClickListener);
            builder.setPositiveButton(R.string.web_geo_dlg_allow, onClickListener);
            // Stops back presses and outside taps from closing the dialog without a choice being
            // passed to the callback.
            builder.setCancelable(false);

            alertDialog = builder.show();
            // Held weakly so the dialog does not keep the Activity alive; dismissGeoDialog uses it
            // to close a dialog that is still showing.
            this.geoDialog = new WeakReference<>(alertDialog);
        }
    }

    public void dismissGeoDialog() {
        AlertDialog alertDialog = this.geoDialog != null ? this.geoDialog.get() : null;
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }
}
