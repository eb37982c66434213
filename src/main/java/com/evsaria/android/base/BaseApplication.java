package com.evsaria.android.base;

import android.content.Context;

import com.evsaria.frameworks.plugin.PluginApplication;

/**
 * The running application, for code that has no context of its own.
 */
public class BaseApplication {
    public static Context getInstance() {
        return PluginApplication.getAppContext();
    }
}
