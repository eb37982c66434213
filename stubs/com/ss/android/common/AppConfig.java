/*
 * Stand-in for the app SDK "common" library's AppConfig: what the app tells its SDKs about
 * itself. The default methods are those the app's AppInfo does not override.
 */
package com.ss.android.common;

import android.content.Context;

public interface AppConfig extends a_2 {
    Context getContext();

    String getAppName();

    String getVersionName();

    String getChannel();

    String getReleaseChannel();

    int getVersionCode();

    String getDeviceId();

    int getBuildVersionCode();

    int getManifestVersionCode();

    int getAid();

    String getClientTag();

    long getFeatureFlags();

    String getExtraVersion();

    String getGroupName();

    String getFeatureName();

    default int getUpdateVersionCode() {
        return getBuildVersionCode();
    }

    default String getVersion() {
        return getVersionName();
    }

    default String getMonitorHost() {
        return null;
    }

    default Object getEventConfig() {
        return null;
    }

    default String getAppKey() {
        return null;
    }

    default Context a() {
        return getContext();
    }

    default String b() {
        return getAppName();
    }

    default String c() {
        return getVersionName();
    }

    default String d() {
        return getChannel();
    }

    default int f() {
        return getVersionCode();
    }

    default String g() {
        return getDeviceId();
    }

    default int h() {
        return getUpdateVersionCode();
    }

    default int i() {
        return getManifestVersionCode();
    }

    default String k() {
        return getClientTag();
    }

    default long l() {
        return getFeatureFlags();
    }

    default String m() {
        return getExtraVersion();
    }

    default String o() {
        return getFeatureName();
    }
}
