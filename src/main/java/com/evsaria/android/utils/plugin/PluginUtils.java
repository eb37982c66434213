/*
 * Asks the plugin package manager whether the plugin named by the given string is installed.
 */
package com.evsaria.android.utils.plugin;

import com.evsaria.frameworks.plugin.pm.PluginPackageManager;

public class PluginUtils {
    public static boolean isInstalled(String str) {
        return PluginPackageManager.isPluginInstalled(str);
    }
}
