/*
 * Stand-in for the plugin host framework's APK parser. parsePackage reads the package name and
 * its activities, receivers, services and providers through Android's archive reader; intent
 * filters are not read (the archive reader does not give them), so each component has none.
 */
package com.evsaria.frameworks.plugin.pm;

import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

import com.evsaria.frameworks.plugin.PluginApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PluginPackageParser {
    private static final PluginPackageParser INSTANCE = new PluginPackageParser();

    public static PluginPackageParser getInstance() {
        return INSTANCE;
    }

    public Package parsePackage(File apk, int flags) {
        PackageInfo info = PluginApplication.getAppContext().getPackageManager().getPackageArchiveInfo(
                apk.getPath(), flags | PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS
                        | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS);
        if (info == null) {
            return null;
        }
        Package pkg = new Package();
        pkg.packageName = info.packageName;
        if (info.activities != null) {
            for (ActivityInfo activity : info.activities) {
                pkg.activities.add(new Activity(pkg, activity));
            }
        }
        if (info.receivers != null) {
            for (ActivityInfo receiver : info.receivers) {
                pkg.receivers.add(new Activity(pkg, receiver));
            }
        }
        if (info.services != null) {
            for (ServiceInfo service : info.services) {
                pkg.services.add(new Service(pkg, service));
            }
        }
        if (info.providers != null) {
            for (ProviderInfo provider : info.providers) {
                pkg.providers.add(new Provider(pkg, provider));
            }
        }
        return pkg;
    }

    /** A copy of the activity's info; flags select nothing more here. */
    public static ActivityInfo generateActivityInfo(Activity activity, int flags) {
        return new ActivityInfo(activity.info);
    }

    public static class Package {
        public String packageName;
        public final List<Activity> activities = new ArrayList<>();
        public final List<Activity> receivers = new ArrayList<>();
        public final List<Service> services = new ArrayList<>();
        public final List<Provider> providers = new ArrayList<>();
    }

    public static class Component<I extends IntentFilter> {
        public final Package owner;
        public final List<I> intents = new ArrayList<>();

        Component(Package owner) {
            this.owner = owner;
        }
    }

    public static class Activity extends Component<ActivityIntentInfo> {
        public final ActivityInfo info;

        Activity(Package owner, ActivityInfo info) {
            super(owner);
            this.info = info;
        }
    }

    public static class Service extends Component<ServiceIntentInfo> {
        public final ServiceInfo info;

        Service(Package owner, ServiceInfo info) {
            super(owner);
            this.info = info;
        }
    }

    public static class Provider extends Component<ProviderIntentInfo> {
        public final ProviderInfo info;

        Provider(Package owner, ProviderInfo info) {
            super(owner);
            this.info = info;
        }
    }

    public static class ActivityIntentInfo extends IntentFilter {
    }

    public static class ServiceIntentInfo extends IntentFilter {
    }

    public static class ProviderIntentInfo extends IntentFilter {
    }
}
