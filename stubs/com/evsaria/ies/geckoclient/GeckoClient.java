/*
 * Stand-in for the Gecko offline-package SDK (a host service, not rebuilt here). There is no
 * package server here, so an update check finds nothing new and tells the listener so for each
 * channel asked.
 */
package com.evsaria.ies.geckoclient;

import android.content.Context;

import java.util.concurrent.TimeUnit;

public class GeckoClient {
    private final GeckoListener listener;

    private GeckoClient(Builder builder) {
        listener = builder.listener;
    }

    public static void init(Context context, String accessKey, String appVersion, String deviceId) {
    }

    public static void enableDebug() {
    }

    public static Builder newBuilder(Context context, String dir, String channel) {
        return new Builder();
    }

    public void checkUpdate(String... channels) {
        for (String channel : channels) {
            if (listener != null) {
                listener.onUpdateFinish(channel, false);
            }
        }
    }

    public static class Builder {
        private GeckoListener listener;

        public Builder listener(GeckoListener l) {
            listener = l;
            return this;
        }

        public Builder readTimeout(long time, TimeUnit unit) {
            return this;
        }

        public Builder connectTimeout(long time, TimeUnit unit) {
            return this;
        }

        public Builder host(String host) {
            return this;
        }

        public Builder channelConfig(ChannelConfig config) {
            return this;
        }

        public GeckoClient build() {
            return new GeckoClient(this);
        }
    }
}
