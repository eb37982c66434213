/*
 * Stand-in for the ttnet SDK's base of the Cronet plugin's host adapter: the app supplies the
 * ids and app details, the rest is plain.
 */
package com.ss.ttnet.b;

import com.evsaria.common.utility.Logger;
import com.evsaria.frameworks.baselib.network.http.cronet.ICronetDepend;

public abstract class a implements ICronetDepend {

    @Override
    public void setAdapter(ICronetDepend adapter) {
    }

    @Override
    public String getSsCookieKey() {
        return "X-SS-Cookie";
    }

    @Override
    public void loggerD(String tag, String content) {
        if (loggerDebug()) {
            Logger.d(tag, content);
        }
    }

    public abstract void sendAppMonitorEvent(String json, String logType);

    public abstract String getIId();

    public abstract String getDeviceId();

    public abstract String getUserId();

    public abstract String getAppId();

    public abstract String getAppName();

    public abstract String getChannel();

    public abstract String getVersionCode();

    public abstract String getVersionName();

    public abstract String getUpdateVersionCode();

    public abstract String getManifestVersionCode();

    public abstract String getAbVersion();

    public abstract String getAbClient();

    public abstract String getAbFlag();

    public abstract String getAbFeature();

    public abstract String getUUID();

    public abstract String getOpenUdid();
}
