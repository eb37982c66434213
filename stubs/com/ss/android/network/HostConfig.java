/*
 * Stand-in for the account SDK's host reader (com.ss.android.network.HostConfig): the passport
 * host of the config registered through com.ss.android.a.c.
 */
package com.ss.android.network;

import com.ss.android.a.c;

public class HostConfig {
    private static final HostConfig INSTANCE = new HostConfig();

    public static HostConfig getInstance() {
        return INSTANCE;
    }

    public String getHost() {
        com.ss.android.AccountConfig config = c.get();
        return config == null ? null : config.getHost();
    }
}
