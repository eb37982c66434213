package com.evsaria.android.shell;

/**
 * The shell's service locator under the name the JS bridge handlers use.
 */
public class ServiceProvider {
    public static ServiceLocator getInstance() {
        return ServiceLocator.getInstance();
    }
}
