package com.evsaria.frameworks.plugin.refactor;

/**
 * Plugin installs; a listener hears how one ends.
 */
public class PluginInstallManager {

    public interface InstallListener {
    }
}
