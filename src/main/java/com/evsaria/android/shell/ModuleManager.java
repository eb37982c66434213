package com.evsaria.android.shell;

/**
 * The shell's service locator under the name MainActivity uses.
 */
public class ModuleManager {
    public static ServiceLocator getInstance() {
        return ServiceLocator.getInstance();
    }
}
