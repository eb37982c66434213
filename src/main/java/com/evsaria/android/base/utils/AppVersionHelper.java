/*
 * Builds a display string of the form V, version name, " Build ", update version code, "_", build
 * suffix, using 1.0 when the version name is null; for example a null name with update code 5
 * gives V1.0 Build 5_ followed by the suffix.
 */
package com.evsaria.android.base.utils;

import android.content.Context;

import com.ss.android.common.AppConfig;
import com.evsaria.android.shell.appinfo.AppInfo;
import com.evsaria.android.utils.DebugUtils;

public class AppVersionHelper {

    public String describeVersion() {
        StringBuilder sb = new StringBuilder();
        sb.append("V");
        String version = getAppInfo().getVersionName();
        sb.append(version != null ? version : "1.0");
        sb.append(" Build ")
                .append(getAppInfo().getUpdateVersionCode())
                .append("_")
                .append(DebugUtils.getBuildSuffix(getAppContext()));
        return sb.toString();
    }

    public Context getAppContext() {
        return AppInfo.getInstance().getContext();
    }

    public AppConfig getAppInfo() {
        return AppInfo.getInstance();
    }
}
