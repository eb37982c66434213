package com.evsaria.frameworks.plugin.refactor;

import com.evsaria.frameworks.plugin.dependency.PluginAttribute;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The attributes of the plugins the host knows, by package name; null for an unknown plugin.
 */
public class PluginAttributeManager {
    private static final PluginAttributeManager INSTANCE = new PluginAttributeManager();

    private final Map<String, PluginAttribute> attributes = new ConcurrentHashMap<>();

    public static PluginAttributeManager getInstance() {
        return INSTANCE;
    }

    public PluginAttribute getPluginAttribute(String packageName) {
        return packageName == null ? null : attributes.get(packageName);
    }
}
