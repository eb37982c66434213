/*
 * Keeps an in-memory index of parsed plugin packages, filing each package's activities, receivers,
 * services and providers with one of four IntentResolver subclasses so they can be found by
 * ComponentName or intent filter. resolvePlugin drives the flow: it drops whatever is registered
 * under the plugin's package name, parses the APK at the versioned source path and registers each
 * non-null component, recording the package itself last. Components of plugins whose attribute is
 * not standalone are indexed a second time under the host's package name. The pluginPackages map
 * is also the lock held while the resolvers are changed or read.
 */
package com.evsaria.frameworks.plugin.refactor;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.evsaria.frameworks.plugin.PluginRuntime;
import com.evsaria.frameworks.plugin.dependency.PluginAttribute;
import com.evsaria.frameworks.plugin.dir.PluginDirHelper;
import com.evsaria.frameworks.plugin.log.PluginLogger;
import com.evsaria.frameworks.plugin.pm.IntentResolver;
import com.evsaria.frameworks.plugin.pm.PluginPackageParser;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;

public class PluginResolver {
    private static PluginResolver instance;

    public static PluginResolver getInstance() {
        return instance;
    }

    /**
     * Sorts the best match first: higher priority wins, then higher preferredOrder, then a default
     * entry, then a higher match value; it returns 0 only when all four tie. Example: priorities 5
     * and 3 give -1, so the priority-5 entry comes first whatever the other fields hold.
     */
    private static final Comparator<ResolveInfo> resolveInfoComparator = new Comparator<ResolveInfo>() {
        @Override
        public int compare(ResolveInfo r1, ResolveInfo r2) {
            int v1 = r1.priority;
            int v2 = r2.priority;
            if (v1 != v2) {
                return (v1 > v2) ? -1 : 1;
            }
            v1 = r1.preferredOrder;
            v2 = r2.preferredOrder;
            if (v1 != v2) {
                return (v1 > v2) ? -1 : 1;
            }
            if (r1.isDefault != r2.isDefault) {
                return r1.isDefault ? -1 : 1;
            }
            v1 = r1.match;
            v2 = r2.match;
            if (v1 != v2) {
                return (v1 > v2) ? -1 : 1;
            }
            return 0;
        }
    };

    /**
     * Maps a package name to the Package last registered for it; an entry appears only after all
     * of that package's components were added. Its monitor also guards the four resolvers.
     */
    private final HashMap<String, PluginPackageParser.Package> pluginPackages = new HashMap<>();

    private final ActivityResolver activityResolver = new ActivityResolver();
    /**
     * Receivers reuse ActivityResolver but are added with type "receiver", so their filter
     * priorities stay as declared.
     */
    private final ActivityResolver receiverResolver = new ActivityResolver();
    private final ServiceResolver serviceResolver = new ServiceResolver();
    private final ProviderResolver providerResolver = new ProviderResolver();

    /**
     * Indexes activity-type components two ways: by plugin ComponentName in components and, for
     * non-standalone plugins, by host-package ComponentName in hostComponents, while their intent
     * filters go to the inherited IntentResolver.
     */
    public static final class ActivityResolver extends IntentResolver {
        private final HashMap<ComponentName, PluginPackageParser.Activity> components = new HashMap<>();
        private final HashMap<ComponentName, PluginPackageParser.Activity> hostComponents = new HashMap<>();

        public final void addActivity(PluginPackageParser.Activity component, String type) {
            ComponentName componentName = new ComponentName(component.info.packageName, component.info.name);
            components.put(componentName, component);

            // Components of non-standalone plugins are also reachable under the host package name
            PluginAttribute pluginAttr = PluginAttributeManager.getInstance().getPluginAttribute(component.owner.packageName);
            // A plugin with no attribute record is treated like a standalone one and gets no host
            // alias.
            if (pluginAttr != null && !pluginAttr.mStandalone) {
                // The alias keeps the class name but swaps in the host package; if two
                // non-standalone plugins declare the same class name, the later put replaces the
                // earlier mapping.
                ComponentName hostCompName = new ComponentName(PluginRuntime.getHostContext().getPackageName(), component.info.name);
                hostComponents.put(hostCompName, component);
            }

            // A component without filters is reachable only by name. Each filter must be an
            // ActivityIntentInfo, or the cast throws ClassCastException.
            if (component.intents != null) {
                final int NI = component.intents.size();
                for (int j = 0; j < NI; j++) {
                    PluginPackageParser.ActivityIntentInfo intent = (PluginPackageParser.ActivityIntentInfo) component.intents.get(j);
                    // Plugin activities must not claim a positive intent priority
                    if (intent.getPriority() > 0 && "activity".equals(type)) {
                        intent.setPriority(0);
                    }
                    addFilter(intent);
                }
            }
        }

        /**
         * Mirrors addActivity with the same keys and filter objects, so it needs the instance that
         * was added. The host alias is removed only if the attribute reads as non-standalone at
         * removal time.
         */
        public final void removeActivity(PluginPackageParser.Activity component, String type) {
            ComponentName pluginCompName = new ComponentName(component.info.packageName, component.info.name);
            components.remove(pluginCompName);

            PluginAttribute pluginAttr = PluginAttributeManager.getInstance().getPluginAttribute(component.owner.packageName);
            if (pluginAttr != null && !pluginAttr.mStandalone) {
                ComponentName hostCompName = new ComponentName(PluginRuntime.getHostContext().getPackageName(), component.info.name);
                hostComponents.remove(hostCompName);
            }

            if (component.intents != null) {
                final int NI = component.intents.size();
                for (int j = 0; j < NI; j++) {
                    removeFilter((PluginPackageParser.ActivityIntentInfo) component.intents.get(j));
                }
            }
        }

        protected PluginPackageParser.ActivityIntentInfo[] newActivityIntentInfoArray(int size) {
            return new PluginPackageParser.ActivityIntentInfo[size];
        }

        /**
         * Creates an ActivityIntentInfo[] of the requested length, so filter arrays built through
         * this hook hold that subtype.
         */
        @Override
        protected IntentFilter[] newArray(int count) {
            return newActivityIntentInfoArray(count);
        }
    }

    /**
     * Same two-map layout as ActivityResolver, for services keyed by plugin and host
     * ComponentName; service filter priorities are registered unchanged.
     */
    public static final class ServiceResolver extends IntentResolver {
        private final HashMap<ComponentName, PluginPackageParser.Service> services = new HashMap<>();
        private final HashMap<ComponentName, PluginPackageParser.Service> hostServices = new HashMap<>();

        public final void addService(PluginPackageParser.Service component) {
            ComponentName componentName = new ComponentName(component.info.packageName, component.info.name);
            services.put(componentName, component);

            PluginAttribute pluginAttr = PluginAttributeManager.getInstance().getPluginAttribute(component.owner.packageName);
            if (pluginAttr != null && !pluginAttr.mStandalone) {
                ComponentName hostCompName = new ComponentName(PluginRuntime.getHostContext().getPackageName(), component.info.name);
                hostServices.put(hostCompName, component);
            }

            if (component.intents != null) {
                final int NI = component.intents.size();
                for (int j = 0; j < NI; j++) {
                    PluginPackageParser.ServiceIntentInfo intent = (PluginPackageParser.ServiceIntentInfo) component.intents.get(j);
                    addFilter(intent);
                }
            }
        }

        /**
         * Undoes addService, using the current standalone flag to decide whether a host alias is
         * dropped.
         */
        public final void removeService(PluginPackageParser.Service component) {
            ComponentName pluginCompName = new ComponentName(component.info.packageName, component.info.name);
            services.remove(pluginCompName);

            PluginAttribute pluginAttr = PluginAttributeManager.getInstance().getPluginAttribute(component.owner.packageName);
            if (pluginAttr != null && !pluginAttr.mStandalone) {
                ComponentName hostCompName = new ComponentName(PluginRuntime.getHostContext().getPackageName(), component.info.name);
                hostServices.remove(hostCompName);
            }

            if (component.intents != null) {
                final int NI = component.intents.size();
                for (int j = 0; j < NI; j++) {
                    removeFilter((PluginPackageParser.ServiceIntentInfo) component.intents.get(j));
                }
            }
        }

        protected PluginPackageParser.ServiceIntentInfo[] newServiceIntentInfoArray(int size) {
            return new PluginPackageParser.ServiceIntentInfo[size];
        }

        @Override
        protected IntentFilter[] newArray(int count) {
            return newServiceIntentInfoArray(count);
        }
    }

    /**
     * Same layout again for content providers, with providers and hostProviders maps and unchanged
     * filter priorities.
     */
    public static final class ProviderResolver extends IntentResolver {
        private final HashMap<ComponentName, PluginPackageParser.Provider> providers = new HashMap<>();
        private final HashMap<ComponentName, PluginPackageParser.Provider> hostProviders = new HashMap<>();

        public final void addProvider(PluginPackageParser.Provider component) {
            ComponentName componentName = new ComponentName(component.info.packageName, component.info.name);
            providers.put(componentName, component);

            PluginAttribute pluginAttr = PluginAttributeManager.getInstance().getPluginAttribute(component.owner.packageName);
            if (pluginAttr != null && !pluginAttr.mStandalone) {
                ComponentName hostCompName = new ComponentName(PluginRuntime.getHostContext().getPackageName(), component.info.name);
                hostProviders.put(hostCompName, component);
            }

            if (component.intents != null) {
                final int NI = component.intents.size();
                for (int j = 0; j < NI; j++) {
                    PluginPackageParser.ProviderIntentInfo intent = (PluginPackageParser.ProviderIntentInfo) component.intents.get(j);
                    addFilter(intent);
                }
            }
        }

        public final void removeProvider(PluginPackageParser.Provider component) {
            ComponentName pluginCompName = new ComponentName(component.info.packageName, component.info.name);
            providers.remove(pluginCompName);

            PluginAttribute pluginAttr = PluginAttributeManager.getInstance().getPluginAttribute(component.owner.packageName);
            if (pluginAttr != null && !pluginAttr.mStandalone) {
                ComponentName hostCompName = new ComponentName(PluginRuntime.getHostContext().getPackageName(), component.info.name);
                hostProviders.remove(hostCompName);
            }

            if (component.intents != null) {
                final int NI = component.intents.size();
                for (int j = 0; j < NI; j++) {
                    removeFilter((PluginPackageParser.ProviderIntentInfo) component.intents.get(j));
                }
            }
        }

        protected PluginPackageParser.ProviderIntentInfo[] newProviderIntentInfoArray(int size) {
            return new PluginPackageParser.ProviderIntentInfo[size];
        }

        @Override
        protected IntentFilter[] newArray(int count) {
            return newProviderIntentInfoArray(count);
        }
    }

    static {
        // Runs once at class initialization, so getInstance returns this shared object from its
        // first call; the maps and resolvers above are built during this construction.
        instance = new PluginResolver();
    }

    /**
     * Returns true only when re-registration finishes without throwing. Removing first clears the
     * components of a previously registered version. If the path is empty or the file is absent,
     * addPluginPackage does nothing and the result is still true with no package registered.
     */
    public boolean resolvePlugin(PluginAttribute attr) {
        boolean isContext = false;
        try {
            removePluginPackage(attr.mPackageName);
            // The APK location comes from the package name and version code, and the parse flags
            // are 0.
            addPluginPackage(PluginDirHelper.getSourceApkPath(attr.mPackageName, attr.mVersionCode), 0);
            PluginLogger.log("Resolve plugin " + attr.mPackageName + " success");
            isContext = true;
        } catch (Exception e) {
            // On any exception, clears whatever Package is recorded under this name, logs the
            // error, and the method returns false.
            removePluginPackage(attr.mPackageName);
            PluginLogger.log("Resolve plugin " + attr.mPackageName + " failed", e);
        }
        return isContext;
    }

    /**
     * Looks only at activities, not receivers: the plugin-package name is tried first, then the
     * host-package alias, and the entry found is converted with the caller's flags. Returns null
     * when neither map holds the name.
     */
    public ActivityInfo getActivityInfo(ComponentName component, int flags) {
        synchronized (pluginPackages) {
            PluginPackageParser.Activity activity = activityResolver.components.get(component);
            if (activity == null) {
                activity = activityResolver.hostComponents.get(component);
            }
            if (activity != null) {
                return PluginPackageParser.generateActivityInfo(activity, flags);
            }
        }
        return null;
    }

    private void addPluginPackage(String pluginPackageFilePath, int flags) throws Exception {
        // Parsing runs before the lock is taken; only the registration below is synchronized, and
        // a null Package from the parser leaves everything unchanged.
        if (!TextUtils.isEmpty(pluginPackageFilePath) && new File(pluginPackageFilePath).exists()) {
            PluginPackageParser.Package pkg = PluginPackageParser.getInstance().parsePackage(new File(pluginPackageFilePath), flags);
            if (pkg != null) {
                synchronized (pluginPackages) {
                    // Clears any existing registration under the parsed name first; the nested
                    // synchronized on the same map works because Java monitors are reentrant.
                    removePluginPackage(pkg.packageName);
                    // Each component list may be null or empty, and null elements are skipped.
                    if (pkg.activities != null && pkg.activities.size() > 0) {
                        for (PluginPackageParser.Activity activity : pkg.activities) {
                            if (activity != null) {
                                activityResolver.addActivity(activity, "activity");
                            }
                        }
                    }
                    if (pkg.receivers != null && pkg.receivers.size() > 0) {
                        for (PluginPackageParser.Activity activity : pkg.receivers) {
                            if (activity != null) {
                                receiverResolver.addActivity(activity, "receiver");
                            }
                        }
                    }
                    if (pkg.services != null && pkg.services.size() > 0) {
                        for (PluginPackageParser.Service s : pkg.services) {
                            if (s != null) {
                                serviceResolver.addService(s);
                            }
                        }
                    }
                    if (pkg.providers != null && pkg.providers.size() > 0) {
                        for (PluginPackageParser.Provider p : pkg.providers) {
                            if (p != null) {
                                providerResolver.addProvider(p);
                            }
                        }
                    }
                    // Recorded last, so removePluginPackage can later walk exactly these component
                    // objects.
                    pluginPackages.put(pkg.packageName, pkg);
                }
            }
        }
    }

    /**
     * Does nothing for a null or empty name or a package not in the map; otherwise it unregisters
     * each non-null component from its resolver and then drops the map entry.
     */
    private void removePluginPackage(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            synchronized (pluginPackages) {
                PluginPackageParser.Package pkg = pluginPackages.get(packageName);
                if (pkg != null) {
                    if (pkg.activities != null && pkg.activities.size() > 0) {
                        for (PluginPackageParser.Activity activity : pkg.activities) {
                            if (activity != null) {
                                activityResolver.removeActivity(activity, "activity");
                            }
                        }
                    }
                    if (pkg.receivers != null && pkg.receivers.size() > 0) {
                        for (PluginPackageParser.Activity activity : pkg.receivers) {
                            if (activity != null) {
                                receiverResolver.removeActivity(activity, "receiver");
                            }
                        }
                    }
                    if (pkg.services != null && pkg.services.size() > 0) {
                        for (PluginPackageParser.Service s : pkg.services) {
                            if (s != null) {
                                serviceResolver.removeService(s);
                            }
                        }
                    }
                    if (pkg.providers != null && pkg.providers.size() > 0) {
                        for (PluginPackageParser.Provider p : pkg.providers) {
                            if (p != null) {
                                providerResolver.removeProvider(p);
                            }
                        }
                    }
                    pluginPackages.remove(packageName);
                }
            }
        }
    }

}
