/*
 * Plain data holder for one plugin APK: package name, version code, file location and install
 * priority, all printed by toString; the package-private constructor limits creation to this
 * package.
 */
package com.evsaria.frameworks.plugin.refactor;

import java.io.File;

public class PluginApk {
    public String packageName;
    public int versionCode;
    public File apkPath;
    public int installPriority;

    PluginApk() {

    }

    @Override
    public String toString() {
        return "PluginApk{" +
                "mPackageName='" + packageName + '\'' +
                ", mVersionCode=" + versionCode +
                ", mApkPath=" + apkPath +
                ", installPriority=" + installPriority +
                '}';
    }
}
