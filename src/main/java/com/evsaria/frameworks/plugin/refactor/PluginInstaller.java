/*
 * Holds an install listener that starts unset and defines an IOException subtype for installer
 * errors; the package-private constructor limits creation to this package.
 */
package com.evsaria.frameworks.plugin.refactor;

import java.io.IOException;

public class PluginInstaller {
    private static final String TAG = PluginInstaller.class.getSimpleName();
    private PluginInstallManager.InstallListener installListener = null;

    PluginInstaller() {

    }

    /**
     * Being an IOException, it must be caught or declared; the two-argument form keeps the
     * underlying cause.
     */
    public static class InstallPluginException extends IOException {
        public InstallPluginException(String message) {
            super(message);
        }


        public InstallPluginException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
