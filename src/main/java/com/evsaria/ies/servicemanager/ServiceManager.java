/*
 * Holds the process-wide Checker and Application and loads modules on demand. initialize must run
 * before lazy service creation works, since ServiceLocator needs the instance; create and
 * getService only forward to ServiceLocator. loadModule checks the token, keeps one ModuleEntry
 * per module type, and asks it to register services until one attempt succeeds.
 */
package com.evsaria.ies.servicemanager;

import android.app.Application;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceManager {
    private static volatile ServiceManager instance;
    final Map<String, ModuleEntry> moduleEntries;
    private static Checker checker;
    private static Application application;

    private ServiceManager() {
        this.moduleEntries = new ConcurrentHashMap<>();
    }

    /**
     * Initializes the ServiceManager.
     */
    public static ServiceManager initialize(Builder builder) {
        if (builder == null || builder.checker == null || builder.application == null) {
            throw new IllegalArgumentException("params cannot be null");
        }
        // Double-checked locking on the volatile field: only the first successful call stores
        // checker and application, and later builders are validated but otherwise ignored.
        if (instance == null) {
            synchronized (ServiceManager.class) {
                if (instance == null) {
                    instance = new ServiceManager();
                    checker = builder.checker;
                    application = builder.application;
                }
            }
        }
        return instance;
    }

    public static <T> T create(Class<T> cls, Object... params) {
        return ServiceLocator.create(cls, params);
    }

    public static <T> T getService(Class<T> cls) {
        return ServiceLocator.create(cls);
    }

    static ServiceManager getInstance(){
        return instance;
    }

    public boolean loadModule(String moduleType, String moduleClass,
                                     boolean requireToken,String token, int targetVersion) {
        if (TextUtils.isEmpty(moduleType) || TextUtils.isEmpty(moduleClass)) {
            return false;
        }
        // The token is checked on every call that requires one, even when the module is already
        // loaded.
        if (requireToken){
            if (TextUtils.isEmpty(token) || checker == null){
                return false;
            }
            if (!checker.verify(token, targetVersion)){
                return false;
            }
        }

        // Entries are keyed by module type, so the first moduleClass seen for a type is kept, and
        // a later, different class name for that type is ignored.
        ModuleEntry moduleEntry = this.moduleEntries.get(moduleType);
        if (moduleEntry == null) {
            moduleEntry = new ModuleEntry(moduleClass);
            this.moduleEntries.put(moduleType, moduleEntry);
        }
        if (!moduleEntry.isLoaded() && !moduleEntry.registerServices()) {
            return false;
        }
        return true;
    }

    public static class Builder {
        private Checker checker;
        private Application application;

        public Builder setChecker(Checker checker) {
            this.checker = checker;
            return this;
        }

        public Builder setApplication(Application application){
            this.application = application;
            return this;
        }
    }
}
