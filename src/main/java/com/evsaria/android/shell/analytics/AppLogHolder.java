/*
 * Hands out an AppLogService that can be used before the real service can be created. getInstance
 * builds one dynamic proxy, once, under a lock; each call on it asks the service factory for the
 * real service until one comes back, then forwards the call to it. While none is available, calls
 * do nothing and return null.
 */
package com.evsaria.android.shell.analytics;

import com.ss.android.essay.module_applog.AppLogService;
import com.evsaria.ies.servicemanager.ServiceFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class AppLogHolder {

    private static volatile AppLogService instance;

    public static AppLogService getInstance() {
        if (instance == null) {
            synchronized (AppLogHolder.class) {
                if (instance == null) {
                    instance = (AppLogService)
                            Proxy.newProxyInstance(
                            AppLogHolder.class.getClassLoader(),
                            new Class<?>[]{AppLogService.class},
                            new LazyAppLogHandler());
                }
            }
        }

        return instance;
    }

    private static class LazyAppLogHandler implements InvocationHandler {

        /**
         * Stays null, so every call retries the factory, until the factory returns an
         * implementation; after that it is kept.
         */
        private AppLogService service;

        private void ensureService() {
            if (service == null) {
                service = ServiceFactory.create(AppLogService.class);
            }
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            ensureService();
            return service != null ? method.invoke(service, args) : null;
        }
    }
}
