/*
 * Stand-in for the Gecko offline-package SDK's update listener (a host service).
 */
package com.evsaria.ies.geckoclient;

public interface GeckoListener {
    void onUpdateFinish(String channel, boolean updated);
}
