/*
 * Instantiates one module class by reflection and registers the service creators it offers with
 * ServiceLocator. It remembers success so that ServiceManager registers each module's services at
 * most once.
 */
package com.evsaria.ies.servicemanager;

import android.text.TextUtils;

import com.evsaria.ies.sm.service.IModule;
import com.evsaria.ies.sm.service.creator.ICreator;

import java.util.List;

public class ModuleEntry {

    private boolean loaded;

    private String className;

    private IModule module;

    public ModuleEntry(String clsName) {
        this.className = clsName;
    }

    boolean registerServices() {
        if (!loaded && !TextUtils.isEmpty(className)) {
            try {
                if (module == null) {
                    // Needs a public no-argument constructor; an object that is not an IModule
                    // leaves module null, and the call returns false.
                    Object obj = Class.forName(className).newInstance();
                    if (obj instanceof IModule) {
                        module = (IModule) obj;
                    }
                }
                if (module != null) {
                    List<ICreator<?>> creators = module.getServiceCreators();
                    if (creators != null && !creators.isEmpty()) {
                        for (ICreator<?> creator : creators) {
                            if (creator != null) {
                                ServiceLocator.registerCreator(creator);
                            }
                        }
                        // A module whose creator list is null or empty stays unloaded, so the next
                        // call retries using the instance already created.
                        loaded = true;
                    }
                }
            } catch (Throwable t) {
                loaded = false;
                t.printStackTrace();
            }
        }
        return loaded;
    }

    boolean isLoaded() {
        return loaded;
    }
}
