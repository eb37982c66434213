/*
 * Supplies the network adapter with this app's settings, most of them read from the AppInfo
 * singleton: the application, the app key and config, a Cronet loader and the host lists. Outgoing
 * URLs get their query params through appendParams. Nonzero error codes reach the callback set
 * through the static setResultCallback. Several hooks are no-ops or return null.
 */
package com.evsaria.android.shell.network;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.net.Uri;

import com.evsaria.android.shell.appinfo.AppInfo;
import com.evsaria.android.utils.url.ApiUrls;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.ss.android.common.a_2;
import com.ss.android.essay.module_applog.AppLogService;
import com.ss.android.network.HostConfig;
import com.ss.android.socialbase.basenetwork.HttpRequest;
import com.ss.android.socialbase.basenetwork.depend.IDependLoader;
import com.ss.android.socialbase.basenetwork.model.UrlBuilder;
import com.ss.android.socialbase.basenetwork_ttnet.adapter.NetworkAdapter;
import com.ss.android.socialbase.basenetwork_ttnet.core.CronetDependLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The app's network configuration: every request carries AppInfo's common params, the API host's
 * cookies are shared with WebView and sent to the passport host too, and a status_code other than
 * 0 goes to the result callback.
 */
public class NetworkConfigImpl extends NetworkAdapter {

    /**
     * Volatile so that a callback set on one thread is seen by request threads; while it is null,
     * errors are not reported.
     */
    private static volatile NetworkResultCallback resultCallback;

    public static void setResultCallback(NetworkResultCallback callback) {
        resultCallback = callback;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isTrustedHost(String baseUrl) {
        // isTrustedHost answers true only when the URL's host is the API host or the passport
        // host; a null URL gives false.
        return baseUrl != null && getCookieDomains().contains(Uri.parse(baseUrl).getHost());
    }

    @Override
    public IDependLoader getDependLoader() {
        return new CronetDependLoader();
    }

    @Override
    public String resolveUrl(Context context, String baseUrl, String path) {
        return baseUrl + path;
    }

    @Override
    public String appendParams(String url, Map<String, String> params) {
        UrlBuilder builder = new UrlBuilder(url);
        // Common params are put first and the caller's params after them; a null params map adds
        // only the common ones.
        for (Map.Entry<String, String> param : AppInfo.getInstance().getCommonParams().entrySet()) {
            builder.put(param.getKey(), param.getValue());
        }
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.put(param.getKey(), param.getValue());
            }
        }
        return builder.buildUrl();
    }

    /**
     * This hook and the next two are empty, so events, monitor events and logs from the adapter go
     * nowhere.
     */
    @Override
    public void sendEvent(long appId, long stayTime, String refer, String category, String tag, int isTrusted, JSONObject extraJson) {
    }

    @Override
    public void sendMonitorEvent(long appId, long type, String url, String isSucc, String remoteIp, int localCode, JSONObject extraJson) {
    }

    @Override
    public void sendLog(String logType, JSONObject jsonObject) {
    }

    @Override
    public Application getApplication() {
        return AppInfo.getInstance().getApplication();
    }

    @Override
    public AppLogService getAppLog() {
        return ServiceLocator.create(AppLogService.class);
    }

    @Override
    public a_2 getAppConfig() {
        return AppInfo.getInstance();
    }

    @Override
    public Address getLocation(Context context) {
        // The network layer gets no location.
        return null;
    }

    @Override
    public String getAppKey() {
        return AppInfo.getInstance().getAppKey();
    }

    @Override
    public String[] getDomains() {
        // Builds a new one-element array on each call, holding only the host part of
        // ApiUrls.API_HOST.
        return new String[]{Uri.parse(ApiUrls.API_HOST).getHost()};
    }

    /**
     * The domains and the account SDK's passport host, so a sign-in on the passport host is the
     * session the API host's cookie names.
     */
    @Override
    public List<String> getCookieDomains() {
        // Copied into an ArrayList because Arrays.asList is fixed-size and the passport host is
        // added next.
        List<String> domains = new ArrayList<>(Arrays.asList(getDomains()));
        domains.add(HostConfig.getInstance().getHost());
        return domains;
    }

    @Override
    public String getCookieUrl() {
        return ApiUrls.API_HOST;
    }

    @Override
    public void putCommonParams(Context context, Map<String, ?> params) {
    }

    @Override
    public void recordEvent(String abiVersion, String event) {
    }

    @Override
    public void onNetworkError(HttpRequest req, long reqDur, int errCode, String errMsg) {
        // Read once into a local so that a concurrent setResultCallback(null) between the check
        // and the call cannot cause a NullPointerException.
        NetworkResultCallback callback = resultCallback;
        // Code 0 means no error and is not passed on.
        if (errCode != 0 && callback != null) {
            callback.onResult(req, reqDur, errCode, errMsg);
        }
    }
}
