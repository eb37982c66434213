/*
 * Stand-in for the plugin host framework's runtime: the host app's context.
 */
package com.evsaria.frameworks.plugin;

import android.content.Context;

public class PluginRuntime {

    public static Context getHostContext() {
        return PluginApplication.getAppContext();
    }
}
