package com.evsaria.ies.servicemanager;

/**
 * The service locator under the name some callers use.
 */
public class ServiceFactory {
    public static <T> T create(Class<T> cls, Object... params) {
        return ServiceLocator.create(cls, params);
    }
}
