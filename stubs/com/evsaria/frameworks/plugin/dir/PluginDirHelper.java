/*
 * Stand-in for the plugin host framework's folder helper: an installed plugin's APK is
 * <plugin dir>/<package>/version-<code>/base.apk.
 */
package com.evsaria.frameworks.plugin.dir;

import com.evsaria.frameworks.plugin.util.PluginDirs;

import java.io.File;

public class PluginDirHelper {

    public static String getSourceApkPath(String packageName, int versionCode) {
        return new File(new File(new File(PluginDirs.getPluginDir(), packageName),
                "version-" + versionCode), "base.apk").getPath();
    }
}
