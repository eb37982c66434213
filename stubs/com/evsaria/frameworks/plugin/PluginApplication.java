/*
 * Stand-in for the plugin host framework's Application (the host is not rebuilt here): it keeps
 * the process's application context for static callers.
 */
package com.evsaria.frameworks.plugin;

import android.app.Application;
import android.content.Context;

public class PluginApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
