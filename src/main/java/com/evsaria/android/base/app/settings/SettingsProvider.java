/*
 * Hands callers a SettingService at once, even before the real one is registered: a lazily built
 * dynamic proxy looks up the implementation through ServiceLocator, retrying until one is found,
 * and forwards each call to it.
 */
package com.evsaria.android.base.app.settings;

import com.evsaria.android.shell.ServiceLocator;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import com.ss.android.socialbase.mi.settings.SettingService;

public class SettingsProvider {
    /**
     * volatile for the double-checked creation in getProxy.
     */
    private static volatile SettingService proxy = null;

    public static SettingService getProxy() {
        if (proxy == null) {
            synchronized (SettingsProvider.class) {
                if (proxy == null) {
                    proxy = (SettingService) Proxy.newProxyInstance(SettingsProvider.class.getClassLoader(), new Class[]{SettingService.class}, new ProxyHandler());
                }
            }
        }
        return proxy;
    }

    private static class ProxyHandler implements InvocationHandler {

        /**
         * Cached after the first non-null lookup; while it stays null, every call repeats the
         * lookup.
         */
        private SettingService target = null;

        private void loadTarget(){
            if (target == null){
                target = ServiceLocator.getInstance().getService(SettingService.class);
            }
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            loadTarget();
            // With no implementation the call returns null, so methods with no return value simply
            // do nothing.
            return target != null ? method.invoke(target, args) : null;
        }
    }
}
