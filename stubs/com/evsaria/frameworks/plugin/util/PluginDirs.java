/*
 * Stand-in for the plugin host framework's folders (the host is not rebuilt here): plugin APKs
 * are kept under the app's files, in "plugins".
 */
package com.evsaria.frameworks.plugin.util;

import com.evsaria.frameworks.plugin.PluginApplication;

import java.io.File;

public class PluginDirs {
    public static String getPluginDir() {
        File dir = new File(PluginApplication.getAppContext().getFilesDir(), "plugins");
        dir.mkdirs();
        return dir.getPath();
    }
}
