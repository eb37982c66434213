/*
 * Stand-in for the Gecko offline-package SDK's channel configuration (a host service, not
 * rebuilt here).
 */
package com.evsaria.ies.geckoclient;

public class ChannelConfig {
    final String channel;

    public ChannelConfig(String channel) {
        this.channel = channel;
    }
}
