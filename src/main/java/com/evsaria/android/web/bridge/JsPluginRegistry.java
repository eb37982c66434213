/*
 * Keeps a name-to-class map of bridge plugins. Each time a bridge is set up, it creates a fresh
 * instance of every registered class, attaches it to the context and bridge, and adds it to the
 * bridge under its name. Registration is first-come: a later class for an existing name is
 * ignored.
 */
package com.evsaria.android.web.bridge;

import android.content.Context;

import com.evsaria.ies.web.jsbridge.JsBridge;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

public class JsPluginRegistry {
    /**
     * Concurrent map, so registering and iterating on different threads does not throw
     * ConcurrentModificationException.
     */
    private Map<String, Class<?>> pluginClasses = new ConcurrentHashMap<>();

    private JsPluginRegistry() {
    }

    public static JsPluginRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void register(String jsbName, Class<?> clazz) {
        if (this.pluginClasses.get(jsbName) == null) {
            this.pluginClasses.put(jsbName, clazz);
        }
    }

    public void attachPlugins(WeakReference<Context> contextRef, JsBridge bridge) {
        if (this.pluginClasses.size() > 0) {
            Iterator iterator = this.pluginClasses.entrySet().iterator();

            while (true) {
                while (iterator.hasNext()) {
                    Entry entry = (Entry) iterator.next();
                    String key = (String) entry.getKey();
                    Class clazz = (Class) entry.getValue();

                    try {
                        // Needs an accessible no-argument constructor. Classes that fail to
                        // instantiate are logged and skipped, and instances that are not JsPlugin
                        // are dropped.
                        Object instance = clazz.newInstance();
                        if (instance instanceof JsPlugin) {
                            JsPlugin jsPlugin = (JsPlugin) instance;
                            jsPlugin.attach(contextRef, bridge);
                            bridge.addJsbridgePluginReference(key, jsPlugin);
                        }
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }

                return;
            }
        }
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first loads this class.
     */
    private static class SingletonHolder {
        private static JsPluginRegistry INSTANCE = new JsPluginRegistry();

        private SingletonHolder() {
        }
    }
}
