/*
 * Gives one shared entry point to the service manager: init hands it the application and this
 * object as its checker, and getService asks the service factory for an implementation of the
 * given interface. The checker answers by whether the named plugin is installed.
 */
package com.evsaria.android.shell;

import android.app.Application;

import com.evsaria.android.utils.plugin.PluginUtils;
import com.evsaria.ies.servicemanager.Checker;
import com.evsaria.ies.servicemanager.ServiceFactory;
import com.evsaria.ies.servicemanager.ServiceManager;

public class ServiceLocator implements Checker {
    /**
     * Volatile so a thread that reads it outside the lock sees a fully built object.
     */
    private static volatile ServiceLocator instance;

    private ServiceLocator() {

    }

    public static ServiceLocator getInstance() {
        if (instance == null) {
            synchronized (ServiceLocator.class) {
                if (instance == null) {
                    instance = new ServiceLocator();
                }
            }
        }
        return instance;
    }

    public <T> T getService(Class<T> cls) {
        return ServiceFactory.create(cls);
    }

    public void init(Application application) {
        ServiceManager.initialize(new ServiceManager.Builder().setApplication(application).setChecker(this));
    }

    @Override
    public boolean verify(String s, int i) {
        return PluginUtils.isInstalled(s);
    }
}
