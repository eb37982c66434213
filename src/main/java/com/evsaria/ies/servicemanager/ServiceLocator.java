/*
 * Maps service interfaces to the creators that build their implementations. create first looks for
 * a registered creator. If none exists and the interface carries ServiceDeclaration, it asks
 * ServiceManager to load the declared module, whose ModuleEntry registers creators back here
 * through registerCreator, and then looks again. Failures on that lazy path return null; a
 * non-interface class throws.
 */
package com.evsaria.ies.servicemanager;

import android.text.TextUtils;

import com.evsaria.ies.sm.service.ServiceDeclaration;
import com.evsaria.ies.sm.service.creator.ICreator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceLocator {

    /**
     * Keyed by interface class; a later creator with the same key replaces the earlier one.
     */
    private static final Map<Class<?>, ICreator<?>> creators = new ConcurrentHashMap<>();

    static void registerCreator(ICreator<?> creator) {
        if (creator != null) {
            Class<?> cls = creator.getKey();
            if (cls != null) {
                creators.put(cls, creator);
            }
        }
    }

    public static synchronized <T> T create(Class<T> cls, Object... params) {
        if (!cls.isInterface()){
            throw new IllegalArgumentException(String.format("cls %s should be a interface class",
                    cls.getCanonicalName()));
        }
        ICreator creator = creators.get(cls);
        if (creator != null) {
            return (T) creator.get(params);
        }
        if(cls.isAnnotationPresent(ServiceDeclaration.class)){
            try {
                ServiceDeclaration serviceDeclaration = cls.getAnnotation(ServiceDeclaration.class);
                if(serviceDeclaration == null){
                    return null;
                }
                // firstOf takes the first non-empty alternative, so moduleType "" with module
                // "feed" gives "feed"; the result is empty when all are empty.
                String moduleType = firstOf(serviceDeclaration.moduleType(), serviceDeclaration.module(), serviceDeclaration.packageName());
                String implClass = firstOf(serviceDeclaration.moduleClass(), serviceDeclaration.key(), serviceDeclaration.className());
                String token = serviceDeclaration.token();
                int version = serviceDeclaration.version();
                boolean requireToken = serviceDeclaration.requireToken();

                if (TextUtils.isEmpty(moduleType) || TextUtils.isEmpty(implClass)) {
                    return null;
                }
                // A declaration that requires a token but has none fails here, before
                // ServiceManager's Checker is consulted.
                if (requireToken && TextUtils.isEmpty(token)){
                    return null;
                }

                ServiceManager serviceManager = ServiceManager.getInstance();
                // Null until ServiceManager.initialize has run.
                if(serviceManager == null){
                    return null;
                }

                boolean result = serviceManager.loadModule(moduleType, implClass, requireToken, token, version);

                if (!result){
                    return null;
                } else {
                    // Loading can succeed without registering a creator for this interface, in
                    // which case null is returned.
                    ICreator iCreator = creators.get(cls);
                    if (iCreator != null){
                        return (T)iCreator.get(params);
                    }
                }
            } catch (Throwable t){
                t.printStackTrace();
            }
        }
        return null;
    }

    private static String firstOf(String... names) {
        for (String name : names) {
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        return "";
    }
}
