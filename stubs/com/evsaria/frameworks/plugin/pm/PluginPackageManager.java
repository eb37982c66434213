/*
 * Stand-in for the plugin host framework's package manager (the host is not rebuilt here): an
 * installed plugin is an APK whose package name and version it has read and keeps for this
 * process; nothing is loaded from it.
 */
package com.evsaria.frameworks.plugin.pm;

import android.content.pm.PackageInfo;

import com.evsaria.frameworks.plugin.PluginApplication;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginPackageManager {
    private static final int INSTALL_SUCCEEDED = 1;
    private static final int INSTALL_FAILED_INVALID_APK = -2;
    private static final Map<String, Integer> installed = new ConcurrentHashMap<>();

    public static boolean isPluginInstalled(String packageName) {
        return packageName != null && installed.containsKey(packageName);
    }

    public static int installPackage(String path, boolean replace, int flags) {
        PackageInfo info = PluginApplication.getAppContext().getPackageManager().getPackageArchiveInfo(path, 0);
        if (info == null) {
            return INSTALL_FAILED_INVALID_APK;
        }
        if (replace || !installed.containsKey(info.packageName)) {
            installed.put(info.packageName, info.versionCode);
        }
        return INSTALL_SUCCEEDED;
    }

    public static void deletePackage(String packageName, int flags) {
        installed.remove(packageName);
    }
}
