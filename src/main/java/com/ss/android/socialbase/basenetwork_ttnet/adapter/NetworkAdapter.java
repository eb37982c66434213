/*
 * Leaves the app-specific work (events, logs, URL rules, app details and domains) to subclasses as
 * abstract methods, and gives defaults for the rest. onNetworkError does nothing, and
 * getHttpOptions, getHostUrl and getBaseUrl return null until a subclass overrides them. getIpList
 * builds on getAppConfig, so a subclass that returns a null config also gets a null IP list.
 */
package com.ss.android.socialbase.basenetwork_ttnet.adapter;

import android.app.Application;
import android.content.Context;
import android.location.Address;

import com.ss.android.common.a_2;
import com.ss.android.essay.module_applog.AppLogService;
import com.ss.android.socialbase.basenetwork.HttpRequest;
import com.ss.android.socialbase.basenetwork.depend.IDependLoader;
import com.ss.android.socialbase.basenetwork.depend.INetworkDepend;
import com.evsaria.frameworks.baselib.network.http.e;

import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class NetworkAdapter implements INetworkDepend {

    public abstract boolean isEnabled();

    public abstract boolean isTrustedHost(String baseUrl);

    public abstract IDependLoader getDependLoader();

    public abstract String resolveUrl(Context context, String baseUrl, String path);

    public abstract String appendParams(String url, Map<String, String> params);

    public abstract void sendEvent(long appId, long stayTime, String refer, String category, String tag, int isTrusted, JSONObject extraJson);

    public abstract void sendMonitorEvent(long appId, long type, String url, String isSucc, String remoteIp, int localCode, JSONObject extraJson);

    public abstract void sendLog(String logType, JSONObject jsonObject);

    public abstract Application getApplication();

    public abstract AppLogService getAppLog();

    public abstract a_2 getAppConfig();

    public abstract Address getLocation(Context context);

    public abstract String getAppKey();

    public abstract String[] getDomains();

    @Override
    public void init(Context context) {
        // A null context is skipped without error; otherwise com.ss.ttnet.a.a.a receives the
        // context, and a(true) is called on what it returns.
        if (context != null) {
            com.ss.ttnet.a.a.a(context).a(true);
        }
    }

    public abstract void putCommonParams(Context context, Map<String, ?> params);

    /**
     * Empty by default. The throws clause lets an override let a MalformedURLException reach the
     * caller.
     */
    public void onNetworkError(HttpRequest req, long reqDur, int errCode, String errMsg) throws MalformedURLException {

    }

    /**
     * Null is the default; a subclass overrides this to supply options.
     */
    public e.e_2 getHttpOptions() {
        return null;
    }

    public List<String> getIpList(){
        // getAppConfig is called twice here, so it should return the same object both times. A
        // null config gives a null list, not an empty one.
        return getAppConfig()!=null?com.ss.ttnet.a.a.a(getAppConfig().a()).f():null;
    }

    public String getHostUrl(){
        return null;
    }

    public String getBaseUrl(){
        return null;
    }

    public abstract void recordEvent(String abi_version, String event);
}
