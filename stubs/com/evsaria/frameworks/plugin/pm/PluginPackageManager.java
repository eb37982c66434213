/*
 * Stand-in for the plugin host framework's package manager (the host is not rebuilt here): it
 * keeps the plugins installed in this process by package name.
 */
package com.evsaria.frameworks.plugin.pm;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginPackageManager {
    private static final Map<String, Integer> installed = new ConcurrentHashMap<>();

    public static boolean isPluginInstalled(String packageName) {
        return packageName != null && installed.containsKey(packageName);
    }
}
