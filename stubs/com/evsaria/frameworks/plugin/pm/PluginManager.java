/*
 * Stand-in for the plugin host framework's plugin manager (the host is not rebuilt here): the
 * plugins are the package folders in the plugin folder, each holding its installed versions as
 * "version-<code>" (see PluginDirHelper); a plugin's version code is the highest one there.
 */
package com.evsaria.frameworks.plugin.pm;

import com.evsaria.frameworks.plugin.util.PluginDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PluginManager {
    private static final String VERSION_PREFIX = "version-";

    public static List<String> getPluginPackageNames() {
        List<String> names = new ArrayList<>();
        File[] dirs = new File(PluginDirs.getPluginDir()).listFiles(File::isDirectory);
        if (dirs != null) {
            for (File dir : dirs) {
                names.add(dir.getName());
            }
        }
        Collections.sort(names);
        return names;
    }

    /**
     * 0 when the plugin has no installed version.
     */
    public static int getPluginVersionCode(String packageName) {
        int code = 0;
        File[] versions = new File(PluginDirs.getPluginDir(), packageName).listFiles(File::isDirectory);
        if (versions != null) {
            for (File version : versions) {
                String name = version.getName();
                if (name.startsWith(VERSION_PREFIX)) {
                    try {
                        code = Math.max(code, Integer.parseInt(name.substring(VERSION_PREFIX.length())));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return code;
    }
}
