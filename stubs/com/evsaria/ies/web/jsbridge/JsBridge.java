/*
 * Stand-in for the ies JS-bridge kit's JsBridge. A page calls the app by loading
 * <protocol>://dispatch_message/?message=<JSON of a JsMsg>; the bridge's WebViewClient hands such
 * URLs here. A call goes to the bridge handler when it claims it, else to the module registered
 * under its func name. The answer goes back by loading
 * <callbackPrefix>.<callbackMethod>({"__msg_type":"callback","__callback_id":..,"__params":{..}})
 * in the web view, events as {"__msg_type":"event","__event_id":..,"__params":{..}}.
 * A page whose host lies in an allowed domain may call every module; other pages only the
 * allowed APIs and the functions the handler granted them (config).
 */
package com.evsaria.ies.web.jsbridge;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class JsBridge implements JsResponseCallback {
    private static final String TAG = "JsBridge";
    private static final String DISPATCH_HOST = "dispatch_message";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeModule> modules = new ConcurrentHashMap<>();
    private final Set<String> grantedCalls = ConcurrentHashMap.newKeySet();
    private WebView webView;
    private String protocol = "bridge";
    private String callbackPrefix = "javascript:JSBridge";
    private String callbackMethod = "_handleMessageFromApp";
    private JsCallHandler bridgeHandler;
    private List<String> allowedDomains = new ArrayList<>();
    private List<String> allowedApis = new ArrayList<>();
    private String pageUrl;

    private JsBridge(WebView webView) {
        this.webView = webView;
    }

    public static JsBridge create(WebView webView) {
        return new JsBridge(webView);
    }

    public JsBridge setProtocol(String protocol) {
        this.protocol = protocol;
        return this;
    }

    public JsBridge setWebViewClient(WebViewClient client) {
        if (client instanceof JsBridgeWebViewClient) {
            ((JsBridgeWebViewClient) client).bridge = this;
        }
        webView.setWebViewClient(client);
        return this;
    }

    public JsBridge setWebChromeClient(WebChromeClient client) {
        webView.setWebChromeClient(client);
        return this;
    }

    public JsBridge setBridgeHandler(JsCallHandler handler) {
        this.bridgeHandler = handler;
        return this;
    }

    public JsBridge setAllowedDomains(List<String> domains) {
        this.allowedDomains = domains;
        return this;
    }

    public JsBridge setAllowedApis(List<String> apis) {
        this.allowedApis = apis;
        return this;
    }

    public JsBridge setCallbackPrefix(String prefix) {
        this.callbackPrefix = prefix;
        return this;
    }

    public JsBridge setCallbackMethod(String method) {
        this.callbackMethod = method;
        return this;
    }

    public void addJsbridgePluginReference(String name, BridgeModule module) {
        modules.put(name, module);
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Whether the URL's host is one of the allowed domains or lies under one.
     */
    public boolean isSafeUrl(String url) {
        String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        if (host == null || allowedDomains == null) {
            return false;
        }
        for (String domain : allowedDomains) {
            String bare = domain.startsWith(".") ? domain.substring(1) : domain;
            if (host.equals(bare) || host.endsWith("." + bare)) {
                return true;
            }
        }
        return false;
    }

    void onPageStarted(String url) {
        pageUrl = url;
        grantedCalls.clear();
    }

    /**
     * Takes a bridge message URL and dispatches its message; false for any other URL.
     */
    boolean handleUrl(String url) {
        if (url == null || webView == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (!protocol.equals(uri.getScheme()) || !DISPATCH_HOST.equals(uri.getHost())) {
            return false;
        }
        try {
            JsMsg msg = JsMsg.parse(new JSONObject(uri.getQueryParameter("message")));
            if ("call".equals(msg.type)) {
                dispatch(msg);
            }
        } catch (Exception e) {
            Log.w(TAG, "bad bridge message " + url, e);
        }
        return true;
    }

    private void dispatch(JsMsg msg) throws Exception {
        if (bridgeHandler != null && bridgeHandler.canHandle(msg)) {
            bridgeHandler.handleJsCall(msg, new JSONObject(), pageUrl, this);
            return;
        }
        BridgeModule module = modules.get(msg.func);
        boolean allowed = isSafeUrl(pageUrl) || (allowedApis != null && allowedApis.contains(msg.func))
                || grantedCalls.contains(msg.func);
        JSONObject response = new JSONObject();
        if (module == null || !allowed) {
            Log.w(TAG, "call refused: " + msg.func);
            response.put("code", 1);
            respond(msg.callbackId, response);
            return;
        }
        JsRequest request = new JsRequest(msg.params, msg.callbackId);
        try {
            module.handle(request, response);
        } catch (Exception e) {
            Log.w(TAG, "call failed: " + msg.func, e);
            response.put("code", 1);
            request.pending = true;
        }
        if (request.pending || response.length() > 0) {
            respond(msg.callbackId, response);
        }
    }

    @Override
    public void onResponse(List<String> allowedCalls, JsMsg msg, JSONObject result) {
        if (allowedCalls != null) {
            grantedCalls.addAll(allowedCalls);
        }
        respond(msg.callbackId, result);
    }

    public void respond(String callbackId, JSONObject data) {
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }
        try {
            send(new JSONObject().put("__msg_type", "callback").put("__callback_id", callbackId)
                    .put("__params", data == null ? new JSONObject() : data));
        } catch (Exception e) {
            Log.w(TAG, "respond", e);
        }
    }

    public void sendResponse(String callbackId, JSONObject data) {
        respond(callbackId, data);
    }

    public void sendJsEvent(String event, JSONObject data) {
        try {
            send(new JSONObject().put("__msg_type", "event").put("__event_id", event)
                    .put("__params", data == null ? new JSONObject() : data));
        } catch (Exception e) {
            Log.w(TAG, "sendJsEvent", e);
        }
    }

    private void send(JSONObject message) {
        final String js = callbackPrefix + "." + callbackMethod + "(" + message + ")";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            load(js);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    load(js);
                }
            });
        }
    }

    private void load(String js) {
        if (webView != null) {
            webView.loadUrl(js);
        }
    }

    /**
     * Drops the modules and lets go of the web view; later answers are not sent.
     */
    public void release() {
        modules.clear();
        grantedCalls.clear();
        webView = null;
    }
}
