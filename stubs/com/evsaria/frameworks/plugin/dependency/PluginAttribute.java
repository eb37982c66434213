/*
 * Stand-in for the plugin host framework's plugin attribute: a plugin's package name, version,
 * and whether it runs standalone (its components are not reachable under the host's name).
 */
package com.evsaria.frameworks.plugin.dependency;

public class PluginAttribute {
    public String mPackageName;
    public int mVersionCode;
    public boolean mStandalone;
}
